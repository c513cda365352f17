/*
 * Animates a LinearLayout's height between its full height and a fixed collapsed height read from
 * a dimension resource. collapse records the current height and slides down to the collapsed
 * value. expand slides back up to the recorded height and then switches the height to
 * WRAP_CONTENT. Both build their animator through getSlideAnimator and share one animator field,
 * so starting either cancels any slide still running. Height changes go through the view's layout
 * params, so those must be set before either call.
 */
package com.calvalin.illico.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvalin.illico.R;

public class CollapsibleLinearLayout extends LinearLayout {

    private static final int COLLAPSE_ANIMATION_DURATION_IN_MS = 300;
    /**
     * Height captured before a collapse, used by expand as its target; it stays 0 until a collapse
     * has run.
     */
    private int mCollapsibleLayoutExpandedHeight;
    private ValueAnimator mCollapsibleLayoutAnimator = null;
    /**
     * Set to this by every constructor; all height changes are made through it.
     */
    View mView;

    public CollapsibleLinearLayout(Context context) {
        super(context);
        mView =  this;
    }

    public CollapsibleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView =  this;
    }

    public CollapsibleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mView =  this;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollapsibleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mView =  this;
    }


    public void collapse() {

        // A running animation means the view is mid-slide, so its current height is not the full
        // one and the stored expanded height is kept.
        if (mCollapsibleLayoutAnimator != null && mCollapsibleLayoutAnimator.isRunning()) {
            mCollapsibleLayoutAnimator.cancel();
        } else {
            mCollapsibleLayoutExpandedHeight = mView.getHeight();
        }

        // getDimension returns pixels as a float and the cast drops the fraction, e.g. 48.75
        // becomes 48.
        final int collapsibleLayoutCollapsedHeight = (int) getContext().getResources().getDimension(R.dimen.collapsible_layout_height);

        // Starts from the current height, so a collapse that interrupts an expand continues from
        // wherever the view is.
        mCollapsibleLayoutAnimator = getSlideAnimator(mView.getHeight(), collapsibleLayoutCollapsedHeight, mView);
        mCollapsibleLayoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // After the slide, pins the height to the collapsed value in the layout params and
                // requests a new layout pass.
                mView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                layoutParams.height = collapsibleLayoutCollapsedHeight;
                mView.setLayoutParams(layoutParams);
                mView.requestLayout();
            }
        });

        mCollapsibleLayoutAnimator.start();
    }

    /**
     * Reaches the same end state as collapse at once, and always overwrites the stored expanded
     * height.
     */
    public void collapseWithoutAnimation() {

        mCollapsibleLayoutExpandedHeight = mView.getHeight();
        final int collapsibleLayoutCollapsedHeight = (int) getContext().getResources().getDimension(R.dimen.collapsible_layout_height);

        mView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        layoutParams.height = collapsibleLayoutCollapsedHeight;
        mView.setLayoutParams(layoutParams);
        mView.requestLayout();
    }

    private ValueAnimator getSlideAnimator(int start, int end, final View view) {

        // Yields integer heights from start to end over 300 ms; e.g. 600 to 120 gives falling
        // ints, each applied as the height on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(COLLAPSE_ANIMATION_DURATION_IN_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });

        return animator;
    }

    public void expand() {

        final int collapsibleLayoutCollapsedHeight = (int) getContext().getResources().getDimension(R.dimen.collapsible_layout_height);
        // Cancelling first keeps two animators from writing heights to the same view.
        if (mCollapsibleLayoutAnimator != null && mCollapsibleLayoutAnimator.isRunning()) {
            mCollapsibleLayoutAnimator.cancel();
        }
        // Always starts from the collapsed height rather than the current one.
        mCollapsibleLayoutAnimator = getSlideAnimator(collapsibleLayoutCollapsedHeight, mCollapsibleLayoutExpandedHeight, mView);
        mCollapsibleLayoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                mView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                // WRAP_CONTENT rather than the stored number lets the view follow children that
                // changed while collapsed.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mView.setLayoutParams(layoutParams);
                mView.requestLayout();
            }
        });
        mCollapsibleLayoutAnimator.start();

    }
}
