/*
 * Read-only holder of the output protection a licence asks for: one level for each of analog
 * video, uncompressed and compressed digital video, and uncompressed and compressed digital audio,
 * plus a flag for Miracast output; every getter only returns its field.
 */
package com.obteria.media;

/**
 * Output protection levels that a licence requires; all zero means no restriction.
 */
public class ActiveCloakOutputRestrictions {
    private int analogVideo;
    private int uncompressedDigitalVideo;
    private int compressedDigitalVideo;
    private int uncompressedDigitalAudio;
    private int compressedDigitalAudio;
    private boolean miracastAllowed;

    public int getAnalogVideo() {
        return analogVideo;
    }

    public int getUncompressedDigitalVideo() {
        return uncompressedDigitalVideo;
    }

    public int getCompressedDigitalVideo() {
        return compressedDigitalVideo;
    }

    public int getUncompressedDigitalAudio() {
        return uncompressedDigitalAudio;
    }

    public int getCompressedDigitalAudio() {
        return compressedDigitalAudio;
    }

    public boolean getMiracastAllowed() {
        return miracastAllowed;
    }
}
