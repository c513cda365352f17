/*
 * Fades carousel pages by distance from the centre, down to MIN_ALPHA for pages a full width or
 * more away.
 */
package com.calvalin.illico.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CarrouselPageTransformer implements ViewPager.PageTransformer {

    public static final float MIN_ALPHA = 0.35f;
    private final float PAGE_OFFSET = 0.5f;

    private boolean mIsTablet = false;

    public CarrouselPageTransformer(boolean isTablet) {
        this.mIsTablet = isTablet;
    }

    @Override
    public void transformPage(View page, float position) {
        if (mIsTablet) {
            // On tablets the side padding puts the centred page at 0.5, so the shift makes it 0.
            position -= PAGE_OFFSET;
        }
        if (position < -0.99f) {
            page.setAlpha(MIN_ALPHA);
        } else if (position <= 1.0f) {
            // Example: position 0 gives 0.35 + 1 = 1.35, position 0.5 gives 0.85, and position 1
            // gives 0.35.
            page.setAlpha(MIN_ALPHA + Math.abs(Math.abs(position) - 1));
        } else {
            page.setAlpha(MIN_ALPHA);
        }
    }
}
