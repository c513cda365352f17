/*
 * Draws TTML captions from captionData, where each entry is a map of region, style and content
 * keys. onDraw resets the region and style fields, then applies each map's keys to them. It
 * stretches any image into the region and passes text to drawSubtitleText, which reads those same
 * fields to place a StaticLayout and its rounded background. fitText has to run first to give
 * textPaint a usable size, because the text and the image drawing both use that paint. The fields
 * are not reset between maps, so a map inherits any region or style it leaves out from the maps
 * before it.
 */
package com.obteria.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The TTML subtitle view
 */
class TtmlView extends SubtitleView {
    private static final String TAG = "TTMLView";

    /**
     * Region origin and extent are in this view's pixels, already scaled or turned from
     * percentages by onDraw.
     */
    private int originX;
    private int originY;
    private int regionWidth;
    private int regionHeight;
    /**
     * 0, 1 and 2 map to left, center and right. Any other value lays out as left and gets no
     * horizontal adjustment.
     */
    private int textAlign;
    /**
     * 0, 1 and 2 place the text at the top, middle or bottom of the region. Any other value leaves
     * it at the top.
     */
    private int displayAlign;
    /**
     * Packed as red, green, blue, alpha from high byte to low, as drawSubtitleText unpacks it.
     */
    private long backgroundColor;
    private int lastLineCount;
    private int lastPadding;
    private Paint textPaint;
    private Paint backgroundPaint;
    private Typeface monospaceTypeface;
    private Typeface monospaceItalicTypeface;
    private Typeface boldItalicTypeface;
    private Typeface boldTypeface;

