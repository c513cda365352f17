/*
 * Decides whether playback must be blocked because a secondary display is attached whose type or
 * security cannot meet the player's output restrictions. checkOplDisplayManager builds the
 * instance stored in INSTANCE and resolves the display service by reflection.
 * registerDisplayListener then hooks display add and remove events and seeds the tracked set with
 * presentation displays. Every decision goes through performOplCheck, which checks the restriction
 * levels, then the display's secure flag, then rules for each display type. Results reach the
 * player as events, de-duplicated through the static lastEventType, and checkOplRestriction lets
 * callers poll the tracked displays on demand.
 */
package com.obteria.media;

import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * check the display output restrictions and match with rules
 */
public class OplDisplayManager {

    /**
     * Values returned by checkOplDisplayManager and registerDisplayListener through oplStatus;
     * FAILED marks that the display service or listener could not be set up.
     */
    static public final int OPL_ENABLED = 1;
    static public final int OPL_FAILED = 2;
    static public final int OPL_DISABLED = 0;
    /**
     * Bit tested against the value of Display.getFlags() by checkDisplaySecureViewFlag; a display
     * without it is treated as unable to carry protected output.
     */
    static public final int SECURE_MASK = 1 << 1;
    static public final int PRES_MASK = 1 << 3;

    /**
     * Static, so it is shared by every instance and overwritten by each checkOplDisplayManager
     * call and by failures in initDisplayManager or registerDisplayListener.
     */
    private static int oplStatus = OPL_DISABLED;

    /**
     * Compared against the integer returned by Display.getType() in performOplCheck's switch;
     * UNKNOWN and any value not listed fall to the HDMI rules.
     */
    private static final int DISPLAY_TYPE_UNKNOWN = 0;
    private static final int DISPLAY_TYPE_BUILT_IN = 1;
    private static final int DISPLAY_TYPE_HDMI = 2;
    private static final int DISPLAY_TYPE_WIFI = 3;
    private static final int DISPLAY_TYPE_OVERLAY = 4;
    private static final int DISPLAY_TYPE_VIRTUAL = 5;

    /**
     * Results of the map*Level helpers; only STATE_DISABLED makes a rule block a display, so a
     * STATE_FAILED value such as compressed audio 150 still lets it pass.
     */
    private static final int STATE_DISABLED = 0;
    private static final int STATE_ENABLED = 1;
    private static final int STATE_FAILED = 2;

    private static final int API_LEVEL_JELLY_BEAN_MR1 = 17;
    /**
     * Set once by the static initializer; when false, checkOplDisplayManager skips the display
     * service entirely and reports OPL_DISABLED.
     */
    private static boolean apiSupported = false;

    /**
     * Public and replaced on each checkOplDisplayManager call, so getInstance returns the most
     * recent instance, or null before the first call.
     */
    public static OplDisplayManager INSTANCE = null;

    static {
        try {
            // Make sure that our mediaplayer is API compliant.
            if (Build.VERSION.SDK_INT >= API_LEVEL_JELLY_BEAN_MR1) {
                // DisplayManager and its listener interface exist from API 17, so below that no
                // lookup or listener is attempted.
                apiSupported = true;
            }
        } catch (Exception e) {
            Log.d("ACMP_OPL ::", "Failed to find the Android API version \n");
        }
    }

    final private static String DISPLAY_SERVICE = "display";
    final private static String PRESENTATION_CATEGORY = "android.hardware.display.category.PRESENTATION";

    /**
     * Non-null only between a successful registerDisplayListener and unregisterDisplayListener;
     * the latter uses it to tell whether anything is registered.
     */
    private DeviceDisplayListener deviceListener = null;
    private ActiveCloakMediaPlayer mediaPlayer = null;
    private ActiveCloakAgent mAgent = null;

    /**
     * Both are filled by initDisplayManager; each reflective path here checks them first, so a
     * failed lookup leaves display tracking inactive instead of throwing.
     */
    protected Class displayManagerClass = null;
    protected Object displayManagerInstance = null;
    /**
     * Non-default displays keyed by display id and guarded by this instance's monitor;
     * onDisplayRemoved and checkOplRestriction re-evaluate this set.
     */
    private final SparseArray<Display> displays = new SparseArray<Display>();

