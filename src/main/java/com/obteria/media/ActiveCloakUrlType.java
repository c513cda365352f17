package com.obteria.media;

/**
 * Stream formats; the value is the engine's load mode (see PlayerEngine_Obteria.codecNameFor).
 */
public enum ActiveCloakUrlType {
    HLS, IIS, ENVELOPE, DASH;

    public int getValue() {
        return ordinal();
    }
}
