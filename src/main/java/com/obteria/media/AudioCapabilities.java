/*
 * Immutable value that tells which audio encodings and how many channels the output accepts; from
 * builds it out of an HDMI audio plug broadcast, and AudioCapabilitiesReceiver passes the result
 * to its listener.
 */
package com.obteria.media;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;

/**
 * Audio encodings and channel count that the connected output (HDMI) takes; PCM stereo when nothing says more.
 */
class AudioCapabilities {
    private final int[] supportedEncodings;
    private final int maxChannelCount;

    AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings;
        this.maxChannelCount = maxChannelCount;
    }

    static AudioCapabilities from(Intent hdmiPlug) {
        // A missing intent or a plug state of 0 (unplugged) gives the 16-bit PCM, two-channel
        // default.
        if (hdmiPlug == null || hdmiPlug.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
        }
        // When plugged, the encodings come as the intent lists them, and the channel count falls
        // back to 2 when the intent has none.
        return new AudioCapabilities(hdmiPlug.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                hdmiPlug.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2));
    }

    int[] getSupportedEncodings() {
        return supportedEncodings;
    }

    int getMaxChannelCount() {
        return maxChannelCount;
    }
}