    public TtmlView(Context context) {
        super(context);

        originX = 0;
        originY = 0;
        backgroundColor = 0;
        lastLineCount = 0;
        lastPadding = 0;

        textPaint = new Paint();
        backgroundPaint = new Paint();
        monospaceTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        monospaceItalicTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
        boldItalicTypeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC);
        boldTypeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);

        setDrawingCacheEnabled(true);
    }

    private void drawSubtitleText(Canvas canvas, byte[] data) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(-1);
        textPaint.setTypeface(monospaceTypeface);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Alpha comes from the low byte. For example, 0xFF000080 gives r=255, g=0, b=0 and a=128,
        // a half-transparent red.
        int a = (int) (backgroundColor & 0xFFL);
        int r = (int) (backgroundColor >> 24) & 0xFF;
        int g = (int) (backgroundColor >> 16) & 0xFF;
        int b = (int) (backgroundColor >> 8) & 0xFF;
        backgroundPaint.setARGB(a, r, g, b);
        backgroundPaint.setAntiAlias(true);

        if (data != null && data.length > 0) {
            canvas.save();

            // The last byte of the array is not part of the text.
            String szBuffer = new String(data, 0, data.length - 1);
            // fromHtml drops the markup. Replacing pairs of newlines then cuts the blank lines it
            // produces, so "\n\n\n" becomes "\n\n", because replaceAll does not match overlapping
            // pairs.
            String displayData = Html.fromHtml(szBuffer).toString();
            displayData = displayData.replaceAll("\n\n", "\n");

            // Drop a trailing \n so the text does not get an extra line.
            if (displayData != null && displayData.length() > 0 && displayData.charAt(displayData.length() - 1) == '\n')
                displayData = displayData.substring(0, displayData.length() - 1);

            TextPaint myTextPaint = new TextPaint(textPaint);
            // Lines wrap at the region width. The region height is used only for vertical
            // placement, so long text can spill below the region.
            int textWidth = regionWidth;
            int textHeight = regionHeight;

            Logger.logInfo(TAG, "regionWidth: " + regionWidth);
            Logger.logInfo(TAG, "regionHeight: " + regionHeight);

            Layout.Alignment alignStyle = Layout.Alignment.ALIGN_NORMAL;
            if (textAlign == 0) {
                alignStyle = Layout.Alignment.ALIGN_NORMAL;
            } else if (textAlign == 1) {
                alignStyle = Layout.Alignment.ALIGN_CENTER;
            } else if (textAlign == 2) {
                alignStyle = Layout.Alignment.ALIGN_OPPOSITE;
            }

            // Because it is built with textWidth, the layout is always exactly the region's width.
            // The centering and right-alignment sums below rely on that.
            StaticLayout myStaticLayout = new StaticLayout(displayData, myTextPaint, textWidth, alignStyle, 1.0f, 0.0f,
                    true);

            // Origin of layout
            Logger.logInfo(TAG, "origin draw point x:" + originX + " y: " + originY);
            float layout_px = originX;
            float layout_py = originY;

            // An empty buffer gets no background box, but the layout is still drawn below.
            if (!szBuffer.equals("")) {
                // Measure the widest line and draw the background box
                float maxWidth = 0;
                int lineCount = myStaticLayout.getLineCount();
                for (int line = 0; line < lineCount; ++line) {
                    // getLineMax is the width actually used by each line, so the box fits the
                    // widest line rather than the full region width.
                    maxWidth = Math.max(maxWidth, myStaticLayout.getLineMax(line));
                }

                // Half a line's spacing pads the box on the left and on the right.
                float margin = textPaint.getFontSpacing() / 2f;

                float rect_px = layout_px;
                float rect_py = layout_py;

                // For left-aligned text the box moves left by the margin only when that keeps it
                // at or right of x=0. With originX 5 and margin 10, the box starts at 5.
                if (textAlign == 0) {
                    rect_px = layout_px;
                    if (layout_px >= margin)
                        rect_px = layout_px - margin;
                } else if (textAlign == 1) {
                    layout_px = originX + ((textWidth - myStaticLayout.getWidth()) / 2); // Center
                    rect_px = layout_px + ((myStaticLayout.getWidth() - maxWidth) / 2f) - margin;
                } else if (textAlign == 2) {
                    layout_px = originX + (textWidth - myStaticLayout.getWidth()); // Aligned right
                    // With the same numbers, right-aligned text puts the box at originX + 190. Its
                    // 220-pixel width then reaches past the region by the margin.
                    rect_px = layout_px + (myStaticLayout.getWidth() - maxWidth) - margin;
                }

                // With regionHeight 300 and a 60-pixel layout, middle places the text at originY +
                // 120 and bottom at originY + 240.
                if (displayAlign == 0) {
                    layout_py = originY;
                    rect_py = layout_py;
                } else if (displayAlign == 1) {
                    layout_py = originY + ((textHeight - myStaticLayout.getHeight()) / 2);
                    rect_py = layout_py;
                } else if (displayAlign == 2) {
                    layout_py = originY + (textHeight - myStaticLayout.getHeight());
                    rect_py = layout_py;
                }

                Logger.logInfo(TAG, "margin: " + margin);
                Logger.logInfo(TAG, "layout_px: " + layout_px + " layout_py: " + layout_py);
                Logger.logInfo(TAG, "rect_px: " + rect_px + " rect_py: " + rect_py);
                Logger.logInfo(TAG, "m_displayAlignment: " + displayAlign);
                Logger.logInfo(TAG, "myStaticLayout.getWidth(): " + myStaticLayout.getWidth() + " maxWidth: " + maxWidth);
                Logger.logInfo(TAG, "myStaticLayout.getHeight(): " + myStaticLayout.getHeight() + "myStaticLayout.getLineTop(lineCount): " + myStaticLayout.getLineTop(lineCount));

                // getLineTop(lineCount) is the bottom of the last line, so the box covers the full
                // laid-out text height.
                RectF rect = new RectF(rect_px, rect_py, rect_px + maxWidth + margin * 2.0f,
                        rect_py + myStaticLayout.getLineTop(lineCount));
                canvas.drawRoundRect(rect, 10, 10, backgroundPaint);
            }

            // Draw text within layout
            canvas.translate(layout_px, layout_py);
            myStaticLayout.draw(canvas);
            canvas.restore();
        }
    }


    /**
     * Text size goes up one step at a time until 40 monospace digits fill the width, capped at
     * 1000. It then comes down until 15 lines fit within the height, but never below 1.
     */
    @Override
    public void fitText(int width, int height) {
        // A zero or negative size leaves the current text size unchanged.
        if (width <= 0 || height <= 0) return;

        float newTextSize = 0;
        String templateString = "1234567890123456789012345678901234567890";
        textPaint.setTypeface(monospaceTypeface);
        do {
            newTextSize = newTextSize + 1.0f;
            textPaint.setTextSize(newTextSize);
        } while ((textPaint.measureText(templateString) < width) && (newTextSize < 1000.0f));

        // Shrink the text until the lines fit the height.
        while (newTextSize > 1.0f) {
            // Limiting vertically to 15 lines...
            float textHeight = textPaint.getFontSpacing() * 15.0f;

            if (textHeight < height) break;
            newTextSize = newTextSize - 1.0f;
            textPaint.setTextSize(newTextSize);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (captionData == null || captionData.length <= 0) return;

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Pixel keys are given in these dimensions and scaled into the actual view. With 1920 here
        // and a 960-pixel view, REGION_ORIGIN_X_PX 200 becomes originX 100. If either dimension is
        // 0, the scale stays 1.
        int wptPlayer = getViewWidth();
        int hptPlayer = getViewHeight();
        // Scaling percentage
        float widthScale = 1.0f, heightScale = 1.0f;
        // Player window size
        if (wptPlayer != 0 && hptPlayer != 0) {
            widthScale = ((float) viewWidth) / wptPlayer;
            heightScale = ((float) viewHeight) / hptPlayer;
        }

        // Initialize each property
        originX = 0;
        originY = 0;
        textAlign = 0;
        displayAlign = 0;
        regionWidth = viewWidth;
        regionHeight = viewHeight;

        for (int i = 0; i < captionData.length; ++i) {
            HashMap hashMap = (HashMap) captionData[i];

            if (hashMap == null) continue;

            Iterator iter = hashMap.keySet().iterator();
            while (iter.hasNext()) {
                Object myKey = iter.next();
                String strKey = (String) myKey;

                // CLEAR ends the whole draw immediately. Entries after this map are skipped, and
                // so is any content in this map.
                if (strKey.equals("CLEAR")) return;

                if (strKey.equals("REGION_ORIGIN_X_PX")) {
                    int pixels = (Integer) hashMap.get(strKey);
                    originX = (int) (pixels * widthScale);

                } else if (strKey.equals("REGION_ORIGIN_Y_PX")) {
                    int pixels = (Integer) hashMap.get(strKey);
                    originY = (int) (pixels * heightScale);

                } else if (strKey.equals("REGION_EXTENT_X_PX")) {
                    int pixels = (Integer) hashMap.get(strKey);
                    regionWidth = (int) (pixels * widthScale);
                    Logger.logInfo(TAG, "REGION_EXTENT_X_PX:" + regionWidth);

                } else if (strKey.equals("REGION_EXTENT_Y_PX")) {
                    int pixels = (Integer) hashMap.get(strKey);
                    regionHeight = (int) (pixels * heightScale);
                    Logger.logInfo(TAG, "REGION_EXTENT_Y_PX:" + regionHeight);
                }
                // Destination region origin/extent in percentages
                else if (strKey.equals("REGION_ORIGIN_X_PERCENT")) {
                    int perX = (Integer) hashMap.get(strKey);
                    // Percentages are taken of this view's size with integer math and are not
                    // scaled. For example, 10 percent of 1280 gives 128.
                    originX = perX * viewWidth / 100;
                    Logger.logInfo(TAG, "REGION_ORIGIN_X_PERCENT:" + perX);

                } else if (strKey.equals("REGION_ORIGIN_Y_PERCENT")) {
                    int perY = (Integer) hashMap.get(strKey);
                    originY = perY * viewHeight / 100;
                    Logger.logInfo(TAG, "REGION_ORIGIN_Y_PERCENT:" + perY);

                } else if (strKey.equals("REGION_EXTENT_X_PERCENT")) {
                    int perW = (Integer) hashMap.get(strKey);
                    regionWidth = perW * viewWidth / 100;
                    Logger.logInfo(TAG, "REGION_EXTENT_X_PERCENT:" + perW);

                } else if (strKey.equals("REGION_EXTENT_Y_PERCENT")) {
                    int perH = (Integer) hashMap.get(strKey);
                    regionHeight = perH * viewHeight / 100;
                    Logger.logInfo(TAG, "REGION_EXTENT_Y_PERCENT:" + perH);

                } else if (strKey.equals("STYLE_TEXTALIGN")) {
                    textAlign = (Integer) hashMap.get(strKey);
                    Logger.logInfo(TAG, "STYLE_TEXTALIGN:" + textAlign);

                } else if (strKey.equals("STYLE_DISPLAY_ALIGN")) {
                    displayAlign = (Integer) hashMap.get(strKey);
                    Logger.logInfo(TAG, "STYLE_DISPLAYALIGN:" + displayAlign);

                } else if (strKey.equals("STYLE_BACKGROUND_COLOR")) {
                    // The value goes through its string form, so any boxed number or numeric
                    // string with a decimal long value is accepted.
                    backgroundColor = Long.valueOf(String.valueOf(hashMap.get(strKey)));
                    Logger.logInfo(TAG, "STYLE_BACKGROUNDCOLOR:" + backgroundColor);
                }
            }

            // Process Image content
            Object myValue = hashMap.get("CONTENT_IMG_DATA");
            if (myValue != null) {
                byte[] data = (byte[]) myValue;
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bm != null) {
                    Rect destRect = new Rect(originX, originY, originX + regionWidth, originY + regionHeight);
                    // A null source rectangle stretches the whole bitmap to the region, ignoring
                    // its aspect ratio.
                    canvas.drawBitmap(bm, null, destRect, textPaint);
                }
            }
            // Process Text content
            myValue = hashMap.get("CONTENT_TEXT");
            // Text is drawn after the image, so it appears on top of it.
            if (myValue != null) {
                byte[] data = (byte[]) myValue;
                drawSubtitleText(canvas, data);
            }

            // Image Url is read but not drawn
            byte[] imageUrl = (byte[]) hashMap.get("CONTENT_IMG_URL");
        }
    }
}
