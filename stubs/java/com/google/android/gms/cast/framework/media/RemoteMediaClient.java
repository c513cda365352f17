// Stand-in for the Cast framework's RemoteMediaClient: remembers what was loaded, as the receiver's queue would.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    /** Told when the receiver's media status changes. */
    public interface Listener {
        void onStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<Listener>();

    private int lastItemId;
    private MediaQueueItem currentItem;
    private boolean playing;
    private long streamPosition;
    private JSONObject customData;

    /** The receiver numbers queue items itself, from 1 up within a session. */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition, JSONObject customData) {
        currentItem = new MediaQueueItem(++lastItemId, mediaInfo);
        playing = autoplay;
        streamPosition = playPosition;
        this.customData = customData;
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onStatusUpdated();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaQueueItem getCurrentItem() {
        return currentItem;
    }

    public MediaInfo getMediaInfo() {
        return currentItem == null ? null : currentItem.getMedia();
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getApproximateStreamPosition() {
        return streamPosition;
    }

    /** The custom data sent with the last load (the real client reports it through its MediaStatus). */
    public JSONObject getCustomData() {
        return customData;
    }
}
