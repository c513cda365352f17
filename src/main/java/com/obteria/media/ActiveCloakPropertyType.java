/*
 * Enum of player properties, each carrying the int that getValue hands back, so MINIMUM_BITRATE
 * gives 7 and SEGMENT_SEQUENCE_ALIGNMENT gives 100.
 */
package com.obteria.media;

/**
 * Player properties: below 100 the native indices, from 100 engine properties passed by name.
 */
public enum ActiveCloakPropertyType {
    MINIMUM_BITRATE(7), MAXIMUM_BITRATE(8), START_BITRATE(29),
    FINGER_PRINT_DISPLAY_INTERVAL(40), FINGER_PRINT_DISPLAY_DURATION(41), FINGER_PRINT_DISPLAY_VISIBLE(42), FINGER_PRINT_DISPLAY_RECTANGLE(43),
    SEGMENT_SEQUENCE_ALIGNMENT(100), SEGMENT_FORMAT_VERIFICATION(101), ENABLE_IFRAME_FEATURE(102), BITRATE_ADJUSTING_LEVEL(103);

    /**
     * Fixed per constant and never changed after construction.
     */
    private final int value;

    ActiveCloakPropertyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
