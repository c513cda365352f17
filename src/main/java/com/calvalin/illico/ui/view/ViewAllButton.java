/*
 * Wraps an inflated text button that shows a caption and, once given a link, navigates to it when
 * clicked.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;

public class ViewAllButton extends RelativeLayout {
    private TextView mViewAllButton;

    public ViewAllButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_all_button, this);

        mViewAllButton = (TextView) findViewById(R.id.view_all_button);
    }

    public void setViewAllText(String buttonText) {
        mViewAllButton.setText(buttonText);
    }

    /**
     * A null link registers nothing, so any listener set by an earlier call stays active. A
     * non-null link replaces the previous listener, and the final link is captured for the click.
     */
    public void setViewAllNavigationLink(final Link navigationLink) {
        if (navigationLink != null) {
            mViewAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    // The context used for navigation is this view's own context at click time.
                    NavigationManager.navigateTo(getContext(), new NavigationLink(navigationLink));
                    Callback.onClick_EXIT();
                }
            });
        }
    }
}
