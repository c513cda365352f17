/*
 * Base data for content providers (networks, channels, sponsorships), all filled by Gson from JSON
 * through the factories. It derives display values from raw fields: a title that is never null, a
 * preferred logo, and a " | "-joined list of television positions ordered SD, then HD, then UHD.
 * It also yields an order URI from the inherited actions. The nested Orderable, HomeVisibility,
 * Blackout and BlackoutWindow classes carry ordering, visibility and blackout details as plain
 * read-only values.
 */
package com.calvalin.illico.data.business.content.provider;

import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.DefinitionItem;

import java.util.List;

public class Provider extends Content {

    private boolean hasLinearFeed;
    private boolean diffusionGrandPublic;
    private long rateCode;
    private String smallLogo;
    private String largeLogo;
    private String name;
    private int defaultChannel;
    private String contentOnAirUrl;
    private Orderable orderable;
    private boolean hasVodContent;
    private boolean freePreview;

    /**
     * The subclass passes its fixed object type here: NETWORK, CHANNEL or SPONSORSHIP.
     */
    public Provider(Content.ObjectType type) {
        super(type);
    }

    public boolean hasLinearFeed() {
        return hasLinearFeed;
    }

    public boolean isDiffusionGrandPublic() {
        return diffusionGrandPublic;
    }

    public long getRateCode() {
        return rateCode;
    }

    /**
     * The title is stored in the name field, so setTitle and getTitle both read and write name.
     */
    public String getTitle() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public int getDefaultChannel() {
        return defaultChannel;
    }

    public void setDefaultChannel(int defaultChannel) {
        this.defaultChannel = defaultChannel;
    }

    public String getSmallLogo() {
        if (smallLogo == null) {
            return "";
        }
        return smallLogo;
    }

    public String getLargeLogo() {
        if (largeLogo == null) {
            return "";
        }
        return largeLogo;
    }

    public String getProviderLogo() {
        // Prefers the large logo and falls back to the small one, so the result is "" only when
        // both are missing.
        if (!getLargeLogo().isEmpty()) {
            return getLargeLogo();
        }
        return getSmallLogo();
    }

    /**
     * Builds the positions text in three passes over the definition items so that SD positions
     * come first, then HD, then UHD, whatever the list order. For example, items TELEVISION/HD
     * 600, TELEVISION/SD 10, TELEVISION/SD 11 give "10 | 11 | 600". Items on any other platform
     * are skipped, and an empty list gives "".
     */
    public String getProviderPositionsString() {
        String result = "";

        List<DefinitionItem> defs = getDefinitionGroup();

        for (int i = 0; i < defs.size(); i++) {
            DefinitionItem def = defs.get(i);
            if (DefinitionItem.DefinitionPlatform.TELEVISION.toString().equals(def.getPlatform())
                    && DefinitionItem.DefinitionType.SD.toString().equals(def.getDefinition())) {
                // The separator is added only once something is already in result, so there is no
                // leading " | ".
                if (!result.isEmpty()) {
                    result += " | ";
                }
                result += def.getPosition();
            }
        }

        // The second pass appends HD positions after every SD one.
        for (int i = 0; i < defs.size(); i++) {
            DefinitionItem def = defs.get(i);
            if (DefinitionItem.DefinitionPlatform.TELEVISION.toString().equals(def.getPlatform())
                    && DefinitionItem.DefinitionType.HD.toString().equals(def.getDefinition())) {
                if (!result.isEmpty()) {
                    result += " | ";
                }
                result += def.getPosition();
            }
        }

        // The third pass appends UHD positions last.
        for (int i = 0; i < defs.size(); i++) {
            DefinitionItem def = defs.get(i);
            if (DefinitionItem.DefinitionPlatform.TELEVISION.toString().equals(def.getPlatform())
                    && DefinitionItem.DefinitionType.UHD.toString().equals(def.getDefinition())) {
                if (!result.isEmpty()) {
                    result += " | ";
                }
                result += def.getPosition();
            }
        }

        return result;
    }

