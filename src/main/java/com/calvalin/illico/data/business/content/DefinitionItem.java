/*
 * One definition entry, pairing a platform string with a definition string and an optional
 * position; both string getters return "" for null. The nested enums name the known definitions
 * and platforms and turn strings into them with fixed fallbacks. Content.getJoinDefinitions
 * compares the platform against the name of DefinitionPlatform.DEVICE.
 */
package com.calvalin.illico.data.business.content;

public class DefinitionItem {

    private String platform;

    private String definition;
    private Integer position;

    public String getDefinition() {
        if (definition == null) {
            return "";
        }
        return definition;
    }

    public String getPlatform() {
        if (platform == null) {
            return "";
        }
        return platform;
    }

    /**
     * Boxed, so null when the data has no position.
     */
    public Integer getPosition() {
        return position;
    }

    public enum DefinitionType {
        SD,
        HD,
        FHD,
        UHD;

        /**
         * Unknown names map to SD. A null name still throws NullPointerException from valueOf.
         */
        public static DefinitionType toDefinitionType(String str) {
            try {
                return valueOf(str);
            } catch (IllegalArgumentException ex) {
                return SD;
            }
        }

        @Override
        public String toString() {
            return name();
        }
    }

    public enum DefinitionPlatform {
        WEB,
        DEVICE,
        TELEVISION;

        /**
         * Unknown names map to DEVICE, the platform that Content.getJoinDefinitions keeps. A null
         * name throws NullPointerException from valueOf.
         */
        public static DefinitionPlatform toDefinitionPlatform(String str) {
            try {
                return valueOf(str);
            } catch (IllegalArgumentException ex) {
                return DEVICE;
            }
        }

        @Override
        public String toString() {
            return name();
        }
    }

}
