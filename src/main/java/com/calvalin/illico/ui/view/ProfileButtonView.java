/*
 * Compact profile badge that inflates a layout holding an initials label over an avatar image.
 * setProfile fills the label from the profile name and tints the image with the colour mapped to
 * the profile's avatar.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.illico.Constants;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.utils.Utils;

public class ProfileButtonView extends RelativeLayout {

    private TextView mProfileInitials;
    private ImageView mProfileImageView;

    public ProfileButtonView(Context context) {
        super(context);
        init();
    }

    public ProfileButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.profile_button_view, this);

        mProfileInitials = (TextView) findViewById(R.id.profile_initials);
        mProfileImageView = (ImageView) findViewById(R.id.profile_imageView);
    }

    /**
     * The avatar must be a key of PROFILE_AVATAR_COLOR_MAP whose value Color.parseColor accepts,
     * such as "#RRGGBB"; otherwise parsing throws. MULTIPLY keeps the image's shading while
     * tinting it with that colour.
     */
    public void setProfile(Profile profile) {
        mProfileInitials.setText(Utils.getInitials(profile.getName()));
        mProfileImageView.setColorFilter(
                Color.parseColor(Constants.PROFILE_AVATAR_COLOR_MAP.get(profile.getAvatar())),
                PorterDuff.Mode.MULTIPLY
        );
    }
}
