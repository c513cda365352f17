/*
 * Gives typed access to the app's settings, which come from two sources: fixed values in the
 * bundled properties file, read through getProperty, and values kept in app preferences, read
 * through PreferencesHelper. The one loaded instance is reached through getInstance, which casts
 * whatever ConfigurationManager holds. Getters backed by preferences return whatever is stored,
 * and the numeric getters turn stored strings into milliseconds, with defaults when a value is
 * empty or not a number.
 */
package com.calvalin.illico;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calvalin.illico.configuration.Configuration;
import com.calvalin.illico.configuration.ConfigurationManager;
import com.calvalin.illico.utils.PreferencesHelper;

public final class IllicoConfiguration extends Configuration {

    /**
     * Context for every preference lookup except getSearchUrl, which takes its own context as an
     * argument.
     */
    private final Context mContext;

    public IllicoConfiguration(Context context) {
        mContext = context;
    }

    /**
     * Throws the manager's NullPointerException if initialization has not run; the cast expects
     * the manager to hold an IllicoConfiguration, which is what IllicoApplication sets up.
     */
    public static IllicoConfiguration getInstance() {
        return (IllicoConfiguration) ConfigurationManager.getInstance();
    }

    public String getVersion() {
        return getProperty("version");
    }

    /**
     * Resolves in priority order: the custom server path when the enable property is true and that
     * path is non-empty, then the "basePath" preference, then the "base.path" property.
     */
    public String getBasePath() {
        if (getEnableCustomServer() && !TextUtils.isEmpty(PreferencesHelper.getCustomServerBasePath(mContext))) {
            return PreferencesHelper.getCustomServerBasePath(mContext);
        }
        String basePath = PreferencesHelper.getPreference(mContext, "basePath");
        if (TextUtils.isEmpty(basePath)) {
            return getProperty("base.path");
        } else {
            return basePath;
        }
    }

    public String getEnpJsBridgeNameOut() {
        return getProperty("enp.javascript_bridge_out.name");
    }

    public String getEnpJsBridgeNameIn() {
        return getProperty("enp.javascript_bridge_in.name");
    }

    /**
     * This and the other image and path getters that read preferences return the stored value as
     * is, with no fallback to the properties file, unlike getBasePath.
     */
    public String getBaseImagePath() {
        return PreferencesHelper.getPreference(mContext, "baseImagePath");
    }

    public String getMenuImagePath() {
        return PreferencesHelper.getPreference(mContext, "menuImagePath");
    }

    public String getProvidersLogoPath() {
        return PreferencesHelper.getPreference(mContext, "providersLogoPath");
    }

    public String getCustomImagePath() {
        return PreferencesHelper.getPreference(mContext, "customImagePath");
    }

    public String getThumbsImagePath() {
        return PreferencesHelper.getPreference(mContext, "thumbsImagePath");
    }

    public String getLargeThumbsImagePath() {
        return PreferencesHelper.getPreference(mContext, "largeThumbsImagePath");
    }

    public String getPlayerImagePath() {
        return PreferencesHelper.getPreference(mContext, "playerImagePath");
    }

    public String getProfileChannelsPath() {
        return PreferencesHelper.getPreference(mContext, "profileChannelsPath");
    }

    public String getHdImagePrefix() {
        return PreferencesHelper.getPreference(mContext, "hdImagePrefix");
    }

    /**
     * URL getters like this one read fixed keys from the properties file; a key missing from the
     * file yields null.
     */
    public String getInitUrl() {
        return getProperty("init.url");
    }

    public String getTerminalsUrl() {
        return getProperty("terminals.url");
    }

    public String getTerminalGetStateUrl() {
        return getProperty("terminal.get_state");
    }

    public String getSuggestionUrl() {
        return getProperty("suggestion.url");
    }

    public String getAuthenticationUrl() {
        return getProperty("authenticate.url");
    }

    public String getMenuPath() {
        return PreferencesHelper.getPreference(mContext, "menuPath");
    }

    public String getProfileUrl() {
        return getProperty("profiles.url");
    }

    public String getCurrentProfileUrl() {
        return getProperty("currentprofile.url");
    }

    public String getTopBarPath() {
        return PreferencesHelper.getPreference(mContext, "topBarPath");
    }

    public String getChannelsUrl() {
        return getProperty("channels.url");
    }

    public String getFavoriteChannelsUrl() {
        return getProperty("favorite.channels.url");
    }

    public String getSearchUrl(Context context, String keywords) {
        String searchPage = PreferencesHelper.getPreference(context, "keySearchPageLinkUri");
        // Adds the encoded keywords as a query string: keywords "news tonight" with stored page P
        // give P?keywords=news%20tonight. Uri.encode also escapes characters such as & so that
        // they cannot split the query.
        return searchPage + "?keywords=" + Uri.encode(keywords);
    }

