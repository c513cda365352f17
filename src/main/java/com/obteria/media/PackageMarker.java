/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.obteria.media;

class PackageMarker {
}
