/*
 * Base fragment that plays a circular reveal when its view is created and a shrinking reveal
 * before hiding itself. The reveal starts from a center read from the arguments built by
 * setDefaultBundle, falling back to the centerX and centerY fields. It waits for the view's next
 * layout pass and grows to the radius that reaches the view's farthest corner. hideRevealAnimation
 * shrinks the view toward the point (screen width, 0) and only then commits a hide transaction;
 * below Lollipop it hides at once with no animation.
 */
package com.calvalin.illico.ui.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.calvalin.illico.okhttp.basepresenter.BaseFragment;
import com.calvalin.illico.utils.DisplayInfo;

import java.util.Arrays;
import java.util.Collections;

public abstract class CircularRevealFragment extends BaseFragment {

    protected static final String ARG_CENTER_X = "cx";
    protected static final String ARG_CENTER_Y = "cy";

    protected int centerX;
    protected int centerY;
    /**
     * Milliseconds, used for both the reveal and the unreveal.
     */
    protected int duration = 500;
    /**
     * Factor for the DecelerateInterpolator on reveal and the AccelerateInterpolator on unreveal;
     * 2 makes the easing stronger than the default of 1.
     */
    protected float acceleration = 2f;

    /**
     * Sets the extra center (x, y) position for reveal animation.
     *
     * @param centerX the center X position from which the circular reveal
     *                animation should start
     * @param centerY the center Y position from which the circular reveal
     *                animation should start
     * @return a {@code Bundle} with position arguments
     */
    public static Bundle setDefaultBundle(int centerX, int centerY) {
        // Pass the result to setArguments; showRevealAnimation reads these keys back.
        Bundle args = new Bundle();
        args.putInt(ARG_CENTER_X, centerX);
        args.putInt(ARG_CENTER_Y, centerY);
        return args;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If Android Lollipop or above then play animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showRevealAnimation();
        }
    }

    /**
     * Shows circular reveal animation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showRevealAnimation() {
        // Show the current fragment view.
        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .show(CircularRevealFragment.this)
                        .commit();
            }
        };
        // Runs synchronously: it just commits a show transaction for this fragment before the
        // animation is set up.
        showRunnable.run();

        // If Android Lollipop or above then play animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Play circular reveal animation
            final View view = getView();
            if (view != null) {
                // The view may not be laid out yet, so the reveal waits for the next layout
                // change. The listener removes itself first so it fires only once.
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v,
                                               int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        v.removeOnLayoutChangeListener(this);

                        // Argument values win. The fields (0 unless a subclass sets them) apply
                        // only when a key is absent.
                        int x = getArguments().getInt(ARG_CENTER_X, centerX);
                        int y = getArguments().getInt(ARG_CENTER_Y, centerY);

                        int completeRadius = getEnclosingCircleRadius(getView(), x, y);
                        // Grows from radius 0 to the enclosing radius, so the whole view is
                        // covered at the end.
                        Animator reveal = ViewAnimationUtils.createCircularReveal(v, x, y, 0, completeRadius);
                        reveal.setInterpolator(new DecelerateInterpolator(acceleration));
                        reveal.setDuration(duration);
                        reveal.start();
                    }
                });
            }
        }
    }

    /**
     * Hides circular reveal animation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void hideRevealAnimation() {
        // Hide the current fragment view.
        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                getActivity().getSupportFragmentManager()
                        .beginTransaction().hide(CircularRevealFragment.this).commit();

                // Forces the hide to apply right away instead of on a later main-loop pass.
                getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        };

        // If Android Lollipop or above show unreveal animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The hide runs only in onAnimationEnd, so the view stays visible while the circle
            // shrinks.
            Animator unreveal = prepareUnrevealAnimator(DisplayInfo.getScreenWidth(), 0);
            unreveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    hideRunnable.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            unreveal.start();
        } else {
            hideRunnable.run();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Animator prepareUnrevealAnimator(float x, float y) {
        final View view = getView();
        int initialRadius = getEnclosingCircleRadius(view, (int) x, (int) y);
        Animator unreveal = ViewAnimationUtils.createCircularReveal(getView(), (int) x, (int) y, initialRadius, 0);
        unreveal.setInterpolator(new AccelerateInterpolator(acceleration));
        unreveal.setDuration(duration);
        return unreveal;
    }

    /**
     * Returns the maximum distance between a point and the rectangle's corners in pixels.
     */
    private int getEnclosingCircleRadius(View view, int x, int y) {
        // Shifts the point into the parent's coordinates, and the subtractions below undo that, so
        // each value is the distance from the point to one corner. Example: a 1080x1920 view and
        // point (0, 0) give 0, 1080, 1920 and hypot(1080, 1920) ≈ 2202, so 2202 is returned.
        x += view.getLeft();
        y += view.getTop();
        int topLeft = (int) Math.hypot(x - view.getLeft(), y - view.getTop());
        int topRight = (int) Math.hypot(view.getRight() - x, y - view.getTop());
        int bottomLeft = (int) Math.hypot(x - view.getLeft(), view.getBottom() - y);
        int bottomRight = (int) Math.hypot(view.getRight() - x, view.getBottom() - y);
        return Collections.max(Arrays.asList(topLeft, topRight, bottomLeft, bottomRight));
    }
}
