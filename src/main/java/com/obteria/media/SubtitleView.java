/*
 * Base view for subtitles. It holds caption data and an anchor view supplied by callers, and sizes
 * itself to the anchor when one is set. It also stores a width and height that only subclasses can
 * set. fitText does nothing here; ClosedCaptionView overrides it together with onMeasure.
 */
package com.obteria.media;

import android.content.Context;
import android.view.View;

class SubtitleView extends View
{
    private static final String TAG = "BaseSubtitleView";

    /**
     * ClosedCaptionView.fitText shrinks the text until this many rows fit the view height.
     */
    protected static final int MAX_ROWS = 15;
    protected static final int MAX_COLUMNS = 32;

    /**
     * The layout is left to subclasses: ClosedCaptionView reads triplets of text, color indices
     * and style flags.
     */
    protected Object[] captionData;
    protected View anchorView;

    private int viewWidth;
    private int viewHeight;


    public int getViewWidth()
    {
    	return viewWidth;
    }
    
    public int getViewHeight()
    {
    	return viewHeight;
    }    

    public SubtitleView(Context context)
    {
        super(context);
    }

    
    public void setAnchorView(View view)
    {
        anchorView = view;
    }

    public void setCaptionData(Object[] data)
    {
        captionData = data;
    }

    public void fitText (int horizontalScale, int verticalScale)
    {

    }

    protected void setViewSize(int width, int height) {
    	viewWidth = width;
    	viewHeight = height;
    }       

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(anchorView != null)
        {
            // Reads the anchor's current size at measure time; an anchor that has not been laid
            // out yet yields 0 by 0.
            setMeasuredDimension(anchorView.getWidth(), anchorView.getHeight());
            Logger.logInfo(TAG, "mAnchorView.getWidth(): " + anchorView.getWidth() + " mAnchorView.getHeight(): " + anchorView.getHeight());
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Logger.logInfo(TAG, "widthMeasureSpec: " + widthMeasureSpec + " heightMeasureSpec: " + heightMeasureSpec);
        }
    }
}
