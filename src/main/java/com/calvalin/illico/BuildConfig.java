package com.calvalin.illico;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.calvalin.illicoweb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "armv6and7Full";
    public static final int VERSION_CODE = 375;
    public static final String VERSION_NAME = "3.7.5";
    // Fields from product dimension "abi"
    public static final String FLAVOR_abi = "armv6and7";
    // Fields from product dimension "apilevel"
    public static final String FLAVOR_apilevel = "full";
}
