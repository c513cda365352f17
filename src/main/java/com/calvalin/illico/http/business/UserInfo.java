/*
 * Read-only holder for user profile data. The string getters turn null into an empty string.
 * getPrimary, getProvider and getClubIllicoStatus return their stored values, which may be null.
 */
package com.calvalin.illico.http.business;

public class UserInfo {

    private String lastName;
    private String status;
    private Boolean provider;
    private Boolean primary;
    private String firstName;
    private ClubIllicoStatus clubIllicoStatus;
    private boolean externalClient;
    /**
     * Defaults to true, unlike externalClient, so an instance whose field is never filled reports
     * true from isClientNumeric.
     */
    private boolean clientNumeric = true;

    public boolean isClientNumeric() {
        return clientNumeric;
    }

    public ClubIllicoStatus getClubIllicoStatus() {
        return clubIllicoStatus;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    /**
     * Boxed Boolean that returns null when unset. Assigning it straight to a boolean then throws
     * NullPointerException.
     */
    public Boolean getPrimary() {
        return primary;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public Boolean getProvider() {
        return provider;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public boolean isExternalClient() {
        return externalClient;
    }

    /**
     * Lists the values getClubIllicoStatus can return besides null.
     */
    public enum ClubIllicoStatus {NOT_CONNECTED, NOT_RESIDENTIAL_ADMIN, IS_ERROR, ALREADY_SUBSCRIBED,
        MOBILE_SUBSCRIBED, ALREADY_PROCESSING, CLUB_ILLICO_UNAUTHORIZED, CAN_SUBSCRIBE}
}