    /**
     * Last event sent to the player, static across instances; an event is sent only when it
     * differs from this, so repeated restricted additions give one ENFORCED notification until
     * CHANGED or resetOplEventFlag replaces it. Starting as PLAYBACK_ERROR lets the first
     * enforcement through.
     */
    private static ActiveCloakEventType lastEventType = ActiveCloakEventType.PLAYBACK_ERROR;

    /**
     * Private constructor; instances are created by checkOplDisplayManager.
     */
    private OplDisplayManager(
            ActiveCloakMediaPlayer acPlayer,
            ActiveCloakAgent acAgent) {
        mediaPlayer = acPlayer;
        mAgent = acAgent;
    }

    /**
     * Returns the instance created by the last call to checkOplDisplayManager.
     */
    public static OplDisplayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the instance and returns the resulting OPL status.
     */
    public static int checkOplDisplayManager(ActiveCloakMediaPlayer acPlayer, ActiveCloakAgent acAgent) {
        // The instance is created even when the API is unsupported, so getInstance is non-null
        // after any call; its display fields then stay null.
        INSTANCE = new OplDisplayManager(acPlayer, acAgent);
        if (apiSupported) {
            // Set before the lookup so initDisplayManager can downgrade it to OPL_FAILED, which is
            // then what this method returns.
            oplStatus = OPL_ENABLED;
            // Look up the display manager service
            INSTANCE.initDisplayManager();
        } else {
            oplStatus = OPL_DISABLED;
        }
        return oplStatus;
    }


