// Stands in for the player SDK's native engine (the DRM core behind com.obteria.media.NativeCore), which has no library here.
package stubs.shadows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obteria.media.ActiveCloakEventType;
import com.obteria.media.ActiveCloakOutputRestrictions;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The core's answers come from its inputs: the version is the jar's own, the device id is derived from the
 * application's package and the device fingerprint, a session plays the URL it was opened on and is licensed
 * once a licence answer to its challenge comes back through processUrlResponse.
 */
@Implements(className = "com.obteria.media.NativeCore", isInAndroidSdk = false)
public class ShadowNativeCore {
    private static final Map<Integer, Long> properties = new HashMap<>();
    private static final Map<Long, String> sessions = new HashMap<>();
    private static final Set<String> licensedUrls = new HashSet<>();
    private static long nextHandle = 1;
    private static long pendingHandle;
    private static byte[] pendingChallenge;
    private static String fingerprint = "";

    /** True once a licence for the stream at url came back. */
    static synchronized boolean isLicensed(String url) {
        return licensedUrls.contains(url);
    }

    @Resetter
    public static synchronized void reset() {
        properties.clear();
        sessions.clear();
        licensedUrls.clear();
        pendingHandle = 0;
        pendingChallenge = null;
    }

    @Implementation
    protected String v() {
        String jarVersion = ReflectionHelpers.getStaticField(classOf("com.obteria.media.version"), "versionName");
        return "CWS:" + jarVersion;
    }

    /** initialize*: keeps the fingerprint; the listener hears AGENT_INITIALIZED once the caller has returned. */
    @Implementation
    protected void a(String homeDir, String deviceId, @ClassName("com.obteria.media.MediaEventListener") final Object listener,
                     @ClassName("com.obteria.media.RequestCallback") Object requestCallback, String apiVersion, Context context) {
        fingerprint = deviceId == null ? "" : deviceId;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> dispatch(listener, ActiveCloakEventType.AGENT_INITIALIZED.getValue()));
        }
    }

    /** setDeviceInfo: nothing to keep. */
    @Implementation
    protected void b(String key, String value, String category, boolean persistent) {
    }

    /** getDeviceId: stable for this application on this device. */
    @Implementation
    protected String t(@ClassName("com.obteria.media.ActiveCloakCommand") Object command,
                       @ClassName("com.obteria.media.PackageMarker") Object marker) throws Exception {
        String seed = RuntimeEnvironment.getApplication().getPackageName() + ":" + fingerprint;
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8));
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(String.format("%02x", digest[i]));
        }
        return id.toString();
    }

    @Implementation
    protected synchronized int w(int index) {
        Long value = properties.get(index);
        return value == null ? 0 : value.intValue();
    }

    @Implementation
    protected synchronized void q(int index, int value) {
        properties.put(index, (long) value);
    }

    @Implementation
    protected synchronized void qq(int index, long value) {
        properties.put(index, value);
    }

    @Implementation
    protected synchronized void b(int index, long handle) {
        properties.put(index, handle);
    }

    /**
     * openSession: a new handle for the stream. A protected stream (HLS, envelope, IIS, DASH: stream type 1)
     * needs a licence, requested through the callback with a challenge naming the session.
     */
    @Implementation
    protected Object a(String mediaUrl, @ClassName("com.obteria.media.RequestCallback") Object requestCallback, Object userData,
                       @ClassName("com.obteria.media.MediaEventListener") Object eventListener, Object userData2,
                       String resource, String host, int port, String formatCode) {
        long handle;
        synchronized (ShadowNativeCore.class) {
            handle = nextHandle++;
            sessions.put(handle, mediaUrl);
        }
        Long streamType = properties.get(17);
        if (requestCallback != null && streamType != null && streamType == 1) {
            byte[] challenge = ("CHALLENGE " + handle + " " + mediaUrl).getBytes(StandardCharsets.UTF_8);
            synchronized (ShadowNativeCore.class) {
                pendingHandle = handle;
                pendingChallenge = challenge;
            }
            ReflectionHelpers.callInstanceMethod(requestCallback, "callAndGetResult",
                    ClassParameter.from(long.class, handle), ClassParameter.from(Object.class, null),
                    ClassParameter.from(String.class, "Content-Type: application/octet-stream\r\n"),
                    ClassParameter.from(String.class, ""), ClassParameter.from(byte[].class, challenge),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        }
        return ReflectionHelpers.callConstructor(classOf("com.obteria.media.ContentSession"),
                ClassParameter.from(long.class, handle), ClassParameter.from(String.class, mediaUrl));
    }

    /**
     * processUrlResponse: a licence answers the pending challenge when it is "LIC1" + the challenge's SHA-256
     * digest + the challenge length; anything else (or null, a failed request) leaves the stream unlicensed.
     */
    @Implementation
    protected synchronized void u(long handle, byte[] bytes, int length, int size) throws Exception {
        byte[] challenge = pendingChallenge;
        if (challenge == null || bytes == null || bytes.length != 40
                || !new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("LIC1")) {
            return;
        }
        int n = ((bytes[36] & 0xff) << 24) | ((bytes[37] & 0xff) << 16) | ((bytes[38] & 0xff) << 8) | (bytes[39] & 0xff);
        String url = sessions.get(handle != 0 ? handle : pendingHandle);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(challenge);
        if (n == challenge.length && url != null && MessageDigest.isEqual(digest, Arrays.copyOfRange(bytes, 4, 36))) {
            licensedUrls.add(url);
        }
        pendingChallenge = null;
    }

    /** free: the session ends. */
    @Implementation
    protected synchronized void s(long handle) {
        sessions.remove(handle);
    }

    /** Track lists of a session: the stand-in decodes no tracks. */
    @Implementation
    protected List u(long handle) {
        return new ArrayList();
    }

    @Implementation
    protected List ap(long handle) {
        return new ArrayList();
    }

    /** Output restrictions: none. */
    @Implementation
    protected ActiveCloakOutputRestrictions o(long handle) {
        return new ActiveCloakOutputRestrictions();
    }

    private static void dispatch(Object listener, int eventType) {
        Class<?> dataClass = classOf("com.obteria.media.MediaEventData");
        Object data = ReflectionHelpers.callConstructor(dataClass, ClassParameter.from(long.class, 0L),
                ClassParameter.from(long.class, 0L), ClassParameter.from(long.class, 0L),
                ClassParameter.from(long.class, 0L), ClassParameter.from(String.class, null));
        ReflectionHelpers.callInstanceMethod(listener, "dispatchEvent", ClassParameter.from(long.class, 0L),
                ClassParameter.from(int.class, eventType), ClassParameter.from(classOf("com.obteria.media.EventContext"), null),
                ClassParameter.from(dataClass, data));
    }

    static Class<?> classOf(String name) {
        try {
            return Class.forName(name, true, ShadowNativeCore.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
