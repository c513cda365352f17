/*
 * Share button row that is shown only for content with a web link. A tap records a tracking event
 * and opens the system share chooser with that link as plain text.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;

public class ShareLayout extends LinearLayout {

    private ImageButton mShareImageView;

    public ShareLayout(Context context) {
        super(context);
        init();
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.share_layout, this);
        mShareImageView = (ImageButton) findViewById(R.id.share_button);
    }

    public void initShareLayout(final Content content) {

        // The row is visible only if the content, its link and the link's web URI are all present
        // and the URI is non-empty. In every other case the whole row is hidden.
        if (content != null && content.getLink() != null && !TextUtils.isEmpty(content.getLink().getUriWeb())) {
            setVisibility(VISIBLE);
            mShareImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    // Sends a tracking event whose label is the content title.
                    IllicoApplication.getDefaultTracker().send("Partage et réseaux sociaux", "Partager", content.getTitle());
                    share(content.getLink().getUriWeb());
                    Callback.onClick_EXIT();
                }
            });

        } else {
            setVisibility(GONE);
        }

    }


    /**
     * Sends ACTION_SEND with type text/plain and the URL as EXTRA_TEXT. The chooser, titled from a
     * string resource, lets the user pick the receiving app.
     */
    private void share(String webUrl) {
        String shareTitle = getContext().getString(R.string.share_intent_title);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, webUrl);
        getContext().startActivity(Intent.createChooser(share, shareTitle));
    }
}
