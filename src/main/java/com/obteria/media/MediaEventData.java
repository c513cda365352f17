/*
 * Immutable carrier for the three numeric results and the text of one event, the same values an
 * ActiveCloakEventListener receives in onEvent; each getter returns its field as set at
 * construction.
 */
package com.obteria.media;

/**
 * The three numbers and the text that come with an event.
 */
class MediaEventData {
    private final long result1;
    private final long result2;
    private final long result3;
    private final String string;

    MediaEventData(long type, long result1, long result2, long result3, String string) {
        this.result1 = result1;
        this.result2 = result2;
        this.result3 = result3;
        this.string = string;
    }

    long getResult1() {
        return result1;
    }

    long getResult2() {
        return result2;
    }

    long getResult3() {
        return result3;
    }

    String getString() {
        return string;
    }
}