    /**
     * Uses the same TELEVISION plus SD test as the first pass of getProviderPositionsString, and
     * returns true on the first match.
     */
    public boolean hasSdPosition() {
        List<DefinitionItem> defs = getDefinitionGroup();
        for (int i = 0; i < defs.size(); i++) {
            DefinitionItem def = defs.get(i);
            if (DefinitionItem.DefinitionPlatform.TELEVISION.toString().equals(def.getPlatform())
                    && DefinitionItem.DefinitionType.SD.toString().equals(def.getDefinition())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as hasSdPosition, for HD.
     */
    public boolean hasHdPosition() {
        List<DefinitionItem> defs = getDefinitionGroup();
        for (int i = 0; i < defs.size(); i++) {
            DefinitionItem def = defs.get(i);
            if (DefinitionItem.DefinitionPlatform.TELEVISION.toString().equals(def.getPlatform())
                    && DefinitionItem.DefinitionType.HD.toString().equals(def.getDefinition())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as hasSdPosition, for UHD.
     */
    public boolean hasUhdPosition() {
        List<DefinitionItem> defs = getDefinitionGroup();
        for (int i = 0; i < defs.size(); i++) {
            DefinitionItem def = defs.get(i);
            if (DefinitionItem.DefinitionPlatform.TELEVISION.toString().equals(def.getPlatform())
                    && DefinitionItem.DefinitionType.UHD.toString().equals(def.getDefinition())) {
                return true;
            }
        }

        return false;
    }

    public boolean isNetwork() {
        // Checks the runtime class, so it is true for a Network instance whatever its object type
        // field holds.
        return (this instanceof Network);
    }

    /**
     * Returns the URI of the first action flagged for the play-channel platform. It returns ""
     * when the actions are null or none qualifies.
     */
    public String getOrderURI() {
        if (getActions() != null) {
            for (Action action : getActions()) {
                if (action.isPlayChannelPlatform()) {
                    return action.getUri();
                }
            }
        }
        return "";
    }

    public String getContentOnAirUrl() {
        if (contentOnAirUrl == null) {
            return "";
        }
        return contentOnAirUrl;
    }

    public boolean hasVodContent() {
        return this.hasVodContent;
    }

    public boolean isFreePreview() {
        return freePreview;
    }

    public Orderable getOrderable() {
        return orderable;
    }

    public void setOrderable(Orderable orderable) {
        this.orderable = orderable;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing Provider. It holds whether
     * the provider can be ordered, with a message that is never null.
     */
    public class Orderable {
        private boolean orderable;
        private String message;
        private HomeVisibility homeVisibility;
        private Blackout blackout;

        public Blackout getBlackout() {
            return blackout;
        }

        public HomeVisibility getHomeVisibility() {
            return homeVisibility;
        }

        public boolean isOrderable() {
            return orderable;
        }

        public String getMessage() {
            if (message == null) {
                return "";
            }
            return message;
        }

        /**
         * Holds an area and whether the provider is visible there; the area reads as "" when it is
         * missing.
         */
        public class HomeVisibility {
            private String area;
            private boolean visible;

            public String getArea() {
                if (area == null) {
                    return "";
                }
                return area;
            }

            public boolean isVisible() {
                return visible;
            }
        }

        /**
         * Holds a blackout flag, its area ("" when missing) and an optional window, which may be
         * null.
         */
        public class Blackout {

            private BlackoutWindow blackoutWindow;
            private boolean blackout;
            private String area;

            public String getArea() {
                if (area == null) {
                    return "";
                }
                return area;
            }

            public boolean isBlackout() {
                return blackout;
            }

            public BlackoutWindow getBlackoutWindow() {
                return blackoutWindow;
            }

            /**
             * Holds the two second counts, secToStart and secToEnd, exactly as read from the JSON.
             */
            public class BlackoutWindow {
                private long secToStart;
                private long secToEnd;

                /**
                 * @return the secToStart
                 */
                public long getSecToStart() {
                    return secToStart;
                }

                /**
                 * @return the secToEnd
                 */
                public long getSecToEnd() {
                    return secToEnd;
                }
            }
        }

    }
}
