package com.obteria.media;

import java.util.Map;

/**
 * The stream source the engine reads: the URL, its format and the options it is opened with.
 */
class MediaXDataSource {
    private String url;
    private String codecName;
    private Map<String, String> options;

    void open(String url, String codecName, Map<String, String> options) {
        if (url == null || codecName == null) {
            throw new IllegalArgumentException("no stream to open: " + url + " (" + codecName + ")");
        }
        this.url = url;
        this.codecName = codecName;
        this.options = options;
    }

    void close() {
        url = null;
        codecName = null;
        options = null;
    }
}
