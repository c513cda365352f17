/*
 * Wraps a BroadcastReceiver for HDMI audio plug broadcasts. register() subscribes and returns the
 * current capabilities at once, and each later plug change reaches the Listener as a new
 * AudioCapabilities. unregister() ends the subscription, so it belongs after register().
 */
package com.obteria.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches HDMI audio plugs and tells its listener the new audio capabilities.
 */
class AudioCapabilitiesReceiver {
    interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // register() already turns the sticky intent into the starting capabilities, so the
            // first sticky delivery is skipped here to keep the listener from hearing that same
            // state a second time.
            if (!isInitialStickyBroadcast()) {
                listener.onAudioCapabilitiesChanged(AudioCapabilities.from(intent));
            }
        }
    };

    AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns what the last sticky plug broadcast says, or the PCM stereo default when there has
     * been none.
     */
    AudioCapabilities register() {
        return AudioCapabilities.from(context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
    }

    void unregister() {
        context.unregisterReceiver(receiver);
    }
}
