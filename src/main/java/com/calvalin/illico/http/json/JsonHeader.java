/*
 * Metadata parsed from the head of a JSON response: paging counts, the server time, an optional
 * error, and optional user and device data that IllicoOkHttpCallBack copies into preferences.
 */
package com.calvalin.illico.http.json;

import com.calvalin.illico.http.business.UserDevice;
import com.calvalin.illico.http.business.UserInfo;

public class JsonHeader {

    private Integer nextFrom;
    private long now;
    private Integer totalElementCount;
    private Integer returnedElementCount;
    private JsonError error;
    private UserInfo userInfo;
    private UserDevice userDevice;

    public Integer getNextFrom() {
        return nextFrom;
    }

    public long getNow() {
        return now;
    }

    public Integer getTotalElementCount() {
        return totalElementCount;
    }

    public Integer getReturnedElementCount() {
        return returnedElementCount;
    }

    public boolean hasError() {
        return error != null;
    }

    public JsonError getError() {
        // Never returns null. With no error it returns a fresh JsonError holding placeholder text,
        // so hasError is the way to tell the two cases apart.
        return error != null ? error : new JsonError();
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }
    public UserDevice getUserDevice() {
        return this.userDevice;
    }
}
