/*
 * Holds the library's version name in a package-visible static field.
 */
package com.obteria.media;

public class version
{
    static String versionName = "7.7.4-1273.6b854fb2";
}
