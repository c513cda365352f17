/*
 * Draws closed-caption rows in a monospace font, with a palette color and italic/underline flags
 * for each character. fitText picks the text size from the space available. onDraw walks
 * captionData in triplets of row text, color indices and style flags. It makes two passes: the
 * first paints black boxes behind each row's visible characters, and the second draws each
 * character in its own color and style. onMeasure sizes the view to four fifths of the anchor
 * view.
 */
package com.obteria.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

class ClosedCaptionView extends SubtitleView
{
    private static final String TAG = "ClosedCaptionView";

    /**
     * Indexed by the COLOR_ constants, so index 0 is white. onDraw maps out-of-range indices to
     * that first entry.
     */
    private static final int[] COLOR_PALETTE = {0xFFFFFFFF, 0xFF00FF00, 0xFF0000FF, 0xFF00FFFF, 0xFFFF0000, 0xFFFFFF00, 0xFFFF00FF};
    private static final int STYLE_NORMAL = 0x00;
    /**
     * Style values are bit flags tested with masks, so 3 means italic and underlined together.
     */
    private static final int STYLE_ITALIC = 0x01;
    private static final int STYLE_UNDERLINE = 0x02;
    private static final int COLOR_WHITE = 0x00;
    private static final int COLOR_GREEN = 0x01;
    private static final int COLOR_BLUE = 0x02;
    private static final int COLOR_CYAN = 0x03;
    private static final int COLOR_RED = 0x04;
    private static final int COLOR_YELLOW = 0x05;
    private static final int COLOR_MAGENTA = 0x06;

    private Paint textPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Typeface normalTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
    private Typeface italicTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
    /**
     * Scratch buffer for the per-character widths of a row. It is reused across rows and frames
     * and replaced with a larger array when a row is longer.
     */
    private float[] charWidths;

    public ClosedCaptionView(Context context)
    {
        super(context);
        charWidths = new float[64];
        setDrawingCacheEnabled(true);
    }

