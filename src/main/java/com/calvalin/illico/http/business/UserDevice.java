/*
 * Holds one boolean flag, false by default, read through isInHome.
 */
package com.calvalin.illico.http.business;

public class UserDevice {

    private boolean inHome;

    public boolean isInHome() {
        return inHome;
    }
}
