/*
 * A layout that can be checked, marking the checked state with a yellow-bordered circle drawn
 * behind its avatar_layout child. The Checkable calls keep the mChecked flag and that background
 * in step.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.calvalin.illico.R;

public class AvatarItemView extends RelativeLayout implements Checkable {

    private boolean mChecked = false;

    public AvatarItemView(Context context) {
        super(context);
        init();
    }

    public AvatarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.avatar_item_view, this);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // A checked item gets the bordered circle drawable. An unchecked one gets no background at
        // all.
        if (checked) {
            findViewById(R.id.avatar_layout).setBackground(
                ContextCompat.getDrawable(getContext(), R.drawable.circle_with_yellow_border));
        } else {
            findViewById(R.id.avatar_layout).setBackground(null);
        }
        // Asks the view to rebuild its drawable state after the check state changes.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the background follows the flag.
        setChecked(!mChecked);
    }
}
