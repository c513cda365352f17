/*
 * Holds a flat set of configuration values: base and image paths, menu ids, analytics values,
 * server URLs, timeouts and a search link. Plain getters return each stored value as is, including
 * null. The one derived value, getTimeDifferenceBetweenDeviceAndServer, compares the device clock
 * with the now string. HomePagePath groups the uri, id, title, template and parameters of a home
 * page entry.
 */
package com.calvalin.illico.data.business;

import com.calvalin.illico.utils.DateUtils;

import java.util.Date;

public class Init
{
    private HomePagePath  homePagePath;
    private String        analyticUiValue;
    private String        basePath;
    private String        menuPath;
    private String        menuImagePath;
    private String        pvrPath;
    /**
     * basePathSecure sits alongside basePath, and nothing here chooses between the two; that
     * choice is left to callers.
     */
    private String        basePathSecure;
    private String        customImagePath;
    private String        epgGuidePath;
    private String        hdImagePrefix;
    private String        helpPath;
    private String        homeMenuId;
    private String        baseImagePath;
    private String        illicoGAAccount;
    private String        illicoGAAccountID;
    private String        largeThumbsImagePath;
    private String        lightBackgroundImagePath;
    private String        mediaFxsServer;
    private String        menuRootId;
    private String        musicMenuId;
    private String        musicUri;
    /**
     * Holds the server time as a string. getTimeDifferenceBetweenDeviceAndServer parses it with
     * DateUtils.getDateInMillis, so its format must be one that method accepts.
     */
    private String        now;
    private String        playerImagePath;
    private String        profileChannelsPath;
    private String        profileThemesPath;
    private String        providersLogoPath;
    /**
     * Numeric-looking settings such as this one, gpsTimeout and the live inactivity times are held
     * as strings, so callers must parse them before doing arithmetic.
     */
    private String        sdMaxBitRate;
    private String        sessionCheckPath;
    private String        terminalProxyURL;
    private String        thumbsImagePath;
    private String        topBarMenuId;
    private String        topBarPath;
    private String        tutorialPath;
    private String        twitterSufix;
    private String        gpsTimeout;
    /**
     * The only field typed as a Link, which carries its own template, uri and parameters.
     */
    private Link          searchPageLink;
    private String        chromecastAppId;
    private String        liveInactivityTime;
    private String        liveInactivityPopupTime;

    public HomePagePath getHomePagePath()
    {
        return homePagePath;
    }

    public String getAnalyticUiValue()
    {
        return analyticUiValue;
    }

    public String getBasePath()
    {
        return basePath;
    }

    public String getMenuPath()
    {
        return menuPath;
    }

    public String getMenuImagePath()
    {
        return menuImagePath;
    }

    public String getPvrPath()
    {
        return pvrPath;
    }

    public String getBasePathSecure()
    {
        return basePathSecure;
    }

    public String getCustomImagePath()
    {
        return customImagePath;
    }

    public String getEpgGuidePath()
    {
        return epgGuidePath;
    }

    public String getHdImagePrefix()
    {
        return hdImagePrefix;
    }

    public String getHelpPath()
    {
        return helpPath;
    }

    public String getHomeMenuId()
    {
        return homeMenuId;
    }

    public String getBaseImagePath()
    {
        return baseImagePath;
    }

    public String getIllicoGAAccount()
    {
        return illicoGAAccount;
    }

    public String getIllicoGAAccountID()
    {
        return illicoGAAccountID;
    }

    public String getLargeThumbsImagePath()
    {
        return largeThumbsImagePath;
    }

    public String getLightBackgroundImagePath()
    {
        return lightBackgroundImagePath;
    }

    public String getMediaFxsServer()
    {
        return mediaFxsServer;
    }

    public String getMenuRootId()
    {
        return menuRootId;
    }

    public String getMusicMenuId()
    {
        return musicMenuId;
    }

    public String getMusicUri()
    {
        return musicUri;
    }

    /**
     * Returns the raw server string without parsing it; getTimeDifferenceBetweenDeviceAndServer is
     * where it gets parsed.
     */
    public String getNow()
    {
        return now;
    }

    public String getPlayerImagePath()
    {
        return playerImagePath;
    }

    public String getProfileChannelsPath()
    {
        return profileChannelsPath;
    }

    public String getProfileThemesPath()
    {
        return profileThemesPath;
    }

    public String getProvidersLogoPath()
    {
        return providersLogoPath;
    }

    public String getSdMaxBitRate()
    {
        return sdMaxBitRate;
    }

    public String getSessionCheckPath()
    {
        return sessionCheckPath;
    }

    public String getTerminalProxyURL()
    {
        return terminalProxyURL;
    }

    public String getThumbsImagePath()
    {
        return thumbsImagePath;
    }

    public String getTopBarMenuId()
    {
        return topBarMenuId;
    }

    public String getTopBarPath()
    {
        return topBarPath;
    }

    public String getTutorialPath()
    {
        return tutorialPath;
    }

    public String getTwitterSufix()
    {
        return twitterSufix;
    }

    public String getGpsTimeout()
    {
        return gpsTimeout;
    }

    public Link getSearchPageLink()
    {
        return searchPageLink;
    }

    public String getChromecastAppId()
    {
        return chromecastAppId;
    }

    public String getLiveInactivityTime()
    {
        return liveInactivityTime;
    }

    public String getLiveInactivityPopupTime()
    {
        return liveInactivityPopupTime;
    }

    /**
     * Subtracts the server time in now from the current device time, in milliseconds, so a
     * positive result means the device clock is ahead. For example, a device at 1,000,500 ms and a
     * now that parses to 1,000,000 ms gives 500. Because now is fixed while the device clock keeps
     * advancing, calling this 2 seconds later adds 2,000 to the result.
     */
    public long getTimeDifferenceBetweenDeviceAndServer()
    {
        return new Date().getTime() - DateUtils.getDateInMillis(now);
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing Init. Its fields are
     * public and are also exposed through getters.
     */
    public class HomePagePath
    {
        public String     uri;
        public String     id;
        public String     title;
        public String     template;
        /**
         * The same Parameters type that Link uses, holding the requiresLogin flag.
         */
        public Parameters parameters;

        public String getUri()
        {
            return uri;
        }

        public String getId()
        {
            return id;
        }

        public String getTitle()
        {
            return title;
        }

        public String getTemplate()
        {
            return template;
        }

        public Parameters getParameters()
        {
            return parameters;
        }
    }
}
