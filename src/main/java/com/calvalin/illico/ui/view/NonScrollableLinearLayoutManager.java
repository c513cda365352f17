/*
 * A LinearLayoutManager that sizes the RecyclerView to fit all of its items, so the list never
 * needs to scroll. With auto-measure off, RecyclerView calls onMeasure here, which binds and
 * measures every item through the recycler. It sums the sizes along the orientation and takes the
 * cross size from the first item, and an EXACTLY spec overrides the computed size on that axis.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

/**
 * Linear layout manager that measures itself to wrap all its items.
 *
 */
public class NonScrollableLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch array reused for every item: index 0 is width and index 1 is height, both including
     * margins.
     */
    private int[] mMeasuredDimension = new int[2];

    public NonScrollableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Turning auto-measure off makes RecyclerView delegate measuring to onMeasure below.
        setAutoMeasureEnabled(false);
    }

    /**
     * LinearLayoutManager (support 27.1+) answers true whatever setAutoMeasureEnabled set.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Each measure pass binds and measures every item, so cost grows with the item count.
        for (int i = 0; i < getItemCount(); i++) {
            // The scrolling axis gets an UNSPECIFIED spec so each item takes its natural size
            // along it, while the cross axis keeps the parent's spec.
            measureScrapChild(recycler, i,
                    getOrientation() == HORIZONTAL ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : widthSpec,
                    getOrientation() == HORIZONTAL ? heightSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            if (getOrientation() == HORIZONTAL) {            //HORIZONTAL
                width = width + mMeasuredDimension[0];
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                // For a vertical list with items 40, 50 and 60 pixels tall, height becomes 150,
                // and width is the first item's width.
                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }

        // Only EXACTLY changes the result; AT_MOST and UNSPECIFIED keep the summed size, even if
        // it is larger than an AT_MOST limit.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        // getViewForPosition creates or binds a view for the position, so the adapter's binding
        // runs during measurement.
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

            int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    widthSpec,
                    getPaddingLeft() + getPaddingRight(),
                    params.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    heightSpec,
                    getPaddingTop() + getPaddingBottom(),
                    params.height);
            view.measure(childWidthSpec, childHeightSpec);

            // Margins are added so that the sums in onMeasure reflect the space each item actually
            // takes.
            measuredDimension[0] = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + params.bottomMargin + params.topMargin;
            // The view is returned to the recycler so later layout can reuse it instead of keeping
            // a detached copy.
            recycler.recycleView(view);
        }
    }
}
