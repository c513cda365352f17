/*
 * Callback given a device id's old and new values when it changes.
 */
package com.obteria.media;

public interface ActiveCloakDeviceIdChangedListener {
    void deviceIdChanged(String oldDeviceId, String newDeviceId);
}
