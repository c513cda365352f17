// Stands in for the player SDK's native engine (the media player behind com.obteria.media.ObteriaAndroidPlayerAPI), which has no library here.
package stubs.shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a stream without decoding it: prepareAsync reads the HLS playlist (its segment durations give the
 * duration, no end tag means live) and needs the session's licence; the position then runs with the device
 * clock while playing, and the end of a film is reported as completion. Events go out through the class's own
 * postEventFromNative, as the native player posts them.
 */
@Implements(className = "com.obteria.media.ObteriaAndroidPlayerAPI", isInAndroidSdk = false)
public class ShadowObteriaAndroidPlayerAPI {
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_PLAYBACK_STARTED = 201;

    @RealObject
    private Object real;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object weakThis;
    private String url;
    private volatile boolean preparing;
    private volatile boolean prepared;
    private boolean released;
    private boolean live;
    private boolean playing;
    private int duration;
    private int position;
    private long playingSince;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            post(MEDIA_PLAYBACK_COMPLETE, 0, 0);
        }
    };

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected static void setAppDataPath(String path) {
    }

    @Implementation
    protected void native_setup(Object weakThis, Object context) {
        this.weakThis = weakThis;
        ReflectionHelpers.setField(real, "mNativeContext", 1);
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers, String sourceTypeString, int sourceType,
                                 String drmServerUrl, String drmCustomData) {
        url = path;
        position = Math.max(sourceType, 0);
    }

    @Implementation
    protected void prepareAsync() {
        if (preparing || prepared || url == null) {
            return;
        }
        preparing = true;
        final String stream = url;
        new Thread(() -> readPlaylist(stream), "player-prepare").start();
    }

    private void readPlaylist(String stream) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(stream).openConnection();
            if (connection.getResponseCode() != 200) {
                post(MEDIA_ERROR, 1, connection.getResponseCode());
                return;
            }
            double seconds = 0;
            boolean ended = false;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                    } else if (line.startsWith("#EXT-X-ENDLIST")) {
                        ended = true;
                    }
                }
            }
            if (!ShadowNativeCore.isLicensed(stream)) {
                post(MEDIA_ERROR, 1, -1);
                return;
            }
            final boolean vod = ended;
            final int total = (int) (seconds * 1000);
            handler.post(() -> {
                live = !vod;
                duration = vod ? total : 0;
                position = Math.min(position, Math.max(duration, 0));
                prepared = true;
                preparing = false;
                post(MEDIA_PREPARED, 0, 0);
            });
        } catch (Exception e) {
            post(MEDIA_ERROR, 1, 0);
        }
    }

    @Implementation
    protected void _start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        post(MEDIA_PLAYBACK_STARTED, 0, 0);
    }

    @Implementation
    protected void _pause() {
        halt();
    }

    @Implementation
    protected void _stop() {
        halt();
    }

    @Implementation
    protected void _release() {
        halt();
        released = true;
        prepared = false;
    }

    @Implementation
    protected void _reset() {
        halt();
        prepared = false;
        url = null;
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        int now = position + (int) (SystemClock.uptimeMillis() - playingSince);
        return live ? now : Math.min(now, duration);
    }

    @Implementation
    protected int getDuration() {
        return duration;
    }

    @Implementation
    protected int isLive() {
        return live ? 1 : 0;
    }

    @Implementation
    protected void seekTo(int msec) {
        if (!prepared) {
            return;
        }
        position = live ? msec : Math.min(msec, duration);
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        post(MEDIA_SEEK_COMPLETE, 0, 0);
    }

    private void halt() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && !live) {
            handler.postDelayed(completion, duration - position);
        }
    }

    private void post(int what, int arg1, int arg2) {
        if (released) {
            return;
        }
        ReflectionHelpers.callStaticMethod(real.getClass(), "postEventFromNative", ClassParameter.from(Object.class, weakThis),
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    // Settings the stand-in has no use for.
    @Implementation
    protected void setConfigFile(String type, String path) {
    }

    @Implementation
    protected void setClosedCaption(boolean enable) {
    }

    @Implementation
    protected void setProperty(String key, int value) {
    }

    @Implementation
    protected void setAudioCapabilities(int[] capabilities, int codecNum) {
    }

    @Implementation
    protected void setBackgroundPlaybackMode(boolean mode) {
    }

    @Implementation
    protected void _setVideoSurface(Surface surface) {
    }

    @Implementation
    protected void _dettachVideoSurface() {
    }

    @Implementation
    protected void setHeadsetState(boolean on) {
    }

    @Implementation
    protected void addHTTPHeaders(Map<String, String> headers) {
    }

    @Implementation
    protected void clearHTTPHeaders() {
    }

    /**
     * Every media type reports zero tracks in this stub, whatever the stream holds; a real player
     * counts the tracks of the loaded stream.
     */
    @Implementation
    protected int getTrackCount(int type) {
        return 0;
    }

    @Implementation
    protected int getSelectedTrack(int type) {
        // The answer is always -1, meaning no track is selected, because this stub exposes no
        // tracks to choose from.
        return -1;
    }

    @Implementation
    protected Map<String, String> _getInfo() {
        // The stream information map is always empty here; a real player fills it from the stream
        // it has loaded.
        return new HashMap<>();
    }
}
