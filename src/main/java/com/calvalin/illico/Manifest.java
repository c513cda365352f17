/*
 * Declares the app's custom permission name as a string constant.
 */
package com.calvalin.illico;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calvalin.illicoweb.permission.C2D_MESSAGE";
    }
}