    //Method to init the DisplayManager  which will be used to register the Display Listener
    private void initDisplayManager() {
        try {
            displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            // The service must come from the agent's activity; with none, the thrown exception is
            // caught below, which logs it and records OPL_FAILED, leaving displayManagerInstance
            // null.
            if (mAgent.getActivity() == null) {
                oplStatus = OPL_FAILED;
                throw new ActiveCloakException(
                        ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_ACTIVITY_BE_ASSOCIATED.getResultCode(),
                        ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_ACTIVITY_BE_ASSOCIATED.getMessage());
            }
            displayManagerInstance = mAgent.getActivity().getSystemService(DISPLAY_SERVICE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            oplStatus = OPL_FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            oplStatus = OPL_FAILED;
        }
    }

    /**
     * Listens for added and removed displays and applies the output restrictions to them.
     */
    public class DeviceDisplayListener implements DisplayManager.DisplayListener {
        /**
         * Called whenever the system notifies that a logical display has been added.
         *
         * @param displayId The logical display id.
         */
        @Override
        public void onDisplayAdded(int displayId) {
            // Locks the outer instance, the same monitor the synchronized methods use, so updates
            // to the display set do not interleave with registerDisplayListener or
            // checkOplRestriction.
            synchronized (OplDisplayManager.this) {
            try {
                if (displayManagerClass == null || displayManagerInstance == null) {
                    throw new ActiveCloakException(
                            ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_DISPLAYMANAGER_NOT_EXIST.getResultCode(),
                            ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_DISPLAYMANAGER_NOT_EXIST.getMessage());
                }
                Integer integerDispId = new Integer(displayId);

                // getDisplay can return null for an id that is already gone, and the handler then
                // ends without tracking anything.
                Method methodImpl = displayManagerClass.getMethod("getDisplay", int.class);
                Display display = (Display) methodImpl.invoke(displayManagerInstance, integerDispId);

                if (display == null) {
                    return;
                }

                // The default display is never checked or tracked; only secondary displays count.
                if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                    ActiveCloakOutputRestrictions restrictions = null;
                    restrictions = mediaPlayer.getOutputRestrictions();

                    if (restrictions == null) {
                        throw new ActiveCloakException(
                                ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getResultCode(),
                                ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getMessage());
                    }

                    // true means this display must block output; e.g. a WIFI-type display with the
                    // secure flag and Miracast not allowed returns true once any level passes the
                    // gate in performOplCheck.
                    boolean disabled = performOplCheck(restrictions, display);

                    if (disabled && lastEventType != ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED) {

                        lastEventType = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED;
                        mediaPlayer.oplDisplayManagerEventHandler(lastEventType);
                    }

                    // The display is tracked whether or not it is restricted, so later removals
                    // and checkOplRestriction polls re-evaluate it under the restrictions current
                    // at that time.
                    displays.put(display.getDisplayId(), display);
                }
            } catch (InvocationTargetException ie) {
                // Failures are only logged; no event is sent and the display is not tracked.
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }

        /**
         * Called whenever the properties of a logical display have changed.
         *
         * @param displayId The logical display id.
         */
        @Override
        public synchronized void onDisplayChanged(int displayId) {
        }

        /**
         * Called whenever the system notifies that a logical display has been removed.
         *
         * @param displayId The logical display id.
         */
        @Override
        public void onDisplayRemoved(int displayId) {
            synchronized (OplDisplayManager.this) {
            if (displayId != Display.DEFAULT_DISPLAY) {
                try {
                    // Removed before re-evaluation so the departing display no longer counts.
                    displays.delete(displayId);
                    ActiveCloakOutputRestrictions restrictions = null;
                    restrictions = mediaPlayer.getOutputRestrictions();

                    if (restrictions == null) {
                        throw new ActiveCloakException(
                                ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getResultCode(),
                                ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getMessage());
                    }

                    boolean disabled = false;
                    // Once one display is found restricted the rest are skipped; e.g. with two
                    // remaining displays where the first fails, the second is never checked. With
                    // no displays left, disabled stays false.
                    for (int i = 0; i < displays.size(); i++) {
                        Display display = displays.valueAt(i);
                        if (!disabled) {
                            disabled = performOplCheck(restrictions, display);
                        }
                    }

                    // If a restricted display remains, ENFORCED is sent unless it was the last
                    // event; otherwise CHANGED tells the player the restriction is lifted, again
                    // only once in a row.
                    if (disabled && lastEventType != ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED) {

                        lastEventType = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED;
                        mediaPlayer.oplDisplayManagerEventHandler(lastEventType);
                    } else if (!disabled && lastEventType != ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_CHANGED) {

                        lastEventType = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_CHANGED;
                        mediaPlayer.oplDisplayManagerEventHandler(lastEventType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            }
        }
    }

    /**
     * Registers the display listener and records the presentation displays already present.
     */
    public synchronized int registerDisplayListener() {
        try {
            if (displayManagerClass != null && displayManagerInstance != null) {
                deviceListener = new DeviceDisplayListener();
                // A null Handler makes DisplayManager deliver the callbacks on the calling
                // thread's looper.
                Method methodRegisterListener = this.displayManagerClass.getMethod("registerDisplayListener", new Class[]{DisplayManager.DisplayListener.class, Handler.class});
                methodRegisterListener.invoke(this.displayManagerInstance, deviceListener, null);

                Method methodGetdisplays = this.displayManagerClass.getMethod("getDisplays", new Class[]{String.class});

                // Seeds the set with presentation displays already attached, because the listener
                // only reports displays added later; these are tracked without being checked here,
                // so their state is judged by checkOplRestriction or a later removal.
                Object[] ret = (Object[]) methodGetdisplays.invoke(this.displayManagerInstance, new Object[]{PRESENTATION_CATEGORY});

                // Cleared first so a repeated registration does not keep displays from an earlier
                // snapshot.
                displays.clear();
                Display[] displayArray = (Display[]) ret;
                for (Display display : displayArray) {
                    if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                        displays.put(display.getDisplayId(), display);
                    }
                }
            }
        } catch (InvocationTargetException ie) {
            // Any reflective failure, including the invoked method itself throwing, marks
            // OPL_FAILED.
            ie.printStackTrace();
            oplStatus = OPL_FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            oplStatus = OPL_FAILED;
        }
        // When the service was never resolved, nothing is registered and the status set by
        // checkOplDisplayManager or initDisplayManager is returned unchanged.
        return oplStatus;
    }

    public synchronized void unregisterDisplayListener() {
        try {
            // Returns quietly when nothing was registered, so repeated calls or calls before
            // registering do nothing.
            if (displayManagerClass == null || displayManagerInstance == null || deviceListener == null) {
                return;
            } else {
                Method methodUnregisterListener = displayManagerClass.getMethod("unregisterDisplayListener", DisplayManager.DisplayListener.class);
                methodUnregisterListener.invoke(displayManagerInstance, deviceListener);
                // Cleared only after a successful unregister; on failure the exception is
                // swallowed and the listener reference is kept.
                deviceListener = null;
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    public boolean checkDisplaySecureViewFlag(Display display) {
        try {
            // Returns true, meaning block, when the secure bit is absent; e.g. flags 0x2 give 0x2
            // & SECURE_MASK == SECURE_MASK, so false.
            return ((((Integer) display.getClass().getMethod("getFlags").invoke(display)).intValue() & SECURE_MASK) != SECURE_MASK);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the flags cannot be read, the display is treated as lacking the secure bit and is
        // blocked.
        return true;
    }

    public boolean checkHdmiOplRules(ActiveCloakOutputRestrictions restrictions, Display display) {
        // Any single level above its limit blocks the display; e.g. analog video 150 passes but
        // 151 blocks, and any compressed video level above 0 blocks.
        return (restrictions.getAnalogVideo() > 150
                || restrictions.getUncompressedDigitalVideo() > 250
                || restrictions.getCompressedDigitalVideo() > 0
                || restrictions.getUncompressedDigitalAudio() > 100
                || restrictions.getCompressedDigitalAudio() > 100);
    }

    public boolean checkOverlayOplRules(ActiveCloakOutputRestrictions restrictions, Display display) {
        boolean disable = false;

        // Each rule runs only while nothing has blocked yet, so the first failing level decides:
        // compressed video above 0, compressed audio above 200, the Wi-Fi mapping of the same
        // audio value above 300, then uncompressed audio and video above 300.
        disable = (mapCompressedVideoLevel(restrictions.getCompressedDigitalVideo()) == STATE_DISABLED);

        if (!disable) {
            disable = (mapCompressedAudioLevel(restrictions.getCompressedDigitalAudio()) == STATE_DISABLED);
        }

        if (!disable) {
            disable = (mapWifiAudioLevel(restrictions.getCompressedDigitalAudio()) == STATE_DISABLED);
        }

        if (!disable) {
            disable = (mapUncompressedAudioLevel(restrictions.getUncompressedDigitalAudio()) == STATE_DISABLED);
        }

        if (!disable) {
            disable = (mapUncompressedVideoLevel(restrictions.getUncompressedDigitalVideo()) == STATE_DISABLED);
        }

        return disable;
    }

    public boolean checkWifiOplRules(ActiveCloakOutputRestrictions restrictions, Display display) {
        boolean disable = false;

        // Miracast permission is required first: without it the display is blocked whatever the
        // levels; with it, compressed video above 0 or any of the other three levels above 300
        // blocks.
        if (restrictions.getMiracastAllowed()) {
            // Primary rules to go through
            disable = (mapCompressedVideoLevel(restrictions.getCompressedDigitalVideo()) == STATE_DISABLED);

            if (!disable) {
                disable = (mapWifiAudioLevel(restrictions.getCompressedDigitalAudio()) == STATE_DISABLED);
            }

            if (!disable) {
                disable = (mapUncompressedAudioLevel(restrictions.getUncompressedDigitalAudio()) == STATE_DISABLED);
            }

            if (!disable) {
                disable = (mapUncompressedVideoLevel(restrictions.getUncompressedDigitalVideo()) == STATE_DISABLED);
            }
        } else {
            disable = true;
        }

        return disable;
    }

    public synchronized boolean performOplCheck(ActiveCloakOutputRestrictions restrictions, Display display) {
        int type = 0;
        boolean disable = false;

        try {
            // When every level is within these limits no display is blocked and its type is never
            // read; e.g. all levels at 100 with compressed video 0 return false. Uncompressed
            // video 200 passes this gate, yet the looser HDMI limit of 250 still allows it.
            if (restrictions.getAnalogVideo() > 100
                    || restrictions.getUncompressedDigitalVideo() > 100
                    || restrictions.getCompressedDigitalVideo() > 0
                    || restrictions.getUncompressedDigitalAudio() > 100
                    || restrictions.getCompressedDigitalAudio() > 100) {
                Method methodGetType = display.getClass().getMethod("getType");
                type = ((Integer) methodGetType.invoke(display)).intValue();
                // A display without the secure flag is blocked before any type rules are
                // consulted.
                disable = checkDisplaySecureViewFlag(display);
                if (disable) {
                    return true;
                }

                switch (type) {
                    // Built-in secondary displays that carry the secure flag are always allowed.
                    case DISPLAY_TYPE_BUILT_IN:
                        disable = false;
                        break;
                    case DISPLAY_TYPE_HDMI:
                        disable = checkHdmiOplRules(restrictions, display);
                        break;
                    case DISPLAY_TYPE_WIFI:
                        disable = checkWifiOplRules(restrictions, display);
                        break;
                    case DISPLAY_TYPE_OVERLAY:
                        disable = checkOverlayOplRules(restrictions, display);
                        break;
                    case DISPLAY_TYPE_VIRTUAL:
                        disable = checkVirutalOplRules(restrictions, display);
                        break;
                    // Unknown or unlisted types use the HDMI limits.
                    default:
                        disable = checkHdmiOplRules(restrictions, display);
                        break;
                }
            }
        } catch (InvocationTargetException ie) {
            // Any failure reading the type or flags blocks the display.
            ie.printStackTrace();
            disable = true;
        } catch (Exception e) {
            e.printStackTrace();
            disable = true;
        }

        return disable;
    }

    public boolean checkVirutalOplRules(ActiveCloakOutputRestrictions restrictions, Display display) {
        // Virtual displays that reach this point are always blocked.
        return true;
    }

    private int mapCompressedVideoLevel(int compressedDigitalVideo) {
        // Any positive level disables; zero or a negative level enables.
        return compressedDigitalVideo <= 0 ? STATE_ENABLED : STATE_DISABLED;
    }

    private int mapCompressedAudioLevel(int compressedDigitalAudio) {
        // e.g. 100 gives ENABLED, 150 gives FAILED and 201 gives DISABLED.
        return compressedDigitalAudio <= 100 ? STATE_ENABLED :
                compressedDigitalAudio <= 200 ? STATE_FAILED : STATE_DISABLED;
    }

    private int mapWifiAudioLevel(int compressedDigitalAudio) {
        // Shares the uncompressed video thresholds: up to 100 enabled, up to 300 failed, above 300
        // disabled.
        return mapUncompressedVideoLevel(compressedDigitalAudio);
    }

    private int mapUncompressedAudioLevel(int uncompressedDigitalAudio) {
        return mapUncompressedVideoLevel(uncompressedDigitalAudio);
    }

    private int mapUncompressedVideoLevel(int uncompressedDigitalVideo) {
        // e.g. 100 gives ENABLED, 250 gives FAILED and 301 gives DISABLED; only the last blocks a
        // display under the overlay and Wi-Fi rules.
        return uncompressedDigitalVideo <= 100 ? STATE_ENABLED :
                uncompressedDigitalVideo <= 300 ? STATE_FAILED : STATE_DISABLED;
    }

    public synchronized boolean checkOplRestriction() throws ClassNotFoundException {
        boolean disabled = false;

        // With no tracked displays output is allowed without querying the restrictions.
        if (displays.size() > 0) {
            try {
                ActiveCloakOutputRestrictions restrictions;
                restrictions = mediaPlayer.getOutputRestrictions();

                // Missing restrictions throw into the catch below, which logs the exception and
                // returns false.
                if (restrictions == null) {
                    throw new ActiveCloakException(
                            ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getResultCode(),
                            ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getMessage());
                }

                // Stops evaluating after the first restricted display; the result is true if any
                // tracked display is blocked.
                for (int i = 0; i < displays.size(); i++) {
                    Display display = displays.valueAt(i);
                    if (!disabled) {
                        disabled = performOplCheck(restrictions, display);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return disabled;
    }

    public void resetOplEventFlag() {
        // PLAYBACK_STARTED is neither ENFORCED nor CHANGED, so the next add or remove sends
        // whichever of the two applies.
        lastEventType = ActiveCloakEventType.PLAYBACK_STARTED;
    }
}
