/*
 * Passive view for the remote's now-playing area. It inflates a layout with a message block, made
 * of an icon and a text, and a loading block. It exposes setters that a
 * RemoteNowPlayingViewPresenter, created with this view, uses to drive that layout.
 * setNoTerminalView hands the decision to that presenter.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.ui.presenter.RemoteNowPlayingViewPresenter;

public class RemoteNowPlayingView extends RelativeLayout {

    private RemoteNowPlayingViewPresenter mRemoteNowPlayingViewPresenter;
    private LinearLayout mMessageLayout;
    private ImageView mMessageImageView;
    private TextView mMessageTextView;

    private LinearLayout mLoadingLayout;

    public RemoteNowPlayingView(Context context) {
        super(context);
        init();
    }

    public RemoteNowPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.remote_now_playing_view_layout, this);
        // Views are bound before the presenter is created, so the presenter receives a fully wired
        // view.
        initViews(view);

        mRemoteNowPlayingViewPresenter = new RemoteNowPlayingViewPresenter(this);
    }

    private void initViews(View view) {
        mMessageLayout = (LinearLayout) view.findViewById(R.id.message_layout);
        mMessageImageView = (ImageView) view.findViewById(R.id.message_image_view);
        mMessageTextView = (TextView) view.findViewById(R.id.message_text_view);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
    }


    /**
     * The presenter decides what the no-terminal state looks like and applies it through the
     * setters below.
     */
    public void setNoTerminalView() {
        mRemoteNowPlayingViewPresenter.setNoTerminalView();
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setMessageLayoutVisibility(int visibility) {
        mMessageLayout.setVisibility(visibility);
    }

    public void setMessageText(String messageText) {
        mMessageTextView.setText(messageText);
    }

    /**
     * Sets the drawable as the background, not as the image content, so it is stretched to the
     * view's bounds.
     */
    public void setMessageImageViewDrawable(Drawable drawable) {
        mMessageImageView.setBackground(drawable);
    }

    public void setMessageImageViewVisibility(int messageImageViewVisibility) {
        mMessageImageView.setVisibility(messageImageViewVisibility);
    }
}
