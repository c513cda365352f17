/*
 * Bridges Java callers to a native library. It picks and loads a library variant matched to the
 * CPU and Android release, copies bundled assets into the app's files directory, and exposes each
 * native entry point through a thin Java wrapper. Loading first runs in the static initializer
 * without a context, and setAssetContext can retry it with a real one. The initialize methods
 * store the application context before copyAssets runs, because copyAssets reads assets and the
 * files directory through it; only then do they hand the files-directory path and a build
 * fingerprint to the native initializer. The context is static and shared by all instances, while
 * the host and port from setServer belong to one instance and reach only openSession.
 */
package com.obteria.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.obteria.thirdparty.relinker.MissingLibraryException;
import com.obteria.thirdparty.relinker.ReLinker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class NativeCore {
    /**
     * Set true by the first candidate library that loads and never reset. setAssetContext relies
     * on it to avoid a second load.
     */
    static boolean loaded;
    /**
     * Static and shared by all instances. The initialize methods set it only while it is still
     * null, but every setAssetContext call that follows a successful load overwrites it.
     */
    private static Context appContext;
    /**
     * Asset subfolder whose listing decides which files copyAssets copies; jac_store.dat is read
     * from the asset root instead.
     */
    private static String assetDir;
    // Version file: 4-byte header followed by the 15-byte device fingerprint.
    private static byte[] header;
    /**
     * Written into the files directory after a complete copy, and compared on later calls to
     * decide whether the assets are outdated.
     */
    private static String versionFileName;
    /**
     * 4 header bytes plus 15 fingerprint bytes, so 19; a shorter version file counts as outdated
     * without being read.
     */
    private static int minFileSize;
    /**
     * Stored by setServer and passed only by openSession; if setServer was never called, the
     * defaults "" and 0 go to native code.
     */
    private String host = "";
    private int port = 0;

    static {
        // Runs once at class initialisation with no context. A failure only logs and leaves loaded
        // false, so setAssetContext can retry with a real context.
        loadNativeLibrary(null);
        // Assigned after the load attempt; loadNativeLibrary reads none of these values.
        assetDir = "data";
        header = new byte[]{2, 0, 0, 0};
        versionFileName = "ac_version.$$$";
        minFileSize = 19;
    }

    /**
     * Reads /proc/cpuinfo in full and gives every line a trailing newline. A missing file yields
     * the empty string, and a read error yields the text gathered so far.
     */
    private static String readCpuInfo() {
        String cpuInfo = "";
        try {
            if (new File("/proc/cpuinfo").exists()) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    cpuInfo = cpuInfo + line + "\n";
                }
                bufferedReader.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return cpuInfo;
    }

    private native void A();

    private native ContentSession a(String mediaUrl, RequestCallback requestCallback, Object userData, MediaEventListener eventListener, Object userData2, String resource, String host, int port, String formatCode) throws ActiveCloakException;

    /**
     * Maps the major and minor release numbers to a tag used in library names. Traced: "2.3.6"
     * gives fr, "3.2" gives hc, "4.0.4" gives is and "4.2.2" gives jb. "4.4.2" and "5.1" fall
     * through to kk, "6.0" gives the empty tag, and a release that does not start with a digit
     * parses to null and gives kk.
     */
    static String getAndroidTag() {
        int[] version = parseVersion(Build.VERSION.RELEASE.toLowerCase());
        String tag = "";
        if (version == null) {
            return "kk";
        }
        if (version[0] == 2) {
            tag = "fr";
        } else if (version[0] == 3) {
            tag = "hc";
        } else {
            if (version[0] == 4) {
                if (version[1] == 0) {
                    return "is";
                }
                if (1 <= version[1] && version[1] <= 3) {
                    return "jb";
                }
            } else if (version[0] != 5) {
                // Majors other than 2 to 5, such as 1 or 6, get the empty tag.
                return tag;
            }
            // Reached for 4.x with a minor of 4 or more, and for every 5.x release.
            tag = "kk";
        }
        return tag;
    }

    /**
     * Looks for "key<TAB>: " and, failing that, "key: ", each just after a newline, and returns
     * the rest of that line. It returns null when either argument is null or neither form occurs.
     * For the line "Features\t: swp half neon" and the key Features, the value is "swp half neon".
     */
    private static String findCpuInfoValue(String cpuInfo, String key) {
        if (!(cpuInfo == null || key == null)) {
            String pattern = "\n" + key + "\t: ";
            int keyIndex = cpuInfo.indexOf(pattern);
            if (keyIndex < 0) {
                pattern = "\n" + key + ": ";
                keyIndex = cpuInfo.indexOf(pattern);
                if (keyIndex < 0) {
                    return null;
                }
            }
            int valueStart = keyIndex + pattern.length();
            // readCpuInfo ends every line with a newline, so any line it produced has the closing
            // newline this search needs.
            return cpuInfo.substring(valueStart, cpuInfo.indexOf("\n", valueStart));
        }
        return null;
    }

    /**
     * Tries candidate names in order and stops at the first one ReLinker loads, setting loaded. A
     * link error or a missing-library error only moves on to the next name. For a neon-capable
     * armv7 CPU on a 4.2 release at API 16 or later, with base version V, the order is:
     * cws_ps_jb_armv7_V, cws_ps_jb_armv6_V, cws_ps_jb_armv5_V, cws_ps_4_1_V, cws_ps_V, then
     * cws_jb_armv7_V, cws_jb_armv6_V, cws_jb_armv5_V, cws_4_1_V and cws_V.
     */
    static void loadNativeLibrary(Context context) {
        String[] cpuAbis = getCpuAbis();
        List candidates = new ArrayList();
        int dashIndex = version.versionName.indexOf('-');
        // Keeps only the text before the first dash, so "X-Y" yields "X"; a name with no dash is
        // used whole.
        String baseVersion = dashIndex == -1 ? version.versionName : version.versionName.substring(0, dashIndex);
        // Candidate library names, most specific first.
        if (cpuAbis != null && cpuAbis.length > 0) {
            for (String abi : cpuAbis) {
                // x86 entries are skipped, so a device whose only ABI is x86 gets no ABI-specific
                // names and depends on the generic ones that follow.
                if (!abi.contains("x86")) {
                    String libraryName = "cws_ps_" + getAndroidTag() + "_" + abi + "_" + baseVersion;
                    Log.d("ACMP_PlayerActivity", "adding " + libraryName);
                    candidates.add(libraryName);
                }
            }
        }
        // Release-level fallback: API levels below Jelly Bean get the 4_0_3 name, and all others
        // get 4_1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            candidates.add("cws_ps_4_0_3_" + baseVersion);
        } else {
            candidates.add("cws_ps_4_1_" + baseVersion);
        }
        candidates.add("cws_ps_" + baseVersion);
        if (cpuAbis != null && cpuAbis.length > 0) {
            for (String abi : cpuAbis) {
                if (!abi.contains("x86")) {
                    String libraryName = "cws_" + getAndroidTag() + "_" + abi + "_" + baseVersion;
                    Log.d("ACMP_PlayerActivity", "adding " + libraryName);
                    candidates.add(libraryName);
                }
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            candidates.add("cws_4_0_3_" + baseVersion);
        } else {
            candidates.add("cws_4_1_" + baseVersion);
        }
        candidates.add("cws_" + baseVersion);
        // The first name that loads wins; the less specific names after it are never tried.
        for (String libraryName : (List<String>) candidates) {
            try {
                Log.d("ACMP_PlayerActivity", "to load " + libraryName + "\n");
                // The context passed here is null when this runs from the static initializer.
                ReLinker.log(new ReLinkerLogger()).loadLibrary(context, libraryName);
                loaded = true;
                break;
            } catch (UnsatisfiedLinkError e) {
            } catch (MissingLibraryException e) {
            }
        }
        if (!loaded) {
            Log.e("ACMP", "do not find the JNI library\n");
        }
    }

    private native void a(String mediaUrl, RequestCallback requestCallback, Object userData, MediaEventListener eventListener, Object userData2, String apiVersion) throws ActiveCloakException;

    private native void a(String homeDir, String deviceId, MediaEventListener eventListener, RequestCallback requestCallback, String apiVersion, Context context) throws ActiveCloakException;

    /**
     * Splits the leading run of dotted numbers in a version string into ints. "4.4.2" gives
     * {4,4,2}. In "2.3.6_r1" each non-digit, non-dot character becomes '#', so only "2.3.6" before
     * the first '#' is split, giving {2,3,6}. A string that does not start with a digit returns
     * null, and null input throws IllegalArgumentException.
     */
    static int[] parseVersion(String versionString) {
        int[] parts = null;
        if (versionString == null) {
            throw new IllegalArgumentException("Version can not be null");
        } else if (versionString.matches("[0-9]+(\\.[0-9]+)*(.)*")) {
            versionString = versionString.replaceAll("[^0-9.]", "#");
            String[] split = versionString.split("#")[0].split("\\.");
            parts = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                parts[i] = Integer.parseInt(split[i]);
            }
        }
        return parts;
    }

    private native int ac(String name) throws ActiveCloakException;

    private native void ad(MediaEventListener listener, Object userData) throws ActiveCloakException;

    private native ActiveCloakContentLicenseRights ae(String name, int index) throws ActiveCloakException;

    private native void af() throws ActiveCloakException;

    private native void an(long handle, String name) throws ActiveCloakException;

    private native String ao(long handle) throws ActiveCloakException;

    private native List ap(long handle) throws ActiveCloakException;

    private native List b(long first, long second) throws ActiveCloakException;

    private native void b(int index, long handle);

    private native void b(String name, long first, long second, int flag) throws ActiveCloakException;

    private native void b(String mediaUrl, RequestCallback requestCallback, Object userData, MediaEventListener eventListener, Object userData2, String apiVersion) throws ActiveCloakException;

    private native void b(String name, String type, String details, long timestamp, List items, List attrs, ArrayList positions, ArrayList lengths) throws ActiveCloakException;

    private native void b(String key, String value, String category, boolean persistent);

    private native void c(long handle) throws ActiveCloakException;

    private native void c(long handle, String key) throws ActiveCloakException;

    private native void c(String mediaUrl, RequestCallback requestCallback, Object userData, MediaEventListener eventListener, Object userData2, String apiVersion) throws ActiveCloakException;

    /**
     * Brings the files directory in line with the bundled assets, using the version file to decide
     * whether a full copy is needed, and requires appContext to be set. The assets count as
     * outdated when the version file is missing, is shorter than 19 bytes, or holds another header
     * or fingerprint. In that case every asset is copied and devicestore.hds is deleted. Otherwise
     * only missing files and the always-refreshed names are copied.
     */
    static void copyAssets(int pathType) throws IOException {
        AssetManager assets = appContext.getAssets();
        List assetNames = new ArrayList(Arrays.asList(assets.list(assetDir)));
        File dir = appContext.getFilesDir();
        // The fingerprint is 15 characters ("IR" plus 13 digits), and ISO-8859-1 turns each one
        // into a single byte, giving exactly the 15 bytes compared below.
        byte[] fingerprint = getDeviceFingerprint().getBytes("ISO-8859-1");
        File versionFile = new File(dir, versionFileName);
        boolean outdated = true;
        if (versionFile.exists() && versionFile.length() >= minFileSize) {
            FileInputStream fileInputStream = new FileInputStream(versionFile);
            byte[] headerToCompare = new byte[header.length];
            byte[] bytesToCompare = new byte[15];
            fileInputStream.read(headerToCompare);
            fileInputStream.read(bytesToCompare);
            // Both parts must match, so a different header or a device whose build-property
            // lengths give other digits forces a full refresh.
            if (Arrays.equals(headerToCompare, header) && Arrays.equals(bytesToCompare, fingerprint)) {
                outdated = false;
            }
            fileInputStream.close();
        }
        if (outdated) {
            // The version file is written only after every asset has been copied. If copying
            // fails, the next call still counts as outdated and rewrites every file.
            File deviceStore = new File(dir, "devicestore.hds");
            if (deviceStore.exists()) {
                deviceStore.delete();
            }
        }
        // Added after the listing so the optional root-level file is tried on every call; it is
        // skipped without error when the asset is absent.
        assetNames.add("jac_store.dat");
        for (String assetName : (List<String>) assetNames) {
            File target = new File(dir, assetName);
            // Existing files are kept when up to date, except these which are always refreshed.
            if (!outdated && target.exists() && !assetName.contains("acv") && !assetName.contains("jac_store") && !assetName.contains("irss3.dat")) {
                continue;
            }
            InputStream input;
            if (assetName.contains("jac_store")) {
                // Optional asset stored outside the data directory.
                try {
                    input = assets.open(assetName);
                } catch (IOException e) {
                    continue;
                }
            } else {
                input = assets.open(assetDir + "/" + assetName);
            }
            // Copies in 1024-byte chunks until read returns 0 or -1. The target is truncated
            // first, because FileOutputStream opens without append.
            byte[] buffer = new byte[1024];
            // The nested finally blocks close the output and then the input, even when a write
            // throws.
            try {
                FileOutputStream output = new FileOutputStream(target);
                try {
                    int read;
                    do {
                        read = input.read(buffer, 0, 1024);
                        if (read > 0) {
                            output.write(buffer, 0, read);
                        }
                    } while (read > 0);
                    output.flush();
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        }
        // Writes exactly 19 bytes, header then fingerprint, in the layout the check above reads
        // back.
        if (outdated) {
            FileOutputStream versionOutput = new FileOutputStream(versionFile);
            versionOutput.write(header);
            versionOutput.write(fingerprint);
            versionOutput.flush();
            versionOutput.close();
        }
    }

    private native void d(String mediaUrl, RequestCallback requestCallback, Object userData, MediaEventListener eventListener, Object userData2, String apiVersion) throws ActiveCloakException;

    /**
     * Returns 0 on success and -1 when copyAssets throws an IOException; exceptions of any other
     * type still propagate.
     */
    static int copyAssetsSafely(int pathType) {
        try {
            copyAssets(pathType);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private native void e() throws ActiveCloakException;

    private native String f() throws ActiveCloakException;

    private native int g(long handle) throws ActiveCloakException;

    /**
     * Builds the ABI list for library names, most capable first, from /proc/cpuinfo and Build. x86
     * is chosen only when vendor_id is present and equals the literal tested, and either Build ABI
     * is x86. Otherwise the first character of "CPU architecture" decides: 7 or 8 with "neon" in
     * Features gives armv7, armv6, armv5; 7 or 8 without neon, or 6, gives armv6, armv5; and 5
     * gives armv5. Any other value, or no architecture line, returns null.
     */
    static String[] getCpuAbis() {
        String[] abis = null;
        String cpuInfo = readCpuInfo();
        String architecture = findCpuInfoValue(cpuInfo, "CPU architecture");
        String features = findCpuInfoValue(cpuInfo, "Features");
        String vendorId = findCpuInfoValue(cpuInfo, "vendor_id");
        String cpuAbi = Build.CPU_ABI;
        String cpuAbi2 = Build.CPU_ABI2;
        boolean isIntel = false;
        if (vendorId != null && (cpuAbi.equals("x86") || cpuAbi2.equals("x86")) && vendorId.equals("GenuineIntel")) {
            abis = new String[]{"x86"};
            isIntel = true;
        }
        if (!isIntel && architecture != null) {
            if (architecture.startsWith("7") || architecture.startsWith("8")) {
                if (features == null || !features.contains("neon")) {
                    abis = new String[]{"armv6", "armv5"};
                } else {
                    abis = new String[]{"armv7", "armv6", "armv5"};
                }
            } else if (architecture.startsWith("6")) {
                abis = new String[]{"armv6", "armv5"};
            } else if (architecture.startsWith("5")) {
                abis = new String[]{"armv5"};
            }
        }
        return abis;
    }

    private native void h();

    private native long i(long handle) throws ActiveCloakException;

    // "IR" followed by the last digit of the length of each build property.
    static String getDeviceFingerprint() {
        // Always 15 characters. A 6-letter BRAND contributes 6 and a 12-letter MODEL contributes
        // 2. If DISPLAY grows from 9 to 10 characters, its digit changes from 9 to 0 and
        // copyAssets then treats the assets as outdated.
        return "IR" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
    }

    private native String i(String name, int index) throws ActiveCloakException;

    private native void i(int mode) throws ActiveCloakException;

    private native String j(int index) throws ActiveCloakException;

    private native void j() throws ActiveCloakException;

    private native void j(String name, int value) throws ActiveCloakException;

    private native long k(long handle) throws ActiveCloakException;

    /**
     * Returns the context stored last: the application context from an initialize call, or the
     * context given to setAssetContext.
     */
    protected static Context getContext() {
        return appContext;
    }

    private native ActiveCloakSKEHeaderInfo k(String name, int index) throws ActiveCloakException;

    private native void k(int index) throws ActiveCloakException;

    private native String l(String name, int index) throws ActiveCloakException;

    private native void l() throws ActiveCloakException;

    private native boolean l(int index) throws ActiveCloakException;

    private native String m(String name, int index) throws ActiveCloakException;

    private native void m(long handle, Object userData, String url, String headers, byte[] bytes, int length, int size) throws ActiveCloakException;

    private native ActiveCloakContentHeaderInfo n(String name, int index) throws ActiveCloakException;

    private native void n(String name) throws ActiveCloakException;

    private native boolean n(long handle) throws ActiveCloakException;

    private native ActiveCloakOutputRestrictions o(long handle) throws ActiveCloakException;

    private native void o(String key) throws ActiveCloakException;

    private native int p(String name) throws ActiveCloakException;

    private native void p(boolean enabled) throws ActiveCloakException;

    private native ActiveCloakEntitlementInfo q(String name) throws ActiveCloakException;

    private native void q(int index, int value) throws ActiveCloakException;

    private native void qq(int index, long handle) throws ActiveCloakException;

    private native ActiveCloakEntitlementInfo r(String name) throws ActiveCloakException;

    private native void r(String userId, String appId, String key, RequestCallback requestCallback, Object userData, MediaEventListener eventListener, Object userData2, String formatCode) throws ActiveCloakException;

    private native ActiveCloakEntitlementInfo s(String name) throws ActiveCloakException;

    private native void s(long handle);

    private native int t(String name) throws ActiveCloakException;

    private native String t(long handle) throws ActiveCloakException;

    private native String t(ActiveCloakCommand command, PackageMarker marker) throws ActiveCloakException;

    private native int u(String name) throws ActiveCloakException;

    private native List u(long handle) throws ActiveCloakException;

    private native void u(long handle, byte[] bytes, int length, int size) throws ActiveCloakException;

    private native long v(String name) throws ActiveCloakException;

    private native String v() throws ActiveCloakException;

    private native String[] v(long handle) throws ActiveCloakException;

    private native int w(int index) throws ActiveCloakException;

    private native ActiveCloakContentMetadata w(String name) throws ActiveCloakException;

    private native long ww(int index) throws ActiveCloakException;

    private native String x() throws ActiveCloakException;

    private native String y() throws ActiveCloakException;

    private native void y(byte[] bytes, int length, int size) throws ActiveCloakException;

    private native void z() throws ActiveCloakException;

    /**
     * Passes the host and port last stored by setServer on this instance, with null in both
     * user-data slots.
     */
    ContentSession openSession(String mediaUrl, RequestCallback done, MediaEventListener success, String resource, String formatCode) throws ActiveCloakException {
        return a(mediaUrl, done, null, success, null, resource, host, port, formatCode);
    }

    String getDeviceId(ActiveCloakCommand cmd, PackageMarker marker) throws ActiveCloakException {
        return t(cmd, marker);
    }

    List getRenderables(long first, long second) throws ActiveCloakException {
        return b(first, second);
    }

    public void closeBookmarkStore(int mode) throws ActiveCloakException {
        i(mode);
    }

    void setRange(int index, int value) throws ActiveCloakException {
        q(index, value);
    }

    void setHandle(int index, long handle) throws ActiveCloakException {
        qq(index, handle);
    }

    void release(long handle) throws ActiveCloakException {
        c(handle);
    }

    void setName(long handle, String name) throws ActiveCloakException {
        an(handle, name);
    }

    void sendUrlRequest(long handle, String url, String headers, byte[] bytes) throws ActiveCloakException {
        // Passes the array length as both length arguments; a null array throws
        // NullPointerException here, before native code runs.
        m(handle, null, url, headers, bytes, bytes.length, bytes.length);
    }

    /**
     * Null bytes are passed through with both lengths 0, unlike sendUrlRequest.
     */
    void processUrlResponse(long handle, byte[] bytes) throws ActiveCloakException {
        u(handle, bytes, (bytes == null) ? 0 : bytes.length, (bytes == null) ? 0 : bytes.length);
    }

    /**
     * The application context is stored only when none is set yet, so a context given earlier to
     * setAssetContext is kept. Assets are then copied into its files directory before the native
     * initializer receives that directory's absolute path and the build fingerprint. An
     * IOException from copying ends the call before the native step.
     */
    void initializeWithEvents(Context context, MediaEventListener callback) throws ActiveCloakException, IOException {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        copyAssets(0);
        String deviceId = getDeviceFingerprint();
        // The stored context also goes to native code as the last argument, with the given
        // listener and with the callback and API version null.
        a(appContext.getFilesDir().getAbsolutePath(), deviceId, callback, null, null, appContext);
    }

    /**
     * Same sequence as initializeWithEvents, with a request callback and API version in place of
     * the event listener.
     */
    void initializeWithTelemetry(Context context, RequestCallback requestCallback, String apiVersion) throws ActiveCloakException, IOException {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        copyAssets(0);
        String deviceId = getDeviceFingerprint();
        a(appContext.getFilesDir().getAbsolutePath(), deviceId, null, requestCallback, apiVersion, appContext);
    }

    void setEventListener(MediaEventListener callback) throws ActiveCloakException {
        ad(callback, null);
    }

    /**
     * Only stores the values, without checking them; they take effect on the next openSession call
     * from this instance.
     */
    public void setServer(String host, int port) throws ActiveCloakException, IOException {
        this.host = host;
        this.port = port;
    }

    public void setBookmark(String name, long first, long second, int flag) throws ActiveCloakException {
        b(name, first, second, flag);
    }

    public void acquire(String mediaUrl, RequestCallback requestCallback, MediaEventListener eventListener, String apiVersion) throws ActiveCloakException {
        // Uses the native d overload with null in both user-data slots.
        d(mediaUrl, requestCallback, null, eventListener, null, apiVersion);
    }

    void registerContent(String name, String type, String details, long timestamp, List items, List attrs, ArrayList positions, ArrayList lengths) throws ActiveCloakException {
        b(name, type, details, timestamp, items, attrs, positions, lengths);
    }

    public void requestLicense(String userId, String appId, String key, RequestCallback done, MediaEventListener success, String formatCode) throws ActiveCloakException {
        // Keeps the caller's argument order and inserts null in both user-data positions.
        r(userId, appId, key, done, null, success, null, formatCode);
    }

    void setDeviceInfo(String key, String value, String category, boolean persistent) {
        b(key, value, category, persistent);
    }

    void reportPerformance(boolean flag) throws ActiveCloakException {
        p(flag);
    }

    /**
     * Same null handling as processUrlResponse.
     */
    void provision(byte[] bytes) throws ActiveCloakException {
        y(bytes, (bytes != null) ? bytes.length : 0, (bytes != null) ? bytes.length : 0);
    }

    public String getProvisioningData() throws ActiveCloakException {
        return x();
    }

    public String getAllBookmarks(int index) throws ActiveCloakException {
        return j(index);
    }

    public String getBookmark(String name, int index) throws ActiveCloakException {
        return i(name, index);
    }

    void free(long handle) {
        s(handle);
    }

    void setKey(long handle, String key) throws ActiveCloakException {
        c(handle, key);
    }

    /**
     * Retries loading with the supplied context only while no earlier attempt has succeeded, and
     * throws UnsatisfiedLinkError if loading still fails. The context is stored, replacing any
     * earlier one, only after a successful load.
     */
    void setAssetContext(Context context) {
        if (!loaded) {
            try {
                loadNativeLibrary(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!loaded) {
            throw new UnsatisfiedLinkError();
        }
        appContext = context;
    }

    public void addHttpHeaders(String name) throws ActiveCloakException {
        n(name);
    }

    public void process(String mediaUrl, RequestCallback done, MediaEventListener success, String resource) throws ActiveCloakException {
        a(mediaUrl, done, null, success, null, resource);
    }

    public String getSessionInfo() throws ActiveCloakException {
        return y();
    }

    public void deleteAllBookmarks(int index) throws ActiveCloakException {
        k(index);
    }

    void storeHandle(int index, long handle) {
        b(index, handle);
    }

    /**
     * Same sequence as initializeWithEvents, with no listener, callback or API version.
     */
    void initialize(Context context) throws ActiveCloakException, IOException {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        copyAssets(0);
        String deviceId = getDeviceFingerprint();
        a(appContext.getFilesDir().getAbsolutePath(), deviceId, null, null, null, appContext);
    }

    public void setSessionInfo(String key) throws ActiveCloakException {
        o(key);
    }

    public void deleteBookmark(String name, int value) throws ActiveCloakException {
        j(name, value);
    }

    public void fetch(String mediaUrl, RequestCallback done, MediaEventListener success, String resource) throws ActiveCloakException {
        b(mediaUrl, done, null, success, null, resource);
    }

    int getCount(long handle) throws ActiveCloakException {
        return g(handle);
    }

    public int openBookmarkStore(String name) throws ActiveCloakException {
        return p(name);
    }

    public ActiveCloakSKEHeaderInfo getHeader(String name, int index) throws ActiveCloakException {
        return k(name, index);
    }

    public void deleteLicenseStore() throws ActiveCloakException {
        z();
    }

    public void submitRequest(String mediaUrl, RequestCallback done, MediaEventListener success, String resource) throws ActiveCloakException {
        c(mediaUrl, done, null, success, null, resource);
    }

    long getHandle(long handle) throws ActiveCloakException {
        return i(handle);
    }

    public ActiveCloakEntitlementInfo getEntitlement(String name) throws ActiveCloakException {
        return q(name);
    }

    public String getStringFor(String name, int index) throws ActiveCloakException {
        return l(name, index);
    }

    long getLong(long handle) throws ActiveCloakException {
        return k(handle);
    }

    public ActiveCloakEntitlementInfo findEntitlement(String name) throws ActiveCloakException {
        return r(name);
    }

    String readString(String name, int pos) throws ActiveCloakException {
        return m(name, pos);
    }

    boolean isFeatureEnabled(int index) throws ActiveCloakException {
        return l(index);
    }

    int getIntValue(int index) throws ActiveCloakException {
        return w(index);
    }

    ActiveCloakContentHeaderInfo getContentHeader(String name, int index) throws ActiveCloakException {
        return n(name, index);
    }

    public ActiveCloakEntitlementInfo lookupEntitlement(String name) throws ActiveCloakException {
        // Identical to findEntitlement, since both call r.
        return r(name);
    }

    long getLongAt(int index) throws ActiveCloakException {
        return ww(index);
    }

    ActiveCloakContentLicenseRights getLicenseRights(String name, int index) throws ActiveCloakException {
        return ae(name, index);
    }

    public ActiveCloakEntitlementInfo fetchEntitlement(String name) throws ActiveCloakException {
        return s(name);
    }

    boolean hasHandle(long handle) throws ActiveCloakException {
        return n(handle);
    }

    int getIndex(String name) throws ActiveCloakException {
        return ac(name);
    }

    int getCode(String name) throws ActiveCloakException {
        return t(name);
    }

    ActiveCloakOutputRestrictions getRestrictions(long handle) throws ActiveCloakException {
        return o(handle);
    }

    int getIntFor(String name) throws ActiveCloakException {
        return u(name);
    }

    long getHandleFor(String name) throws ActiveCloakException {
        return v(name);
    }

    String getDescription(long handle) throws ActiveCloakException {
        return ao(handle);
    }

    ActiveCloakContentMetadata getMetadata(String name) throws ActiveCloakException {
        return w(name);
    }

    List getItems(long handle) throws ActiveCloakException {
        return ap(handle);
    }

    void flush() throws ActiveCloakException {
        e();
    }

    String getHttpHeaders() throws ActiveCloakException {
        return f();
    }

    void clearState() {
        h();
    }

    String getNameOf(long handle) throws ActiveCloakException {
        return t(handle);
    }

    void stop() {
        A();
    }

    List getListOf(long handle) throws ActiveCloakException {
        return u(handle);
    }

    void clearHttpHeaders() throws ActiveCloakException {
        j();
    }

    void deleteAllEntitlements() throws ActiveCloakException {
        l();
    }

    String[] getNames(long handle) throws ActiveCloakException {
        return v(handle);
    }

    String getVersion() throws ActiveCloakException {
        return v();
    }

    /**
     * Equivalent to isFeatureEnabled(0).
     */
    boolean isProvisioned() throws ActiveCloakException {
        return l(0);
    }

    void checkDeviceIntegrity() throws ActiveCloakException {
        af();
    }
}
