/*
 * Shows the remote's "no compatible terminal" state: setNoTerminalView reveals the message layout,
 * loads the string resource and sets it as the message text with the message image hidden.
 */
package com.calvalin.illico.ui.presenter;

import android.view.View;

import com.calvalin.illico.R;
import com.calvalin.illico.ui.view.RemoteNowPlayingView;

public class RemoteNowPlayingViewPresenter {

    private RemoteNowPlayingView mRemoteNowPlayingView;

    public RemoteNowPlayingViewPresenter(RemoteNowPlayingView remoteNowPlayingView) {
        mRemoteNowPlayingView = remoteNowPlayingView;
    }

    /*
      Public methods
     */
    public void setNoTerminalView() {
        mRemoteNowPlayingView.setMessageLayoutVisibility(View.VISIBLE);
        setNoTerminalMessage();
    }

    /*
      Private methods
     */
    private void setNoTerminalMessage() {
        String message = mRemoteNowPlayingView.getContext().getResources().getString(R.string.remote_fragment_no_compatible_terminal);

        setSimpleMessage(message);
    }

    /**
     * Makes the layout visible itself, so it also works without setNoTerminalView. Plain text
     * messages always hide the image.
     */
    private void setSimpleMessage(String message) {
        mRemoteNowPlayingView.setMessageLayoutVisibility(View.VISIBLE);
        mRemoteNowPlayingView.setMessageText(message);
        mRemoteNowPlayingView.setMessageImageViewVisibility(View.GONE);
    }
}
