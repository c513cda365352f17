/*
 * Read-only holder for authentication data: a user ID, first and last names, two status strings
 * and a session ID. Each getter turns a null field into an empty string, so a missing session ID
 * reads as "" rather than null. Callers checking whether a value exists must therefore test for
 * emptiness, not null.
 */
package com.calvalin.illico.http.business;

public class Authentication {

    private String userId;
    private String connectionStatus;
    private String firstName;
    private String lastName;
    private String status;
    private String sessionId;

    public String getConnectionStatus() {
        return connectionStatus == null ? "" : connectionStatus;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }
}
