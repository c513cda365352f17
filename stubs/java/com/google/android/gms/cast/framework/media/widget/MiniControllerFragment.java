// Stand-in for the Cast framework's mini controller: a bar with the title of the media on the receiver; a tap opens
// the expanded controller activity that the app's cast options name.
package com.google.android.gms.cast.framework.media.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Shows the title alone; the Cast SDK's mini controller also shows artwork, a subtitle and a
 * play/pause button.
 */
public class MiniControllerFragment extends Fragment implements CastStateListener, RemoteMediaClient.Listener {

    private TextView title;
    private RemoteMediaClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = new TextView(inflater.getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setBackgroundColor(Color.DKGRAY);
        title.setTextColor(Color.WHITE);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                String controller = CastContext.getSharedInstance(context).getCastOptions().getCastMediaOptions().getExpandedControllerActivityClassName();
                context.startActivity(new Intent().setClassName(context, controller));
            }
        });
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
        CastContext.getSharedInstance(getContext()).addCastStateListener(this);
        onCastStateChanged(CastContext.getSharedInstance(getContext()).getCastState());
    }

    @Override
    public void onPause() {
        CastContext.getSharedInstance(getContext()).removeCastStateListener(this);
        follow(null);
        super.onPause();
    }

    /** A session came or went: follows the media client of the current one. */
    @Override
    public void onCastStateChanged(int newState) {
        CastSession session = CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession();
        follow(session == null ? null : session.getRemoteMediaClient());
    }

    private void follow(RemoteMediaClient remoteMediaClient) {
        if (client != null) {
            client.removeListener(this);
        }
        client = remoteMediaClient;
        if (client != null) {
            client.addListener(this);
        }
        onStatusUpdated();
    }

    /** Shown while the receiver has media, with its title. */
    @Override
    public void onStatusUpdated() {
        MediaInfo media = client == null ? null : client.getMediaInfo();
        title.setText(media == null || media.getMetadata() == null ? null : media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        title.setVisibility(media == null ? View.GONE : View.VISIBLE);
    }
}
