package com.obteria.media;

/**
 * A session the engine opened on a stream: its native handle and the URL to play.
 */
class ContentSession {
    private final long size;
    private final String name;

    ContentSession(long size, String name) {
        this.size = size;
        this.name = name;
    }

    long getSize() {
        return size;
    }

    String getName() {
        return name;
    }
}
