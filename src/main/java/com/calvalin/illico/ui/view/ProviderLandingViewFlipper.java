/*
 * Adds a hook to ViewFlipper that reports when advancing lands on a child with no height, so the
 * owner can react with the optional listener, for example by skipping ahead.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ProviderLandingViewFlipper extends ViewFlipper {

    /**
     * Notified by showNext when the child just shown has zero height.
     */
    public interface OnViewFlipperItemInvalidSizeListener {
        void onViewFlipperItemInvalidSize();
    }

    private OnViewFlipperItemInvalidSizeListener mOnViewFlipperItemInvalidSizeListener;

    public ProviderLandingViewFlipper(Context context) {
        super(context);
    }

    public ProviderLandingViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewFlipperItemInvalidSizeListener(
            OnViewFlipperItemInvalidSizeListener onViewFlipperItemInvalidSizeListener) {
        mOnViewFlipperItemInvalidSizeListener = onViewFlipperItemInvalidSizeListener;
    }

    @Override
    public void showNext() {
        super.showNext();

        // A child that has not been laid out yet, or that is collapsed, reports a height of 0,
        // which counts as invalid here.
        if (getCurrentView().getHeight() <= 0) {
            if (mOnViewFlipperItemInvalidSizeListener != null) {
                mOnViewFlipperItemInvalidSizeListener.onViewFlipperItemInvalidSize();
            }
        }
    }
}
