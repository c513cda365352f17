/*
 * Tints this switch so the thumb and track colors follow its checked state. Each draw lets the
 * superclass paint first, then builds one color list for the thumb and one for the track and
 * applies them to the current drawables.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.calvalin.illico.R;

public class IllicoSwitchCompat extends SwitchCompat {

    public IllicoSwitchCompat(Context context) {
        super(context);
    }

    public IllicoSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IllicoSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each color array lines up index by index with the states array: index 0 is used when
        // unchecked and index 1 when checked. For example, a checked switch gets a yellow thumb
        // and a yellow_60_alpha track.
        int[] thumbColors = {
                ContextCompat.getColor(getContext(), R.color.grey_lightest),
                ContextCompat.getColor(getContext(), R.color.yellow)
        };
        int[] trackColors = {
                ContextCompat.getColor(getContext(), R.color.grey),
                ContextCompat.getColor(getContext(), R.color.yellow_60_alpha)
        };
        // The minus sign before state_checked makes that row match views that are not checked. The
        // two rows are exclusive, so each switch state matches exactly one color.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] {  android.R.attr.state_checked }
        };
        // DrawableCompat.wrap lets setTintList work on platform versions whose drawables have no
        // native tint support. There it returns a wrapper, which is set on the switch once; later
        // draws wrap that wrapper again, which returns it unchanged.
        Drawable customThumb = DrawableCompat.wrap(getThumbDrawable());
        DrawableCompat.setTintList(customThumb, new ColorStateList(states, thumbColors));
        // Thanks to this identity check, setThumbDrawable runs only when wrap returned a new
        // object, not on every frame.
        if (customThumb != getThumbDrawable()) {
            setThumbDrawable(customThumb);
        }

        Drawable customTrack = DrawableCompat.wrap(getTrackDrawable());
        DrawableCompat.setTintList(customTrack, new ColorStateList(states, trackColors));
        // The same identity check for the track keeps setTrackDrawable from running on each draw.
        if (customTrack != getTrackDrawable()) {
            setTrackDrawable(customTrack);
        }
    }
}