    public void fitText (int horizontalScale, int verticalScale)
    {
    	// Non-positive sizes leave the current text size untouched.
    	if (horizontalScale<=0 || verticalScale <=0)
    		return;    	
    	
        float maxTextHeight = 0f;
        float maxTextWidth = 0f;

        textPaint.setTypeface(normalTypeface);
        String testString = "1234567890123456789012345678901234567890";

        // Raises the size one unit at a time and stops at the first size where the 40-digit
        // reference string measures at least horizontalScale, or at size 1000. If size 20 measures
        // 390 and size 21 measures 410 for a scale of 400, the loop ends at 21.
        do
        {
            maxTextWidth++;
            textPaint.setTextSize(maxTextWidth);
        } while (textPaint.measureText(testString) < horizontalScale && maxTextWidth < 1000);

        Logger.logInfo(TAG, "viewHeight: " + verticalScale);

        // shrink the text until MAX_ROWS lines fit into the view height
        maxTextHeight = maxTextWidth;
        // Starts from the width-derived size and never grows it. The condition needs 15 rows times
        // the font spacing to be strictly less than verticalScale, so at a height of 600 the
        // spacing must fall below 40. The size does not go below 1.
        while(maxTextHeight > 1 && !(MAX_ROWS * textPaint.getFontSpacing() < verticalScale)) {
            maxTextHeight--;
            textPaint.setTextSize(maxTextHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {        
        if(anchorView != null)
        {   
            // Integer arithmetic: a 1280x720 anchor gives 1024x576.
            setMeasuredDimension(anchorView.getWidth() * 4 / 5, anchorView.getHeight() * 4 / 5);
            Logger.logInfo(TAG, "Width: " + anchorView.getWidth() * 4 / 5 + " Height: " + anchorView.getHeight() * 4 / 5);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void onDraw(Canvas canvas)
    {
        float viewWidth = getWidth();
        float x = 0;
        float y = 0;
        int color = 0;
        int firstChar = 0;
        int lastNoneSpaceChar = 0;

        textPaint.setTextAlign(Paint.Align.LEFT);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);

        if(captionData != null)
        {
            // first pass draws the backgrounds, second pass the text
            for(int pass=0; pass<2; pass++)
            {
                // Each row's slot is one font spacing tall. Text is drawn with its baseline at y
                // minus the descent, so the first row sits inside the top slot.
                y = textPaint.getFontSpacing();
                
                // captionData must hold repeating triplets of String, color-index byte[] and style
                // byte[].
                for(int i=0; i<captionData.length; i+=3)
                {
                    String text = (String)captionData[i];
                    byte[] foregroundIndices = (byte[])captionData[i+1];
                    byte[] styleFlags = (byte[])captionData[i+2];
                    if(charWidths.length < text.length())
                        charWidths = new float[text.length()];
                    textPaint.getTextWidths(text, charWidths);
                    if(text.length() > 0)
                    {
                        String textTrimed = text.trim();
                        // startPos and endPos bound the row's visible text. Leading spaces stay
                        // part of the measured width because x starts from column 0.
                        int startPos = text.indexOf(textTrimed);
                        int endPos = startPos + textTrimed.length();
                        // center the line, measuring at least 40 columns
                        if (endPos <= 40)
                        	endPos = 40;

                        // Subtracts the width of each column up to endPos, using the width of a
                        // space past the text's end, and uses half the leftover as the left
                        // margin. A view 800 wide with 40 columns of 18 px leaves 80, so x starts
                        // at 40. A row wider than the view starts at 0.
                        float remainingPixels = viewWidth;
                        for (int k = 0; k < endPos; k++)
                            remainingPixels -= k < text.length() ? charWidths[k] : textPaint.measureText(" ");
                        x = 0;
                        if (remainingPixels > 0)
                            x = remainingPixels / 2;

                        // The background range is found only in pass 0; pass 1 does not use these
                        // values.
                        firstChar = 0;
                        lastNoneSpaceChar = 0;
                        if(pass == 0)
                        {
                            boolean firstCharFound = false;
                            for(int charIndex=0; charIndex<text.length(); charIndex++)
                            {
                               // Both NUL and space count as blank. For an all-blank row both
                               // indices stay 0, so a box is still drawn behind character 0.
                               if(text.charAt(charIndex) != 0 && text.charAt(charIndex) != ' ')
                               {
                                   if(!firstCharFound)
                                   {
                                       firstChar = charIndex;
                                       firstCharFound = true;
                                   }
                                   lastNoneSpaceChar = charIndex;
                               }
                            }
                        }
                        // Places the top of each box half a descent above the ascent line,
                        // relative to the baseline position y.
                        float backgroundOffset = textPaint.descent()/2f - textPaint.ascent();
                        float descent = textPaint.descent();
                        float lineSpacing = textPaint.getFontSpacing();
                        for(int charIndex=0; charIndex<text.length(); charIndex++)
                        {
                            if(pass == 1)
                            {
                                if(charIndex < foregroundIndices.length)
                                {
                                    // Out-of-range indices are rewritten to 0 in the caller's
                                    // array, so they draw white on this and later frames.
                                    if(foregroundIndices[charIndex] >= COLOR_PALETTE.length)
                                        foregroundIndices[charIndex] = 0;
                                    color = COLOR_PALETTE[foregroundIndices[charIndex]];
                                }
                                else
                                    color = COLOR_PALETTE[COLOR_WHITE];
                                // Characters past the end of styleFlags keep whatever typeface and
                                // underline setting the paint last had.
                                if(charIndex < styleFlags.length)
                                {
                                   textPaint.setTypeface((styleFlags[charIndex] & STYLE_ITALIC) != 0 ? italicTypeface : normalTypeface);
                                   textPaint.setUnderlineText((styleFlags[charIndex] & STYLE_UNDERLINE) != 0);
                                }
                                textPaint.setColor(color);
                                canvas.drawText(text, charIndex, charIndex + 1, x, y - descent, textPaint);
                            }
                            else if(charIndex >= firstChar && charIndex <= lastNoneSpaceChar)
                            {
                                // Each box spans from one character width left of the character to
                                // two widths right of its start. Neighbouring boxes therefore
                                // overlap and pad the row by about a character on each side.
                                float rectLeft = x - charWidths[charIndex];
                                float rectTop = y - backgroundOffset;
                                float rectRight = x + charWidths[charIndex]*2;
                                float rectBottom = rectTop + lineSpacing + descent;
                                canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);
                            }
                            // x advances in both passes, so the boxes and the glyphs line up.
                            x += charWidths[charIndex];
                        }
                    }
                    // y advances for empty rows too, so each triplet keeps a fixed row slot.
                    y += textPaint.getFontSpacing();
                }
            }
        }        
    }
}
