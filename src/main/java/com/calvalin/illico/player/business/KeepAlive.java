/*
 * Read-only reply to a keep-alive check: whether to keep alive, an interval, a message and whether
 * a geolocation update is required.
 */
package com.calvalin.illico.player.business;

public class KeepAlive {

    //################################### FIELDS #####################################

    private boolean keepAlive;

    private Long keepAliveTime;

    private String message;

    private boolean geolocUpdateRequired;

    // ################################# METHODS ###################################

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public Long getKeepAliveTime() {
        return keepAliveTime;
    }

    public String getMessage() {
        // A null message is replaced by "" and stored, so this getter never returns null.
        if (message == null) {
            message = "";
        }
        return message;
    }

    public boolean isGeolocUpdateRequired() {
        return geolocUpdateRequired;
    }
}
