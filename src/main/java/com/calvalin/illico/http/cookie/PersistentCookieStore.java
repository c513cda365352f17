/*
 * Keeps HTTP cookies for the process in the platform's in-memory store and mirrors them as JSON in
 * private shared preferences. The single instance, built on the application context, loads the
 * saved list once, puts each live entry back into the memory store and rewrites the list. Every
 * add, remove and removeAll updates the mirror map and saves it again. Lookups only read the
 * memory store; the map just decides what gets written.
 */
package com.calvalin.illico.http.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.utils.GsonUtils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie store of the whole process. Matching is left to the platform's in-memory store; every
 * cookie, session cookies included, is also written to preferences with its expiry time, so the
 * session survives a restart. Expired cookies are dropped when loaded and when saved.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "cookie_store";
    private static final String COOKIES = "cookies";

    /**
     * Created lazily by getInstance under the class lock; it holds the application context, not
     * the caller's, so no activity is kept alive by it.
     */
    private static PersistentCookieStore sInstance;

    private final SharedPreferences mPrefs;
    private final CookieStore mStore = new CookieManager().getCookieStore();
    /**
     * Mirror of what is persisted, keyed by key(uri, cookie); insertion order is kept, so a cookie
     * that is replaced keeps its place in the saved JSON.
     */
    private final Map<String, StoredCookie> mStoredCookies = new LinkedHashMap<>();

    public static synchronized PersistentCookieStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PersistentCookieStore(context.getApplicationContext());
        }
        return sInstance;
    }

    private PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no saved string, Gson parses null to null and the loop is skipped.
        List<StoredCookie> storedCookies = GsonUtils.getGson().fromJson(mPrefs.getString(COOKIES, null),
                new TypeToken<List<StoredCookie>>(){}.getType());
        if (storedCookies != null) {
            for (StoredCookie storedCookie : storedCookies) {
                if (!storedCookie.hasExpired()) {
                    HttpCookie cookie = storedCookie.toHttpCookie();
                    // A cookie added without a uri was stored with a null uri and is added back
                    // the same way.
                    URI uri = storedCookie.uri == null ? null : URI.create(storedCookie.uri);
                    mStore.add(uri, cookie);
                    mStoredCookies.put(key(uri, cookie), storedCookie);
                }
            }
        }
        // Rewrites preferences at once, so entries that expired while the app was stopped leave
        // the stored JSON.
        save();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // A max-age of 0 means delete: the mirror entry goes so the cookie is not brought back on
        // the next load. Any other value, negative included, is kept and saved.
        if (cookie.getMaxAge() == 0) {
            mStoredCookies.remove(key(uri, cookie));
        } else {
            // The key ignores the value, so a cookie sent again with a new value or expiry
            // replaces the older entry.
            mStoredCookies.put(key(uri, cookie), new StoredCookie(uri, cookie));
        }
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // Removed from the mirror whether or not the memory store held it; the return value
        // reports only the memory store.
        mStoredCookies.remove(key(uri, cookie));
        save();
        return mStore.remove(uri, cookie);
    }

    /**
     * Also clears the cookies of the web views, so they lose the session too.
     */
    @Override
    public synchronized boolean removeAll() {
        mStoredCookies.clear();
        save();
        // Null means no callback is wanted for the result of the web view clear.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        return mStore.removeAll();
    }

    /**
     * Writes every live mirror entry, skipping expired ones without taking them out of the map;
     * apply updates the preferences in memory at once and writes to disk in the background.
     */
    private void save() {
        List<StoredCookie> storedCookies = new ArrayList<>();
        for (StoredCookie storedCookie : mStoredCookies.values()) {
            if (!storedCookie.hasExpired()) {
                storedCookies.add(storedCookie);
            }
        }
        mPrefs.edit().putString(COOKIES, GsonUtils.getGson().toJson(storedCookies)).apply();
    }

    /**
     * Identity of a cookie in the mirror: uri, lower-cased name, lower-cased domain (empty when
     * none) and path as given. For example name SID, no domain, path / and a null uri give
     * null|sid||/.
     */
    private static String key(URI uri, HttpCookie cookie) {
        String domain = cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase();
        return uri + "|" + cookie.getName().toLowerCase() + "|" + domain + "|" + cookie.getPath();
    }

    private static class StoredCookie {
        private String uri;
        private String name;
        private String value;
        private String domain;
        private String path;
        /**
         * Time in milliseconds after which the cookie is dropped, -1 for a session cookie.
         */
        private long expiry;
        private boolean secure;
        private boolean httpOnly;
        private int version;

        StoredCookie(URI uri, HttpCookie cookie) {
            this.uri = uri == null ? null : uri.toString();
            name = cookie.getName();
            value = cookie.getValue();
            domain = cookie.getDomain();
            path = cookie.getPath();
            // Max-age in seconds becomes an absolute time in ms: max-age 60 saved at time T gives
            // T + 60000. A negative max-age is a session cookie, stored as -1.
            expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
            secure = cookie.getSecure();
            httpOnly = cookie.isHttpOnly();
            version = cookie.getVersion();
        }

        boolean hasExpired() {
            // A session cookie (-1) never counts as expired here; any other is expired once the
            // stored time is reached.
            return expiry >= 0 && expiry <= System.currentTimeMillis();
        }

        HttpCookie toHttpCookie() {
            HttpCookie cookie = new HttpCookie(name, value);
            cookie.setDomain(domain);
            cookie.setPath(path);
            // Max-age is rebuilt from the time left: a cookie saved with 3600 s and loaded 1000 s
            // later comes back with 2600 s.
            cookie.setMaxAge(expiry < 0 ? -1 : (expiry - System.currentTimeMillis()) / 1000);
            cookie.setSecure(secure);
            cookie.setHttpOnly(httpOnly);
            cookie.setVersion(version);
            return cookie;
        }
    }
}
