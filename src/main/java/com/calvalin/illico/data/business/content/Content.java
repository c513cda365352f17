/*
 * Abstract base for catalogue items. It extends Selection with an id, object type, description,
 * access info, definitions, actions and analytics fields. Most getters turn null strings and lists
 * into empty values. Several values are computed on read: the order URI from the actions, a
 * comma-joined list of DEVICE definitions, a blackout flag for providers and linear content, and
 * French analytics labels built from the object type and media flags. Subclasses must supply the
 * title and may override getOrderURI and getImage, as Bundle does.
 */
package com.calvalin.illico.data.business.content;

import android.text.TextUtils;

import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.provider.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Content extends Selection {

    /**
     * Boxed id, so getId returns null when the data carries none.
     */
    private Long id;

    /**
     * Set by the constructor but replaceable through setObjectType or deserialization.
     * getObjectType falls back to FILM when it is null, while getAnalyticsActionSuffix reads the
     * raw field.
     */
    private ObjectType objectType;

    private String description;
    private String searchHighlight;
    private int sortOrder;
    private AccessInfo accessInfo;
    private List<DefinitionItem> definitionGroup;
    private boolean hiddenTitle;

    private String analyticsContextCustomDimension;

    /**
     * These fields are protected so subclasses can read them directly; Bundle.getOrderURI, for
     * example, reads orderURI.
     */
    protected String lang;
    protected Link link;
    protected List<Action> actions;
    protected String orderURI;
    protected String image;

    public Content(ObjectType type) {
        objectType = type;
    }

    /**
     * Returns the stored list itself rather than a copy or a read-only view, so callers can change
     * it. A null list gives a new empty list that is not stored.
     */
    public List<Action> getActions() {
        if (actions == null) {
            return new ArrayList<>();
        }
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public String getLang() {
        if (lang == null) {
            return "";
        }
        return lang;
    }

    public boolean isHiddenTitle() {
        return hiddenTitle;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * Ignores the orderURI field. It returns the URI of the first action that is both
     * ORDER_VOD_PLATFORM and allowed, or "" if there is none; getUri also turns a null URI into
     * "".
     */
    public String getOrderURI() {
        if (getActions() != null) {
            for (Action action : getActions()) {
                if (action.isOrderVodPlatform()) {
                    return action.getUri();
                }
            }
        }
        return "";
    }

    /**
     * The base getOrderURI does not read this value; only overrides such as Bundle.getOrderURI
     * return it.
     */
    public void setOrderURI(String orderURI) {
        this.orderURI = orderURI;
    }

    public String getImage() {
        if (image == null) {
            return "";
        } else {
            return image;
        }
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Long getId() {
        return id;
    }

    public ObjectType getObjectType() {
        // A missing type is reported as FILM, the same fallback used by ObjectType.toObjectType.
        if (objectType == null) {
            return ObjectType.FILM;
        }
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    public abstract String getTitle();

    public abstract void setTitle(String title);

    public AccessInfo getAccessInfo() {
        return accessInfo;
    }

    public void setAccessInfo(AccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }

    public String getDescription() {
        if (description == null) {
            return "";
        } else {
            return description;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSearchHighlight() {
        if (searchHighlight == null) {
            return "";
        } else {
            return searchHighlight;
        }
    }

    /**
     * Read-only view when present; changes go through setDefinitionGroup.
     */
    public List<DefinitionItem> getDefinitionGroup() {
        if (definitionGroup == null) {
            return new ArrayList<>();
        } else {
            return Collections.unmodifiableList(definitionGroup);
        }
    }

    public void setDefinitionGroup(List<DefinitionItem> definitionGroup) {
        this.definitionGroup = definitionGroup;
    }

    /**
     * Joins, in list order and separated by commas, the definitions of items whose platform is
     * DEVICE, and skips all other platforms. For example, the items (DEVICE, HD), (WEB, SD) and
     * (DEVICE, UHD) give "HD,UHD". A null group, or one with no DEVICE items, gives "".
     */
    public String getJoinDefinitions() {
        String def = "";
        if (definitionGroup != null) {
            boolean separatorNeeded = false;
            StringBuilder builder = new StringBuilder();
            for (DefinitionItem item : definitionGroup) {
                // The comparison is against the enum's name string, which its toString returns, so
                // the platform text must match "DEVICE" exactly, case included.
                if (DefinitionItem.DefinitionPlatform.DEVICE.toString().equals(item.getPlatform())) {
                    // The flag puts a comma before every match except the first.
                    if (separatorNeeded) {
                        builder.append(",");
                    } else {
                        separatorNeeded = true;
                    }
                    builder.append(item.getDefinition());
                }
            }
            def = builder.toString();
        }
        return def;
    }

    /**
     * True when this is a Provider whose orderable info says it cannot be ordered, or a Linear
     * whose provider's orderable info says so. A missing provider or missing orderable info counts
     * as not in blackout.
     */
    public boolean isContentHasProviderInBlackout() {
        boolean isContentHasProviderInBlackout = false;

        if (this instanceof Provider) {
            Provider provider = (Provider) this;
            if (provider.getOrderable() != null && !provider.getOrderable().isOrderable()) {
                isContentHasProviderInBlackout = true;
            }
        }

        if (this instanceof Linear) {
            Linear linear = (Linear) this;
            if (linear.getProvider() != null && linear.getProvider().getOrderable() != null
                    && !linear.getProvider().getOrderable().isOrderable()) {
                isContentHasProviderInBlackout = true;
            }
        }
        return isContentHasProviderInBlackout;
    }

    public String getAnalyticsActionSuffix() {

        // Reads the raw field, so a null type returns this literal diagnostic text instead of
        // taking the FILM fallback.
        if (objectType == null) {
            return "objectType == null";
        }

        String suffix = null;
        // All seventeen types are listed. SERIE, SPONSORSHIP, ACTIONIMAGE, BUNDLE, TRAILER,
        // PERSON, LINEAR_PROGRAM, MEDIA and RECORDING leave the suffix null, so the method returns
        // null for them.
        switch (objectType) {
            case FILM:
            case PROGRAM:
                // For example, a free film that is not VSDA and has no channel name gives "contenu
                // unitaire - VSD gratuite".
                suffix = "contenu unitaire - " + getVodSuffix();
                break;
            case NETWORK:
            case CHANNEL:
                suffix = "chaîne";
                break;
            case SERIE:
                break;
            case SEASON:
                suffix = "saison - " + getVodSuffix();
                break;
            case EPISODE:
                suffix = "épisode - " + getVodSuffix();
                break;
            case THEME:
                suffix = "genre";
                break;
            case LINEAR:
                // A Linear with a season number counts as an episode. Any other LINEAR item,
                // including one that is not a Linear instance, counts as a program.
                if (this instanceof Linear && ((Linear)this).getSeasonNo() != null) {
                    suffix = "épisode linéaire";
                } else {
                    suffix = "émission linéaire";
                }
                break;
            case SPONSORSHIP:
                break;
            case ACTIONIMAGE:
                break;
            case BUNDLE:
                break;
            case TRAILER:
                break;
            case PERSON:
                break;
            case LINEAR_PROGRAM:
                break;
            case MEDIA:
                break;
            case RECORDING:
                break;
        }
        return suffix;
    }

    /**
     * Chooses the first match in this order: a VSDA media gives the club label; a media with a
     * channel name gives the channel label; rental access or a rented media gives the paid label;
     * anything else is free. For example, a rented Media that is not VSDA and has no channel name
     * gives "VSD payante".
     */
    public String getVodSuffix() {
        String suffix;
        boolean isMedia = (this instanceof Media);
        if (isMedia && ((Media) this).isVsda()) {
            suffix = "VSD club";
        } else if (isMedia && !TextUtils.isEmpty(((Media) this).getChannelName())) {
            suffix = "VSD chaîne";
        } else if (getAccessInfo().getAccess() == AccessInfo.Access.RENTAL || (isMedia && ((Media) this).getRented())) {
            suffix = "VSD payante";
        } else {
            suffix = "VSD gratuite";
        }
        return suffix;
    }

    public String getAnalyticsContextCustomDimension() {
        if (analyticsContextCustomDimension == null) {
            return "";
        } else {
            return analyticsContextCustomDimension;
        }
    }

    public void setAnalyticsContextCustomDimension(String analyticsContextCustomDimension) {
        this.analyticsContextCustomDimension = analyticsContextCustomDimension;
    }

    public enum ObjectType {
        FILM,
        PROGRAM,
        EPISODE,
        SEASON,
        SERIE,
        CHANNEL,
        NETWORK,
        SPONSORSHIP,
        ACTIONIMAGE,
        BUNDLE,
        TRAILER,
        PERSON,
        LINEAR,
        LINEAR_PROGRAM,
        MEDIA,
        RECORDING,
        THEME;

        /**
         * Any unknown name maps to FILM. A null name makes valueOf throw NullPointerException
         * rather than IllegalArgumentException, so null is not caught here.
         */
        public static ObjectType toObjectType(String str) {
            try {
                return valueOf(str);
            } catch (IllegalArgumentException ex) {
                return FILM;
            }
        }

        @Override
        public String toString() {
            // Returns the exact constant name, which is what string comparisons against data
            // values rely on.
            return name();
        }
    }

}
