/*
 * A GridView that reports its full content height instead of a scrollable viewport, so it can sit
 * inside another scrolling container.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Grid view that sets its height to its children's height.
 *
 */
public class NonScrollableGridView extends GridView {
    public NonScrollableGridView(Context context) {
        super(context);
    }

    public NonScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MEASURED_SIZE_MASK with AT_MOST is the largest bound a measure spec can carry, so the
        // grid measures every row instead of stopping at its parent's height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams params = getLayoutParams();
        // Writing the height into the layout params needs the view to have params already, which
        // it does once added to a parent.
        params.height = getMeasuredHeight();
    }
}
