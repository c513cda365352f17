/*
 * Holds tutorial content for the mobile and tablet platforms, plus a minimum version string that
 * is returned as "" when absent.
 */
package com.calvalin.illico.data.business;

public class Tutorial {

    private String minVersion;
    private TutorialPlatformTypeNode mobile;
    private TutorialPlatformTypeNode tablet;

    public String getMinVersion() {
        return minVersion == null? "" : minVersion;
    }

    public TutorialPlatformTypeNode getMobilePlatform() {
        return mobile;
    }

    public TutorialPlatformTypeNode getTabletPlatform() {
        return tablet;
    }

}
