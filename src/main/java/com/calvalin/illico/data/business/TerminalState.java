/*
 * A snapshot of a terminal's state mapped by Gson: recording log info, set-top box power and video
 * flags, the current channel and content, and a transient flag. Log and Stb are non-static inner
 * classes. The text getters in Log return an empty string instead of null or empty values.
 */
package com.calvalin.illico.data.business;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.provider.Channel;

public class TerminalState {

    private Log log;
    private Stb stb;
    private Channel channel;
    /**
     * The JSON key "transient" is a Java keyword and cannot be a field name, so it is mapped onto
     * isTransient here.
     */
    @SerializedName("transient")
    private boolean isTransient;
    private Content content;

    public Log getLog() {
        return log;
    }

    public Stb getStb() {
        return stb;
    }

    public Channel getChannel() {
        return channel;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public Content getContent() {
        return content;
    }

    public class Log {
        private boolean recording;
        private String title;
        private String logState;
        private boolean timeshift;

        public boolean isRecording() {
            return recording;
        }

        public String getTitle() {
            // TextUtils.isEmpty is true for null and for zero length, so callers never receive
            // null from this getter or from getLogState.
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            return title;
        }

        public String getLogState() {
            if (TextUtils.isEmpty(logState)) {
                return "";
            }
            return logState;
        }

        public boolean isTimeShift() {
            return timeshift;
        }
    }

    public class Stb {

        private boolean powerOn;
        private boolean noVideo;

        public boolean isPowerOn() {
            return powerOn;
        }

        public boolean isNoVideo() {
            return noVideo;
        }
    }

}
