/*
 * Shows one image per pager page in a horizontal row and marks the current page. init must be
 * called before updatePosition, which otherwise fails on the null array.
 */
package com.calvalin.illico.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvalin.illico.R;

public class ViewPagerIndicator extends LinearLayout {
    private ImageView[] mViewPagerIndicatorImageViews;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each call adds viewPagerItemCount new image views and replaces the array. Views added by an
     * earlier call stay as children but are no longer updated. The indicators start empty until
     * updatePosition sets their drawables.
     */
    public void init(int viewPagerItemCount) {
        mViewPagerIndicatorImageViews = new ImageView[viewPagerItemCount];

        for (int i = 0; i < mViewPagerIndicatorImageViews.length; i++) {
            mViewPagerIndicatorImageViews[i] = new ImageView(getContext());
            addView(mViewPagerIndicatorImageViews[i], getIndicatorImageViewLayoutParams());
        }
    }

    @NonNull
    private LayoutParams getIndicatorImageViewLayoutParams() {
        LayoutParams imageViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Left and right margins come from the same dimension, and the cast truncates the float,
        // so 4.5 pixels becomes 4. Neighbouring indicators are therefore spaced by twice that
        // value.
        imageViewLayoutParams.setMargins((int) getResources().getDimension(R.dimen.view_pager_indicator_padding), 0, (int) getResources()
                .getDimension(R.dimen.view_pager_indicator_padding), 0);
        return imageViewLayoutParams;
    }

    /**
     * First resets every indicator to unselected, then marks only the given one as selected. For
     * example, with 3 items and position 1, indicators 0 and 2 are unselected and 1 is selected. A
     * position outside 0 to count minus one throws ArrayIndexOutOfBoundsException after the reset
     * loop has already run.
     */
    public void updatePosition(int position) {
        for (int i = 0; i < mViewPagerIndicatorImageViews.length; i++) {
            mViewPagerIndicatorImageViews[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.view_pager_indicator_unselected_item));
        }
        mViewPagerIndicatorImageViews[position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.view_pager_indicator_selected_item));
    }
}
