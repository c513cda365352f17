/*
 * Draws the first caption entry as HTML-styled text centered near the bottom of the view, over a
 * half-transparent black rounded box. fitText sets the paint size that onDraw later copies into
 * its TextPaint. The layout spans 80 percent of the view width, and its bottom edge sits at 90
 * percent of the view height.
 */
package com.obteria.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * The WebVTT subtitle view
 */
class WebVttView extends SubtitleView {
    private static final String TAG = "WebVttView";

    private Paint textPaint;
    private Paint backgroundPaint;
    private Typeface monospaceTypeface;
    private Typeface monospaceItalicTypeface;
    private Typeface boldItalicTypeface;

    public WebVttView(Context context) {
        super(context);
        setDrawingCacheEnabled(true);

        textPaint = new Paint();
        backgroundPaint = new Paint();
        monospaceTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        monospaceItalicTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
        boldItalicTypeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC);
    }

    /**
     * Uses the same sizing as the TTML view: grow until 40 monospace digits fill the width, then
     * shrink until 15 lines fit the height.
     */
    @Override
    public void fitText(int width, int height) {
        if (width <= 0 || height <= 0) return;

        float textSize = 0;
        String templateString = "1234567890123456789012345678901234567890";
        textPaint.setTypeface(monospaceTypeface);
        do {
            textSize = textSize + 1.0f;
            textPaint.setTextSize(textSize);
        } while ((textPaint.measureText(templateString) < width) && (textSize < 1000.0f));

        // Shrink the text until the lines fit the height.
        while (textSize > 1.0f) {
            // Limiting vertically to 15 lines...
            float textHeight = textPaint.getFontSpacing() * 15.0f;

            // This stops as soon as 15 lines fit. A size that shrinks to 1 is kept even if the
            // lines still don't fit.
            if (textHeight < height) return;
            textSize = textSize - 1.0f;
            textPaint.setTextSize(textSize);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The paints are set again on every draw, so only the size from fitText carries over
        // between draws.
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(-1);
        textPaint.setAntiAlias(true);

        backgroundPaint.setStyle(Paint.Style.FILL);
        // Black at alpha 128 gives a half-transparent box behind the text.
        backgroundPaint.setARGB(128, 0, 0, 0); // Alpha Red Green Blue
        backgroundPaint.setAntiAlias(true);
        if ((captionData != null) && (captionData.length > 0)) {
            canvas.save();

            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Only the first entry is drawn, and it has to be a String.
            String szBuffer = (String) captionData[0];

            Spanned spanned = Html.fromHtml(szBuffer);

            TextPaint myTextPaint = new TextPaint(textPaint);
            StaticLayout myStaticLayout = new StaticLayout(
                    spanned,            // The text to be laid out, optionally with spans
                    myTextPaint,                // Base paint used for the text
                    (int) (viewWidth * 0.8f),   // The width in pixels of a layout to do its wrapping
                    Layout.Alignment.ALIGN_CENTER, // Alignment of the text
                    1.0f,                       // Line spacing multiplier
                    0.0f,                       // Additional height
                    true);                     // Whether to include extra space beyond font ascent and descent

            // An offset of about 10 percent of the width centers the 80-percent layout. The y
            // offset puts its bottom at 90 percent of the height. A 1000x500 view moves to x≈100
            // and y = 450 minus the layout height.
            canvas.translate(viewWidth * 0.19999999f / 2f,
                    viewHeight * 1.8f / 2f - myStaticLayout.getHeight());

            if (!szBuffer.equals("")) {
                float maxWidth = 0;
                int lineCount = myStaticLayout.getLineCount();

                for (int line = 0; line < lineCount; ++line) {
                    maxWidth = Math.max(maxWidth, myStaticLayout.getLineMax(line));
                }

                float boxWidth = maxWidth + textPaint.getFontSpacing() / 2f;
                float px = (myStaticLayout.getWidth() - boxWidth) / 2f;
                RectF rect = new RectF(
                        px,
                        0,
                        px + boxWidth,
                        myStaticLayout.getHeight());

                // The box is drawn before the text so that the text sits on top.
                canvas.drawRoundRect(rect, 10, 10, backgroundPaint);
            }

            // Draw the text
            myStaticLayout.draw(canvas);

            // Undoes the translation so the next draw starts from the view's origin.
            canvas.restore();
        }
    }
}
