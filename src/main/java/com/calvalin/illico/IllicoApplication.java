/*
 * Sets up the process at launch: loads the app configuration, starts the analytics,
 * crash-reporting and Facebook SDKs, installs a process-wide cookie handler backed by a persistent
 * store, and sets the display orientation mode. It also exposes process-wide statics: the
 * application context, a root-detection flag that other code sets, a lazily built analytics
 * tracker and a language-dependent request parameter. The static getters that read
 * IllicoConfiguration rely on onCreate having already run initiateConfiguration.
 */
package com.calvalin.illico;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.dynatrace.android.callback.Callback;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obteria.media.ActiveCloakAgent;
import com.calvalin.illico.configuration.ConfigurationManager;
import com.calvalin.illico.configuration.IllicoConfigurationLoader;
import com.calvalin.illico.http.cookie.PersistentCookieStore;
import com.calvalin.illico.utils.AnalyticsTracker;
import com.calvalin.illico.utils.DisplayInfo;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

public class IllicoApplication extends MultiDexApplication {

    private static Context mApplicationContext;
    private static boolean mIsRootDetected = false;
    private static AnalyticsTracker mTracker;
    public static ActiveCloakAgent mActiveCloakAgent;
    public static boolean mIsPlayServicesAvailableAndUpToDate;

    /**
     * Builds one tracker on the first call and reuses it after that; synchronized so that two
     * concurrent first calls cannot create two trackers. It uses the GA account from preferences
     * when that is non-empty, and otherwise the tracker defined in R.xml.global_tracker. It needs
     * mApplicationContext, which onCreate assigns only after configuration and display setup.
     */
    public synchronized static AnalyticsTracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(mApplicationContext);
            Tracker rawTracker;
            if (!TextUtils.isEmpty(IllicoConfiguration.getInstance().getIllicoGaAccount())) {
                rawTracker = gaInstance.newTracker(IllicoConfiguration.getInstance().getIllicoGaAccount());
            } else {
                rawTracker = gaInstance.newTracker(R.xml.global_tracker);
            }
            mTracker = new AnalyticsTracker(rawTracker);
        }
        return mTracker;
    }

    public static String getDisplayLanguage() {
        return getRequestParameter(Locale.getDefault().getDisplayLanguage());
    }

    /**
     * Matches on the lowercased display name of the language: "English" contains "en" and selects
     * the English parameter, while "français" does not and falls back to the French one.
     */
    static String getRequestParameter(String language) {
        if (language.toLowerCase().contains("en")) {
            return IllicoConfiguration.getInstance().getRequestParameterEn();
        } else {
            return IllicoConfiguration.getInstance().getRequestParameterFr();
        }
    }

    public static Context getAppContext() {
        return IllicoApplication.mApplicationContext;
    }

    public static boolean isRootDetected() {
        return mIsRootDetected;
    }

    public static void setRootDetected(boolean isRootDetected) {
        IllicoApplication.mIsRootDetected = isRootDetected;
    }

    @Override
    public void onCreate() {
        Callback.onCreate(this);
        super.onCreate();
        // Must run before anything calls IllicoConfiguration.getInstance(), which throws until the
        // configuration has been loaded.
        initiateConfiguration();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Fabric.with(this, new Crashlytics());
        // Set up the Facebook App Events
        AppEventsLogger.activateApp(this);

        // Set as the default handler so that java.net URL connections keep cookies across
        // launches; only cookies from the server that set them are accepted.
        CookieHandler.setDefault(new CookieManager(PersistentCookieStore
                .getInstance(this), CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        initiateDisplayInfo();
        mApplicationContext = getApplicationContext();

        WebView.setWebContentsDebuggingEnabled(false);
    }

    private void initiateDisplayInfo() {
        // The is_tablet boolean resource chooses the mode: landscape on tablets, portrait
        // otherwise.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            DisplayInfo.init(getApplicationContext(), DisplayInfo.OrientationMode.LANDSCAPE);
        } else {
            DisplayInfo.init(getApplicationContext(), DisplayInfo.OrientationMode.PORTRAIT);
        }
    }

    private void initiateConfiguration() {
        IllicoConfigurationLoader illicoConfigurationLoader = new IllicoConfigurationLoader(getApplicationContext(), new IllicoConfiguration(getApplicationContext()));
        ConfigurationManager.Initializer managerInitializer = new ConfigurationManager.Initializer(illicoConfigurationLoader);
        managerInitializer.init();
    }
}
