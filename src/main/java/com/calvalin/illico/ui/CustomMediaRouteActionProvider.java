/*
 * Supplies the cast route button for the action bar and replaces its remote indicator icon with a
 * tinted copy of the one defined by the app's media router theme. The drawable is read through a
 * theme wrapper from the MediaRouteButton styled attributes and then tinted with the app's yellow
 * color.
 */
package com.calvalin.illico.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.mediarouter.R;
import android.view.ContextThemeWrapper;

/**
 * Custom 'MediaRouteActionProvider' that tints the route button icon yellow
 */
public class CustomMediaRouteActionProvider extends MediaRouteActionProvider {

    public CustomMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        MediaRouteButton mRouteButton = new MediaRouteButton(getContext());

        // set drawable with custom color
        mRouteButton.setRemoteIndicatorDrawable(getYellowMediaRouteButtonDrawable());

        return mRouteButton;
    }

    @NonNull
    private Drawable getYellowMediaRouteButtonDrawable() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), com.calvalin.illico.R.style.Theme_MediaRouter);
        // Resolves the MediaRouteButton attributes against the app's Theme_MediaRouter and its
        // mediaRouteButtonStyle attribute, with no XML attribute set.
        TypedArray styledAttributes = contextThemeWrapper.obtainStyledAttributes(null, R.styleable.MediaRouteButton, com.calvalin.illico.R.attr.mediaRouteButtonStyle, 0);
        // index of the remote indicator drawable in the MediaRouteButton styleable
        Drawable buttonDrawable = styledAttributes.getDrawable(2);
        // The drawable is fetched before recycle, so releasing the array does not affect it.
        styledAttributes.recycle();
        // mutate gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource; SRC_IN keeps the icon's shape and replaces its color.
        buttonDrawable.mutate().setColorFilter(ContextCompat.getColor(getContext(), com.calvalin.illico.R.color.yellow), PorterDuff.Mode.SRC_IN);
        return buttonDrawable;
    }
}
