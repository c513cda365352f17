// Stand-in for mediarouter-v7's MediaRouteButton: a view that draws its remote indicator drawable.
package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class MediaRouteButton extends View {

    private Drawable remoteIndicator;

    public MediaRouteButton(Context context) {
        // Unlike mediarouter's button, no style attributes are read, so there is no remote
        // indicator until one is set, and a tap opens no route chooser.
        super(context);
        setClickable(true);
    }

    public void setRemoteIndicatorDrawable(Drawable drawable) {
        if (remoteIndicator != null) {
            remoteIndicator.setCallback(null);
        }
        remoteIndicator = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == remoteIndicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth();
        int height = getSuggestedMinimumHeight();
        if (remoteIndicator != null) {
            width = Math.max(width, remoteIndicator.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight());
            height = Math.max(height, remoteIndicator.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (remoteIndicator == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int w = remoteIndicator.getIntrinsicWidth();
        int h = remoteIndicator.getIntrinsicHeight();
        if (w > 0 && h > 0) {
            left += (right - left - w) / 2;
            top += (bottom - top - h) / 2;
            right = left + w;
            bottom = top + h;
        }
        remoteIndicator.setBounds(left, top, right, bottom);
        remoteIndicator.draw(canvas);
    }
}
