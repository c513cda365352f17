/*
 * Describes whether and how a content item can be accessed: an overall Access state, a set of
 * AccessData conditions, a rules object and a geolocation mode. Only the AccessData getter guards
 * against null; the other getters can return null.
 */
package com.calvalin.illico.data.business.content;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessInfo implements Serializable {

    private Access access;
    private Set<AccessData> accessData;
    private AccessRules accessRules;
    private GeolocMode geolocMode;

    public Access getAccess() {
        return access;
    }

    public Set<AccessData> getAccessData() {
        // Null gives a fresh mutable empty set that is not stored. Otherwise the caller gets a
        // read-only view, so the stored set cannot be changed through it.
        if (accessData == null) {
            return new HashSet<>();
        } else {
            return Collections.unmodifiableSet(accessData);
        }
    }

    public AccessRules getAccessRules() {
        return accessRules;
    }

    public GeolocMode getGeolocMode() {
        return geolocMode;
    }

    /**
     * Content.getVodSuffix treats RENTAL as paid content when it builds analytics labels.
     */
    public enum Access {
        LOCKED,
        NOT_AVAILABLE,
        RENTAL,
        PLAY
    }

    public enum GeolocMode {
        NO_GPS,
        GPS_MOBILE_ONLY,
        GPS_STRICT
    }

    public enum AccessData {
        FOR_CONNECTED_USER_ONLY,
        FOR_CHANNEL_SUBSCRIBER_ONLY,
        FOR_TV_SUBSCRIBER_ONLY,
        FOR_CLUB_MEMBER_ONLY,
        PLATFORM_NOT_SUPPORTED,
        NEED_TO_BE_RENTED,
        PLATFORM_DOES_NOT_SUPPORT_ENCRYPTION,
        AVAILABLE_ON_DEVICE,
        NO_CASTING_RIGHTS
    }

    /**
     * As a non-static inner class it holds a reference to its enclosing AccessInfo. That class is
     * also Serializable, so both can be serialized together.
     */
    public class AccessRules implements Serializable {

        private boolean BLOCK_EXTERNAL_PORT;

        public boolean isBlockExternalPort() {
            return BLOCK_EXTERNAL_PORT;
        }
    }

}
