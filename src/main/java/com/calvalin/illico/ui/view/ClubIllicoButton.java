/*
 * Text label laid out as a button that navigates to a given Link when clicked; it has no
 * AttributeSet constructor, so it can only be created in code.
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

public class ClubIllicoButton extends RelativeLayout {

    private TextView mClubIllicoTextView;


    public ClubIllicoButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.club_illico_button, this);
        mClubIllicoTextView = (TextView)findViewById(R.id.club_illico_text_view);
    }

    public void setClubIllicoText(String text){
        mClubIllicoTextView.setText(text);
    }

    /**
     * A null link installs no listener and leaves any earlier one in place; a non-null link
     * replaces it.
     */
    public void setClubIllicoNavigationLink(final Link link) {
        if (link != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    NavigationManager.navigateTo(getContext(), new NavigationLink(link));
                    Callback.onClick_EXIT();
                }
            });
        }
    }
}