    public String getIllicoGaAccount() {
        return PreferencesHelper.getPreference(mContext, "illicoGAAccount");
    }

    public String getHelpPath() {
        return PreferencesHelper.getPreference(mContext, "helpPath");
    }

    public String getAppUpdateUrl() {
        return getProperty("app.update.url");
    }

    public String getRequestParameterEn() {
        return getProperty("requestparameter.en");
    }

    public String getRequestParameterFr() {
        return getProperty("requestparameter.fr");
    }

    public String getTerminalsRecordersUrl() {
        return getProperty("terminals.recorders.url");
    }


    public String getTerminalRenameUrl() {
        return getProperty("terminal.remote_control.rename");
    }

    public String getTerminalsSetDefaultTerminalUrl() {
        return getProperty("terminal.set_default");
    }

    /**
     * Boolean.valueOf is true only for "true" in any case, so a missing or misspelled property
     * turns the custom server off.
     */
    public boolean getEnableCustomServer() {
        return Boolean.valueOf(getProperty("enable.custom.base.path"));
    }

    public String getLogOutUrl() {
        return getProperty("logout.url");
    }

    public String getKeepAliveUrl() {
        return getProperty("keepalive.url");
    }

    public String getMediaFxsServer() {
        return (PreferencesHelper.getPreference(mContext, "mediaFxsServer"));
    }

    public String getSdMaxBitRate() {
        return (PreferencesHelper.getPreference(mContext, "sdMaxBitRate"));
    }

    public String getGcmSenderId() {
        return getProperty("gcm.senderId");
    }

    public String getTerminalEnableCcUrl() {
        return getProperty("enable.cc.url");
    }

    public String getTerminalDisableCcUrl() {
        return getProperty("disable.cc.url");
    }

    public String getTerminalPowerUrl() {
        return getProperty("remote.control.power");
    }

    public String getTerminalChannelUpUrl() {
        return getProperty("remote.control.channel.up");
    }

    public String getTerminalChannelDownUrl() {
        return getProperty("remote.control.channel.down");
    }

    public String getTerminalPlayPauseUrl() {
        return getProperty("remote.control.play.pause");
    }

    public String getTerminalSkipBackUrl() {
        return getProperty("remote.control.skip.back");
    }

    public String getTerminalSkipForwardUrl() {
        return getProperty("remote.control.skip.forward");
    }

    public String getTerminalRecordUrl() {
        return getProperty("remote.control.record");
    }

    public String getNowPlayingLinearPrograms() {
        return getProperty("now.playing.linear.programs");
    }

    public String getEpgGuidePath() {
        return PreferencesHelper.getPreference(mContext, "epgGuidePath");
    }

    public Long getGpsTimeoutInMillis() {
        // The stored value is in seconds, so "30" gives 30000. Returns null rather than zero when
        // the preference is empty or does not parse as a number.
        long timeout = 0;
        if (!TextUtils.isEmpty(PreferencesHelper.getPreference(mContext, "gpsTimeout"))) {
            try {
                timeout = Long.valueOf(PreferencesHelper.getPreference(mContext, "gpsTimeout")) * 1000;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
        return timeout;
    }

    public String getChromecastAppId() {
        String appId = PreferencesHelper.getPreference(mContext, "chromecastAppId");

        if (!TextUtils.isEmpty(appId)) {
            return appId;
        } else {
            return "CHROMECAST_APP_ID";
        }
    }

    /**
     * The stored value is in minutes, so "5" becomes 5 × 60 × 1000 = 300000 ms; an empty or
     * unparseable value gives 0.
     */
    public long getLiveInactivityTime() {
        if (!TextUtils.isEmpty(PreferencesHelper.getPreference(mContext, "liveInactivityTime"))) {
            try {
                return Long.valueOf(PreferencesHelper.getPreference(mContext, "liveInactivityTime")) * 60 * 1000;
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The stored value is in seconds, so "15" becomes 15000 ms; an empty or unparseable value
     * gives a 10000 ms default, unlike the other two timers, which give 0 or null.
     */
    public long getLiveInactivityPopupTime() {
        if (!TextUtils.isEmpty(PreferencesHelper.getPreference(mContext, "liveInactivityPopupTime"))) {
            try {
                return Long.valueOf(PreferencesHelper.getPreference(mContext, "liveInactivityPopupTime")) * 1000;
            } catch (Exception e) {
                return 10000;
            }
        } else {
            return 10000;
        }
    }

}
