package com.obteria.media;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps one native session (handle) and one PlayerEngine for a single piece of content. open()
 * always closes what came before, so the same instance can be reused for another URL. Most
 * accessors refuse with error 4124 while nothing is open, no engine is loaded or the external
 * display is restricted.
 */
public class ActiveCloakMediaPlayer {

	private final static String TAG = "ActiveCloakMediaPlayer";
	private final static boolean DEBUG = false;
	
	final static String LICENSE_URL_KEY = "LicenseURL";
	final static String ENCRYPTED_KEY = "Encrypted";
	
	NativeCore bridge;
	PlayerEngine engine;
	/**
	 * Zero means no native session is open. close() frees the session and sets this back to zero,
	 * and isOpen() and the accessor guards rely on that.
	 */
	long handle;
	
	private FrameLayout frameLayout;
    private SurfaceView surfaceView;
	private String pendingLicenseUrl = "";
	private String pendingHeartbeatUrl = "";
	private ActiveCloakAgent agent;
	private String httpHeaders = "";
	private String sessionInfo = "";
	private String combinedHeaders = "";
	
	ActiveCloakEventListener eventListener;
	
	// Display restriction flag
	boolean displayRestricted;
	// Flag OPL (Output Protection Level) enforced
	boolean oplEnforced = false;
	
	private boolean closedCaptionEnabled;
	private boolean backgroundPlayback;
	
	Handler handler;
	/**
	 * Starts as a thread that is never started, so the first close() can join it: join() on a
	 * thread that is not alive returns at once.
	 */
	private Thread bookmarkThread = new Thread();
	boolean joiningBookmarkThread = false;
	
	List renderables = null;
	
	long reservedLongY = 0;
	long reservedLongZ = 0;
	private String reservedStringA = "";
	String bookmarkId = "";
	int bookmarkIndex = 0;
	private boolean reservedFlagD = false;

	private ActiveCloakBookmarkManager bookmarkManager;

	/**
	 * Guards bookmarkManager, bookmarkId and bookmarkIndex, which setBookmarkManager writes
	 * together and open() reads.
	 */
	private Object stateLock = new Object();
	
	/**
	 * Key under which the next timed metadata map is stored. It runs from 0 to 99 and then wraps
	 * to 0.
	 */
	private Long timedMetadataKey = 0L;
	private HashMap timedMetadata = new HashMap();
	
	private ActiveCloakUrlType urlType = null;

	private String selectedAudioLocale = null;
	
	private String selectedSubtitlesLocale = null;
	
	private ActiveCloakLocaleOption selectedAudioOption = null;
	
	private ActiveCloakLocaleOption selectedSubtitlesOption = null;
	
	private ActiveCloakSendUrlRequestListener sendUrlRequestListener = null;

	private String url = null;
	
	private String secondaryUrl = null;
	
	private int lastPosition = -1;
	
	private long startOffset = -1L;
	
	private String tertiaryUrl = null;

	private EngineCallbacks engineCallbacks = new EngineCallbacks();

	/**
	 * This method returns information about audio stream.
	 * @return List of ActiveCloakLocaleOption 
	 * @throws ActiveCloakException
	 */
	public List getAvailableAudioOptions() throws ActiveCloakException {
		// There are three cases. An Obteria engine answers itself, no engine gives null, and any
		// other engine falls back to the native session's lists.
		List audioOptions = null;
		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			audioOptions = engine.getAvailableAudioOptions(handle);
		} else if (engine == null) {			
		} else {
			audioOptions = bridge.getListOf(handle);
		}
		return audioOptions;

	}
		
	/**
	 * This method returns information about subtitle stream.
	 * @return List of ActiveCloakLocaleOption 
	 * @throws ActiveCloakException
	 */
	public List getAvailableSubtitleOptions() throws ActiveCloakException {
		List subtitleOptions = null;
		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			subtitleOptions = engine.getAvailableSubtitleOptions(handle);
		} else if (engine == null) {			
		} else {
			subtitleOptions = bridge.getItems(handle);
		}
		return subtitleOptions;
	}
	
	/**
	 * This method returns the language code for the current audio stream. If native player is used, the language code would be the string the player engine returns or null.
	 * @return Returns a string for the current audio stream if not set before it is played, or null. 
	 * @throws ActiveCloakException
	 */
	public String getSelectedAudioLocale() throws ActiveCloakException {
		// With no engine loaded, the value last passed to setSelectedAudioLocale is returned, so a
		// selection made before open() can be read back.
		String locale = null;
		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			locale = engine.getSelectedAudioLocale(handle);
		} else if (engine == null) {
			locale = selectedAudioLocale;			
		} else {
			locale = bridge.getNameOf(handle);
		}
		return locale;
	}
	
	/**
	 * This method returns information for the current audio stream. If native player is used, the language code would be the string the player engine returns or null.
	 * @return Returns ActiveCloakLocaleOption for the current audio stream if not set before it is played, or null
	 * @throws ActiveCloakException
	 */
	public ActiveCloakLocaleOption getSelectedAudioLocaleOption() throws ActiveCloakException {
		ActiveCloakLocaleOption option = null;
		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			option = engine.getSelectedAudioLocaleOption();	
		} else if (engine == null) {
			option = selectedAudioOption;			
		} else {
			// The bridge only returns a language code, so the full option is looked up in the
			// audio list by that code.
			option = findLocaleOption(0, bridge.getNameOf(handle));			
		}
		return option;
	}
		
	/**
	 * This method returns the language code for the current subtitle stream. If native player is used, the language code would be the string the player engine returns or null.
	 * @return Returns a string for the current subtitle stream if not set before it is played, or null 
	 * @throws ActiveCloakException
	 */
	public String getSelectedSubtitlesLocale() throws ActiveCloakException {
		String locale = null;
		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			locale = engine.getSelectedSubtitlesLocale(handle);
		} else if (engine == null) {
			locale = selectedSubtitlesLocale;			
		} else {
			locale = bridge.getDescription(handle);
		}
		return locale;
	}
		
	/**
	 * This method returns information for the current subtitle stream. If native player is used, the language code would be the string the player engine returns or null.
	 * @return Returns ActiveCloakLocaleOption of the current subtitle stream if not set before it is played, or null
	 * @throws ActiveCloakException
	 */
	public ActiveCloakLocaleOption getSelectedSubtitlesLocaleOption() throws ActiveCloakException {
		ActiveCloakLocaleOption option = null;
		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			option = engine.getSelectedSubtitlesLocaleOption();	
		} else if (engine == null) {
			option = selectedSubtitlesOption;			
		} else {
			// Same lookup as for audio, but against the subtitle list.
			option = findLocaleOption(1, bridge.getDescription(handle));			
		}
		return option;
	}
	
	/**
	 * This constructor creates a new ActiveCloakMediaPlayer object associated with the specified agent.
	 * @param agent - the ActiveCloakAgent with which this player is to be associated
	 * @throws ActiveCloakException - if the OPL display manager could not be enabled
	 */
	public ActiveCloakMediaPlayer(ActiveCloakAgent agent) throws ActiveCloakException {
		this.agent = agent;
		bridge = new NativeCore();
		
		/*
		 * Initialize OPL Display Manager; this player is passed so that the
		 * display listeners can report to it
		 */ 
		if (OplDisplayManager.checkOplDisplayManager(this, agent) == OplDisplayManager.OPL_FAILED) {
			// An OPL_FAILED result from the display manager check is the failure case. The native
			// core already exists at this point.
			throw new ActiveCloakException(ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getResultCode(), ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getMessage()); 	
		}
		
		displayRestricted = false;
		oplEnforced = false;
		closedCaptionEnabled = true;
		backgroundPlayback = false;
		
		// The fingerprint manager is a shared instance, so each new player sets the device id
		// again from its own agent.
		FingerPrintManager.getInstance().setDeviceId(agent.getDeviceId());
	}

	/**
	 * This method returns a matched LocaleOption from the Audio or Subtitle options
	 * @return ActiveCloakLocaleOption if matched.
	 * @throws ActiveCloakException
	 */
	private ActiveCloakLocaleOption findLocaleOption(int cmd, String strLocale) throws ActiveCloakException {
		//Return NULL if strLocale is Null
		if (strLocale == null){
			return null;
		}
		
		// cmd 0 selects the audio options and cmd 1 the subtitle options. Any other value leaves
		// options null and the method returns null.
		List options = null;
		if (cmd == 0) {
			options = bridge.getListOf(handle);
		}
		if (cmd == 1) {
			options = bridge.getItems(handle);
		}

		//return the matched LocaleOption
		if (options != null){
			int index;
			for(index = 0; index<options.size();index++){
				// The first option whose language id equals the code exactly (case-sensitive)
				// wins. If index reaches size, there was no match.
				if (((ActiveCloakLocaleOption)options.get(index)).getLanguageId().equals(strLocale)){
					break;
				}
			}
			if (index < options.size()){
				return (ActiveCloakLocaleOption)options.get(index);
			}
		}
		return null;
	}
	
	private String normalizeUrl(String url) throws ActiveCloakException {
		String inputUrl = url;
		final String protocolHttp = "http://";
	    final String protocolSecured = "https://";
		boolean httpUrl = inputUrl.regionMatches(true, 0, protocolHttp, 0, protocolHttp.length());
	    boolean httpsUrl = inputUrl.regionMatches(true, 0, protocolSecured, 0, protocolSecured.length());

		if (httpUrl || httpsUrl) {
	    	try {
				// A URL that already parses is returned unchanged.
				new URI(inputUrl);
			} catch (Exception e) {
				try {
		    		URI uri;
		    		uri = new URI(null, inputUrl, null);
					inputUrl = uri.toASCIIString();
		    	} catch (Exception e1) {
		    		throw new ActiveCloakException(ExceptionErrorResult.INVALID_URL.getResultCode(), ExceptionErrorResult.INVALID_URL.getMessage() + " and the invalidURL :" + inputUrl);
		    	}
			}
			
		}
		return inputUrl;
	}
	
	private void reopen() {
		// Restarts the current content at the current position, using the arguments the last
		// open() stored. Any failure is only logged. If getPosition() refuses because nothing is
		// open, close and open are never reached.
		try {
			lastPosition = (int)(getPosition() & 0xFFFFFFFF);
			this.close();
			this.open(sendUrlRequestListener, eventListener, urlType, url, secondaryUrl, lastPosition, startOffset, tertiaryUrl);
		} catch (Exception e){
			Log.d(TAG,"ActiveCloakMediaPlayer trying to reopen , catch a Exception : " + e.getMessage());
		}				
	}
	
	/**
	 * This method passes the start offset of the content to the native layer.
	 * @param offset
	 * @throws ActiveCloakException
	 */
	private void setPlaybackOffset(long offset) throws ActiveCloakException {
		// The offset goes to the native core. open() calls this before the session is opened.
		bridge.setHandle(16, offset);
	}

	/**
	 * This method returns the maximum bitrate.
	 * @return the maximum bitrate.
	 * @throws ActiveCloakException if the operation was unsuccessful.
	 */
	public static int getMaxBitrate() throws ActiveCloakException {
		// The static bitrate methods each make their own NativeCore, so they need no open player.
		// Maximum is read from index 8 and minimum from index 7.
		NativeCore bridge = new NativeCore();
		return bridge.getIntValue(8);
	}
	
	/**
	 * This method returns the minimum bitrate.
	 * @return the minimum bitrate.
	 * @throws ActiveCloakException if the operation was unsuccessful.
	 */
	public static int getMinBitrate() throws ActiveCloakException {
		NativeCore bridge = new NativeCore();
		return bridge.getIntValue(7);
	}
	
	/**
	 * Return the requested item value as an int. If grabbing a string item, please use {@link #getPropertyString(ActiveCloakPropertyType)}
	 * @param item ActiveCloakPropertyType, which represents a configure property. (e.g. ActiveCloakPropertyType.MAXIMUM_BITRATE)
	 * @return the value of the requested property.
	 * @throws ActiveCloakException.
	 */
	public static int getProperty(ActiveCloakPropertyType item) throws ActiveCloakException {
		if (item == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		}
		
		// For player engine (PlayerEngine) properties
		if (item.getValue() >= 100) {
			// Property values of 100 and above belong to the player engine and are passed by their
			// toString() name. Lower values are handled below.
			return PlayerEngine.getProperty(item.toString());
		}
		
		// For ActiveCloak (NativeCore) properties
		NativeCore bridge = new NativeCore();
		
		if (ActiveCloakPropertyType.MAXIMUM_BITRATE == item) {
			return bridge.getIntValue(8);
		}
		
		if (ActiveCloakPropertyType.MINIMUM_BITRATE == item) {
			return bridge.getIntValue(7);
		}

		if (ActiveCloakPropertyType.START_BITRATE == item) {
			return bridge.getIntValue(29);
		}
		
		if (item == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_INTERVAL || item == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_DURATION) {
			return FingerPrintManager.getInstance().getIntProperty(item);
		}
		
		// Any other property below 100 is rejected rather than given a default.
		throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
	}
	
	/**
	 * Return the requested bool item value. If grabbing integer or string item, please use {@link #getProperty(ActiveCloakPropertyType)} or {@link #getPropertyString(ActiveCloakPropertyType)}
	 * @param item ActiveCloakPropertyType, which represents a configure property. (e.g. ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE)
	 * @return the value of the requested property.
	 * @throws ActiveCloakException.
	 */
	public static boolean getPropertyBoolean(ActiveCloakPropertyType item) throws ActiveCloakException {
		if (item == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		}
		
		if (item == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE) {
			return FingerPrintManager.getInstance().getBooleanProperty(item);
		}
		
		throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
	}
	
	/**
	 * Return the requested item value as string. If grabbing an int item, please use {@link #getProperty(ActiveCloakPropertyType)}
	 * @param item ActiveCloakPropertyType, which represents a configure property. (e.g. ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_RECTANGLE)
	 * @return the value of the requested property.
	 * @throws ActiveCloakException.
	 */
	public static String getPropertyString(ActiveCloakPropertyType item) throws ActiveCloakException {
		if (item == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		}
		
		if (item == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_RECTANGLE) {
			return FingerPrintManager.getInstance().getStringProperty(item);
		}
		
		throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
	}
	
	/**
	 * This method returns the start bitrate. 
	 * @return the start bitrate.
	 * @throws ActiveCloakException if the operation was unsuccessful
	 */
	public static int getStartBitrate() throws ActiveCloakException {
		NativeCore bridge = new NativeCore();
		return bridge.getIntValue(29);
	}
	
	/**
	 * This method sets the maximum bitrate; it is raised to the minimum bitrate if lower. 
	 * @param bitrate - the maximum bitrate
	 * @throws ActiveCloakException if the operation was unsuccessful
	 */	
	public static void setMaxBitrate(int bitrate) throws ActiveCloakException {
		NativeCore bridge = new NativeCore();
		// Keeps the maximum at or above the current minimum. For example, with a minimum of
		// 500000, a request for 300000 stores 500000.
		int minBitrate = bridge.getIntValue(7);
		if (bitrate < minBitrate) {
			bitrate = minBitrate;
		}
		bridge.setRange(8, bitrate);
	}
	
	/**
	 * This method sets the minimum bitrate; it is lowered to the maximum bitrate if higher. 
	 * @param bitrate - the minimum bitrate
	 * @throws ActiveCloakException if the operation was unsuccessful
	 */	
	public static void setMinBitrate(int bitrate) throws ActiveCloakException {
		NativeCore bridge = new NativeCore();
		// Keeps the minimum at or below the current maximum. For example, with a maximum of
		// 2000000, a request for 3000000 stores 2000000.
		int maxBitrate = bridge.getIntValue(8);
		if (bitrate > maxBitrate) {
			bitrate = maxBitrate;
		}
		bridge.setRange(7, bitrate);
	}
	
	/**
	 * Set the requested item value to an int. If setting a string item, please use {@link #setProperty(ActiveCloakPropertyType, String)}
	 * @param item ActiveCloakPropertyType, which represents a configure property. (e.g. ActiveCloakPropertyType.MAXIMUM_BITRATE)
	 * @param value, int value that to be set.
	 * @throws ActiveCloakException.
	 */
	public static void setProperty(ActiveCloakPropertyType item, int value) throws ActiveCloakException {
		if (item == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		}
		
		// For player engine (PlayerEngine) properties
		if (item.getValue() >= 100) {
			PlayerEngine.setProperty(item.toString(), value);
			return;
		}
		
		// For ActiveCloak (NativeCore) properties
		NativeCore bridge = new NativeCore();
		
		if (ActiveCloakPropertyType.MAXIMUM_BITRATE == item) {
			// Same clamping as setMaxBitrate and setMinBitrate. The two paths must stay in step.
			int minBitrate = bridge.getIntValue(7);
			if (value < minBitrate) {
				value = minBitrate;
			}
			bridge.setRange(8, value);
			return;
		}
		
		if (ActiveCloakPropertyType.MINIMUM_BITRATE == item) {
			int maxBitrate = bridge.getIntValue(8);
			if (value > maxBitrate) {
				value = maxBitrate;
			}
			bridge.setRange(7, value);
			return;
		}
		
		if (ActiveCloakPropertyType.START_BITRATE == item) {
			// The start bitrate is not clamped to the min/max range here.
			bridge.setRange(29, value);
			return;
		}
		
		if (item == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_INTERVAL || item == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_DURATION) {
			FingerPrintManager.getInstance().setIntProperty(item, value);
			return;
		}
		
		throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
	}
	
	/**
	 * Set the requested item value to string. If setting a int item, please use {@link #setProperty(ActiveCloakPropertyType, int)}
	 * @param item ActiveCloakPropertyType, which represents a configure property. (e.g. ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_RECTANGLE)
	 * @param value, string value that to be set.
	 * @throws ActiveCloakException.
	 */
	public static void setProperty(ActiveCloakPropertyType item, String value) throws ActiveCloakException {
		if (item == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		}
		
		if (item == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_RECTANGLE) {
			FingerPrintManager.getInstance().setStringProperty(item, value);
			return;
		}

		throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
	}
	
	/**
	 * Set the requested item value to an bool. If setting a int/string item, please use {@link #setProperty(ActiveCloakPropertyType, int)} or {@link #setProperty(ActiveCloakPropertyType, String)}
	 * @param item ActiveCloakPropertyType, which represents a configure property. (e.g. ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE)
	 * @param value, boolean value that to be set.
	 * @throws ActiveCloakException.
	 */
	public static void setProperty(ActiveCloakPropertyType item, boolean value) throws ActiveCloakException {
		if (item == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		}
		
		if (item == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE) {
			FingerPrintManager.getInstance().setBooleanProperty(item, value);
			return;
		}

		throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
	}
	
	/**
	 * This method sets the start bitrate.
	 * @param bitrate - the start bitrate
	 * @throws ActiveCloakException if the operation was unsuccessful
	 */
	public static void setStartBitrate(int bitrate) throws ActiveCloakException {
		NativeCore bridge = new NativeCore();
		bridge.setRange(29, bitrate);
	}

	/**
	 * This method closes the media player and releases all resources associated with it. This is used to recycle an ActiveCloakPlayer instance to play another content instead of creating a new instance.
	 * @throws ActiveCloakException if the operation was unsuccessful
	 */
	public void close() throws ActiveCloakException {
		
		// Teardown order is the display listener, then the engine (subtitle cues removed, reads
		// cancelled, stop, unload), then the handler, the bookmark thread and the native session.
		// An engine failure is held in ex, so the native session is still freed, and it is thrown
		// only at the end. A second call finds engine null and handle 0 and only unregisters the
		// listener again.
		OplDisplayManager.getInstance().unregisterDisplayListener();
		
		ActiveCloakException ex = null;
		
		if (engine != null) {
			try {
				if (renderables != null) {
					SubtitleCue cue;
					for(Object r : renderables){
						// Every entry must be a SubtitleCue. Any other type throws here and is
						// reported through ex.
						cue = (SubtitleCue)r;
						engine.removeRenderable(cue);
					}
				}
				// Reads are cancelled before stop(). open() sets this back to 0 before start().
				engine.setCancelRead(1);
				engine.stop();
				PlayerEngine.unloadEngine();
				engine = null;
			} catch (Exception e) {
				ex = new ActiveCloakException(e.getMessage());
			}
		}

		if (handle != 0) {
			if (handler != null) {
				// A null token removes every pending callback and message for this handler.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			if (bookmarkThread != null) {
				try {
					joiningBookmarkThread = true;
					// The flag is true only while close() waits here. join() blocks until the
					// bookmark thread ends. If the join throws, the reference is kept and freeing
					// continues.
					bookmarkThread.join();
					joiningBookmarkThread = false;
					bookmarkThread = null;
				} catch (Exception e) {
					Log.d("ACMP ::","Exception thrown trying to join the thread for bookmark.");
				}					
			}
			// Freed last, after the engine is unloaded and the bookmark thread has ended.
			bridge.free(handle);
			handle = 0;
		}
		
		if (ex != null) {
			throw ex;
		}
	}

	/**
	 * This method returns the current video playback bitrate.
	 * @return the bitrate
	 * @throws ActiveCloakException if the operation was unsuccessful
	 */
	public int getBitRate() throws ActiveCloakException {
		// Same guard as most accessors: error 4124 when there is no session, no engine, or the
		// display is restricted.
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}

		return engine.getBitRate();
	}
	
	/**
	 * This method returns the buffer status reported by the player engine.
	 * @return It returns the buffer status.
	 * @throws ActiveCloakException
	 */
	public int getBufferStatus() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}

		return engine.getBufferStatus();
	}
	
	/**
	 * This method returns information about the content loaded for this player.
	 * @return A map containing content meta data for this player. It contains at least the LicenseURL (String) and Encrypted (Boolean) keys; more keys may be added by the player engine.
	 * @throws ActiveCloakException
	 */
	public Map getContentInfo() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		Map map = new HashMap();
		String licenseUrl = "";
		boolean encrypted = false;
		
		try {
			// Index 0 holds the encrypted flag and index 1 the license URL. If the bridge throws,
			// the map keeps "" and false. Boolean.parseBoolean gives true only for "true", in any
			// letter case.
			String[] items = bridge.getNames(handle);
			encrypted = Boolean.parseBoolean(items[0]);
			licenseUrl = items[1];
		} catch (ActiveCloakException e) {
			// Just ignore it and leave it as blank
		}
		map.put(LICENSE_URL_KEY, licenseUrl);
		map.put(ENCRYPTED_KEY, encrypted);
		
		Map engineMap = engine.getContentInfo();
		// Engine keys are added last, so an engine key named LicenseURL or Encrypted overrides the
		// native value.
		map.putAll(engineMap);
		
		return map;
	}

	
	/**
	 * This method gets the total content duration
	 * @return the total content duration
	 * @throws ActiveCloakException
	 */
	public long getDuration() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}

		return engine.getDuration();
	}

	/**
	 * This method gets the ActiveCloakOutputRestrictions of the opened content. 
	 * @return the ActiveCloakOutputRestrictions of the opened content.
	 * @throws ActiveCloakException
	 */
	public ActiveCloakOutputRestrictions getOutputRestrictions() throws ActiveCloakException {
		// Checks only the handle, so restrictions can be read while the display is restricted or
		// before an engine is loaded.
		if (handle == 0) {
			throw new ActiveCloakException(4124);
		}

		return bridge.getRestrictions(handle);
	}

	/**
	 * This method gets the current playback position.
	 * @return the current playback position.
	 * @throws ActiveCloakException
	 */
	public long getPosition() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}

		return engine.getCurrentPosition();
	}
	
	/**
	 * This method gets the HashMap of Timed Metadata with the given timedMetadataKey and removes it
	 * @param timedMetadataKey
	 * @return the Hashmap of Timed Metadata
	 */
	public HashMap getTimedMetadata(long timedMetadataKey) {
		// Each key can be read once, because a hit is removed. The long argument is boxed to Long,
		// matching the stored keys. With only 100 keys in rotation, an entry not read in time is
		// overwritten by a later update.
		HashMap metadata;
		synchronized(engineCallbacks) {
			metadata = (HashMap) timedMetadata.get(timedMetadataKey);
			if (metadata != null) {
				timedMetadata.remove(timedMetadataKey);
			}
		}
		return metadata;
	}
	
	/**
	 * This method gets the height of the video being played.
	 * @return the height of this video in pixels
	 * @throws ActiveCloakException
	 */
	public int getVideoHeight() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		return engine.getVideoHeight();
	}

	/**
	 * This method gets the width of the video being played.
	 * @return the width of this video in pixels
	 * @throws ActiveCloakException
	 */
	public int getVideoWidth() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		return engine.getVideoWidth();
	}

	/**
	 * This method returns a Boolean value that indicates whether background playback mode is enabled
	 * @return is the background playback enabled
	 */
	public boolean isBackgroundPlaybackEnabled() {
		return backgroundPlayback;
	}

	/**
	 * This method indicates if live content is playing
	 * @return if the live content is playing
	 */
	public boolean isLive() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		return engine.isLive();
	}

	public boolean isOpen() {
		return handle != 0;
	}

	/**
	 * Returns the Playing Status of the Native media player
	 * @return true if playing
	 * @throws ActiveCloakException
	 */
	public boolean isPlaying() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		return engine.isPlaying();
	}

	/**
	 * This method returns the scrubbing support of native platform.
	 * 
	 * @return It returns the scrubbing support boolean.
	 * @throws ActiveCloakException
	 */
	public boolean isScrubbingSupported() throws ActiveCloakException {
		// The scrubbing calls check only the engine and the restriction, not the handle.
		if (engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		boolean result = engine.isScrubbingSupported();
		return result;
	}
	
	/**
	 * This method opens the media player with the specified URL.
	 * @param listener - the ActiveCloakSendUrlRequestListener for this player
	 * @param url - the URL of the content to open in the player
	 * @throws ActiveCloakException if the URL is invalid
	 * @throws IOException 
	 */
	public void open(ActiveCloakSendUrlRequestListener listener, ActiveCloakEventListener eventListener, ActiveCloakUrlType urlType, String url) throws ActiveCloakException, IOException {
		// Defaults are no secondary URL, last position -1 and start offset 0.
		open(listener, eventListener, urlType, url, null, -1, 0);
	}

	/**
	 * This method opens the media player with the specified URL; the start offset is taken as an unsigned value.
	 * @param listener - the ActiveCloakSendUrlRequestListener for this player
	 * @param url - the URL of the content to open in the player
	 * @param secondaryUrl - the secondary URL
	 * @param lastPosition - the last position of the played video
	 * @throws ActiveCloakException if the URL is invalid
	 * @throws IOException
	 */
	public void open(ActiveCloakSendUrlRequestListener listener, ActiveCloakEventListener eventListener, ActiveCloakUrlType urlType, String url, String secondaryUrl, int lastPosition, int startOffset) throws ActiveCloakException, IOException {
		// The int offset is read as unsigned. For example, -1 becomes 4294967295.
		open(listener, eventListener, urlType, url, secondaryUrl, lastPosition, startOffset & 0xffffffffL);
	}
	
	/**
	 * This method opens the media player with the specified URL.
	 * @param listener - the ActiveCloakSendUrlRequestListener for this player
	 * @param url - the URL of the content to open in the player
	 * @param secondaryUrl - the secondary URL
	 * @param lastPosition - the last position of the played video
	 * @throws ActiveCloakException if the URL is invalid
	 * @throws IOException
	 */
	public void open(ActiveCloakSendUrlRequestListener listener, ActiveCloakEventListener eventListener, ActiveCloakUrlType urlType, String url, String secondaryUrl, int lastPosition, long startOffset) throws ActiveCloakException, IOException {
		open(listener, eventListener, urlType, url, secondaryUrl, lastPosition, startOffset, null);
	}
	
	/**
	 * This method opens the media player with the specified URL.
	 * @param listener - the ActiveCloakSendUrlRequestListener for this player
	 * @param url - the URL of the content to open in the player
	 * @param secondaryUrl - the secondary URL
	 * @param lastPosition - the last position of the played video
	 * @param tertiaryUrl - the tertiary URL
	 * @throws ActiveCloakException if the URL is invalid
	 * @throws IOException
	 */
	public void open(ActiveCloakSendUrlRequestListener listener, ActiveCloakEventListener eventListener, ActiveCloakUrlType urlType, String url, String secondaryUrl, int lastPosition, long startOffset, String tertiaryUrl) throws ActiveCloakException, IOException {

		// These are stored first, before anything can throw, so reopen() can repeat this call.
		// They stay set even if opening fails later.
		this.eventListener = eventListener;
		this.urlType = urlType;
		this.sendUrlRequestListener = listener;
		this.url = url;
		this.secondaryUrl = secondaryUrl;
		this.startOffset = startOffset;
		this.tertiaryUrl = tertiaryUrl;
		
		bridge.storeHandle(0, 0L);
		
		// close the engine and ActiveCloak handle before opening again
		close();
		
		// Should re-register display listener to get the latest status for appending new MediaPlayer
		// If initialize or register listener failed
		if (OplDisplayManager.getInstance().registerDisplayListener() == OplDisplayManager.OPL_FAILED) {
			throw new ActiveCloakException(ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getResultCode(), ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getMessage()); 	
		}
		// The restriction flags are cleared for the new content after the display listener has
		// been registered again.
		displayRestricted = false;
		oplEnforced = false;
		
		OplDisplayManager.getInstance().resetOplEventFlag();
		
		if (agent.isPassStub()) {
			agent.warn();
			agent.countUrlRequest();
		}
		// urlType must not be null. It is dereferenced here, before the URL is checked.
		bridge.setRange(14, urlType.getValue());

		int streamType =0;
		if (urlType == ActiveCloakUrlType.HLS || urlType == ActiveCloakUrlType.ENVELOPE 
				|| urlType == ActiveCloakUrlType.IIS || urlType == ActiveCloakUrlType.DASH) {
			// HLS, ENVELOPE, IIS and DASH are sent as stream type 1 and everything else as 0. The
			// same four types turn on integrated DRM below.
			streamType = 1;
		}
		bridge.setRange(17, streamType);

		// the start offset is set before the session is opened
		setPlaybackOffset(startOffset);

		// This check runs after the native ranges and the offset are set, so those values stay set
		// when it throws.
		if (url == null || "".equals(url)) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_URL.getResultCode(),ExceptionErrorResult.INVALID_URL.getMessage());
		}
		ContentSession openedSession = bridge.openSession(url, new PlayerUrlRequestForwarder(this, listener), new OplRestrictionForwarder(this, eventListener), secondaryUrl, tertiaryUrl);
		
        // The session value is used only while the handle is still zero, which close() has
        // ensured.
        if (handle == 0) {
            handle = openedSession.getSize();
        }

		try {	
	    	// Passing null as the receiver makes this a static call. Any failure to find or call
	    	// the method is swallowed, and opening continues without it.
	    	PlayerEngine playerEngine = PlayerEngine.instantiateClass((String) null);
	    	final Class clz = playerEngine.getClass();
	        final Method method = clz.getDeclaredMethod("enableIntegratedDrm", boolean.class);
	        boolean isEnable = false;
	        if (urlType == ActiveCloakUrlType.HLS || urlType == ActiveCloakUrlType.ENVELOPE 
				|| urlType == ActiveCloakUrlType.IIS || urlType == ActiveCloakUrlType.DASH) {
	        	isEnable = true;
	        }
	        method.invoke(null, isEnable);
		} catch (Exception ex) {
			
		}

		//open the engine
		if (agent.getActivity() == null) {
			// Checked after the session is opened. The activity is needed both to load the engine
			// and for start().
			throw new ActiveCloakException("Player agent must be associated with an activity.");
		}

		// Metadata from the previous content is discarded, and keys restart at 0.
		timedMetadataKey = 0L;
		timedMetadata = new HashMap();
		
		final PlayerEngine.PlayerEngineCallbacks listeners = engineCallbacks;
		// The views from setupDisplay() are read here, so they must be set before open().
		engine = PlayerEngine.loadEngine(null, agent.getActivity(), openedSession.getName(), urlType.getValue(), null, surfaceView, frameLayout, listeners);
		if (engine == null) {
			throw new ActiveCloakException("Player engine could not be started.");
		}

		this.httpHeaders = agent.getHttpHeaders();
		this.sessionInfo = agent.getSessionInfo();
		// Headers are CRLF-terminated lines. A User-Agent line is added when missing; for example,
		// "X-A: 1\r\n" becomes "X-A: 1\r\nUser-Agent: <agent>\r\n". The check is case-sensitive.
		// Session info is then appended verbatim.
		if (this.httpHeaders == null) {
			this.httpHeaders = "User-Agent: " + this.agent.userAgent() + "\r\n";
		} else if (!this.httpHeaders.contains("User-Agent:")) {
			this.httpHeaders += "User-Agent: " + this.agent.userAgent() + "\r\n";
		}
		
		if (this.httpHeaders != null || this.sessionInfo != null) {
			combinedHeaders = (this.httpHeaders == null)
					? this.sessionInfo
					: (this.sessionInfo == null
					? this.httpHeaders
					: this.httpHeaders + this.sessionInfo);
		}
		if (combinedHeaders != null && combinedHeaders.length() > 0) {
			engine.setHttpHeaders(this.combinedHeaders);
		}
		engine.setCancelRead(0);
		// use ActiveCloakLocaleOption, built from the locale string if only that was selected
		ActiveCloakLocaleOption audioOption = selectedAudioOption;
		if (selectedAudioOption == null && selectedAudioLocale != null){	
			audioOption = new ActiveCloakLocaleOption("None", selectedAudioLocale);
		}
		ActiveCloakLocaleOption subtitlesOption = selectedSubtitlesOption;
		if (selectedSubtitlesOption == null && selectedSubtitlesLocale != null){
			subtitlesOption = new ActiveCloakLocaleOption("None", selectedSubtitlesLocale);
		}
		engine.start(agent.getActivity(), lastPosition, audioOption, subtitlesOption);
		
		// Caption and background settings are cached, so calls made before open() take effect
		// here.
		engine.setClosedCaptionEnabled(closedCaptionEnabled);
		engine.setBackgroundPlaybackMode(backgroundPlayback);
		renderables = new ArrayList();
		Handler h = handler;
		ActiveCloakBookmarkManager bookmarkManager;
		// The manager is read under the lock and used outside it. A manager set later takes effect
		// at the next open().
		synchronized(stateLock) {
			bookmarkManager = this.bookmarkManager;
		}
		if (bookmarkManager != null) {
			// One bookmark thread per open(); close() joins it.
			bookmarkThread = new Thread(new BookmarkSaver(this, bookmarkManager));
			bookmarkThread.start();
		}
		
		// pass the OPL enforcement state to the engine
		if (engine != null) {
			// oplEnforced was cleared above, so it is true here only if something set it since,
			// such as a restriction event.
			PlayerEngine.setOplEnforceFlag(oplEnforced);			
		}
		
		// If OPL display is restricted, pause resource by default
		if (engine != null && oplEnforced) {
			engine.pause();
		}
	}
	
	/**
	 * Stops and unloads the engine after a display restriction failed, then drops it, so close()
	 * has nothing left to release.
	 */
	void releaseEngine() {
		try {
			engine.stop();
		} catch (Exception e) {
		}
		try {
			PlayerEngine.unloadEngine();
		} catch (Exception e) {
		}
		engine = null;
	}

	public void oplDisplayManagerEventHandler(ActiveCloakEventType eventType) {
		// ENFORCED sets both flags and pauses; CHANGED clears them and resumes. Any other event
		// type changes nothing but is still passed on. If pausing or resuming throws, the engine
		// is stopped, unloaded and dropped. In that case the listener gets only a
		// failure event carrying the exception text, instead of the original event.
		try {
			// If OPL enforced, pause playback
			if (eventType == ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED) {
				displayRestricted = true;
				oplEnforced = true;
				if (engine != null) {
					PlayerEngine.setOplEnforceFlag(oplEnforced);
					engine.pause();
				}
			// if OPL is not enforced any more, resume playback
			} else if (eventType == ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_CHANGED) {
				displayRestricted = false;
				oplEnforced = false;
				if (engine != null) {
					PlayerEngine.setOplEnforceFlag(oplEnforced);	
					engine.resume();
				}
			}	
		} catch (Exception ex) {
			// not be able to play if exceptions exist
			releaseEngine();
			
			// pass the exception on to the listener
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_FAILURE, 0L, 0L, 0L, ex.toString());
			}
			return;
		}
		
		// Pass the OPL event on to the listener
		if (eventListener != null) {
			eventListener.onEvent(eventType, 0L, 0L, 0L, " ");
		}
	}
	
	/**
	 * This method pauses playback in the player.
	 * @throws ActiveCloakException
	 */
	public void pause() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		engine.pause();
	}

	/**
	 * This method starts (or resumes if paused) playback in the player.
	 * @throws ActiveCloakException if the operation was unsuccessful
	 */
	public void play() throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}

		engine.play();
	}
	
	/**
	 * Seek to the specified position by scrubbing.
	 * @param position
	 * @throws ActiveCloakException
	 */
	public void seekScrubbingTo(int position) throws ActiveCloakException {
		if (engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		engine.seekScrubbingTo(position);
	}

	/**
	 * This method seeks to the specified video playback position.
	 * @param position - the video position to seek to
	 * @throws ActiveCloakException
	 */
	public void seekTo(int position) throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		if (url.startsWith("file://")){
			DownloadManager.getInstance().updateProgress(url, (float)position);		
		}
		engine.seekTo(position);
	}

	/**
	 * This method enable/disable background playback.
	 * @param enable - if the setting value
	 */
	public void setBackgroundPlaybackMode(boolean enable) {
		// Stored so the next open() applies it, and passed on at once if an engine is loaded.
		backgroundPlayback = enable;
		if (engine != null) {
			engine.setBackgroundPlaybackMode(backgroundPlayback);
		}
	}
	
	/**
	 * This method sets the bookmark manager used when the content is opened.
	 * @param manager - the media player's ActiveCloakBookmarkManager
	 * @param bookmarkId - the bookmark identifier
	 * @param interval - the bookmark interval
	 * @throws ActiveCloakException
	 * @throws IOException 
	 */
	public void setBookmarkManager(ActiveCloakBookmarkManager manager, String bookmarkId, int interval) throws ActiveCloakException, IOException {
		// interval is kept as bookmarkIndex. Nothing runs until the next open() starts a bookmark
		// thread.
		synchronized(stateLock) {
			bookmarkManager = manager;
			this.bookmarkId = bookmarkId;
			bookmarkIndex = interval;
		}
	}

	/**
	 * This method enable/disable closed caption
	 * @param enable - if the setting value
	 */
	public void setClosedCaptionEnabled(boolean enable) {
		closedCaptionEnabled = enable;
		
		if (engine != null) {
			engine.setClosedCaptionEnabled(closedCaptionEnabled);
		}
	}
	
	/**
	 * This method sets the heartbeat URL and the interval between heartbeat requests.
	 * @param url - the heartbeat URL
	 * @param interval - the time between heartbeat requests.
	 * @throws ActiveCloakException
	 * @throws IOException 
	 */
	public void setHeartbeatUrl(String url, int interval) throws ActiveCloakException, IOException {
		// There is no handle check; the call goes straight to the native core.
		bridge.setServer(url, interval);
	}

	/**
	 * This method sets the output position and size of the video in the player engine.
	 * 
	 * @return It returns the result of the player engine.
	 * @throws ActiveCloakException
	 */
	public int setOutputPos(int left, int top, int width, int height) throws ActiveCloakException {
		if (handle == 0 || engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		return engine.setOutputPos(left, top, width, height);
	}
	
	/**
	 * This method sets the surface view for scrubbing support. 
	 * @param new scrubbing surface view.
	 * @throws ActiveCloakException
	 */
	public void setScrubbingDisplay(SurfaceView scrubbingView) throws ActiveCloakException {
		if (engine == null || displayRestricted) {
			throw new ActiveCloakException(4124);
		}
		
		engine.setScrubbingDisplay(scrubbingView);
	}
	
	/**
	 * This method sets the locale string for the current audio stream.
	 * @param locale - locale code for the selected audio language.
	 * @throws ActiveCloakException
	 */
	public void setSelectedAudioLocale(String locale) throws ActiveCloakException {
		//use a cached value, if present, and restore when needed
		selectedAudioLocale = locale;
		
		// The locale is cached even with no engine, so open() can apply it to the next engine.
		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			engine.setSelectedAudioLocale(handle, locale);
		} else if (engine == null) {			
		} else {
			bridge.setName(handle, locale);
		}
	}

	/**
	 * This method set the audio stream information.
	 * @param option - the ActiveCloakLocaleOption about audio stream that user selected. option could be set to null, which means use the default one.
	 * @throws ActiveCloakException
	 */
	public void setSelectedAudioLocaleOption(ActiveCloakLocaleOption option) throws ActiveCloakException {
		//If Language ID or Language Name is null, set option to null, which is to use default language
		if (option != null) {
			// An option missing its id or its name counts as null, which means the default
			// language.
			if ((option.getLanguageId() == null) || (option.getLanguageName() == null)) {
				option = null;
			}
		}
		
		//use a cached value, if present, and restore when needed
		selectedAudioOption = option;

		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			engine.setSelectedAudioLocaleOption(option);
		} else if (engine == null) {			
		} else if (option != null) {
			// Non-Obteria engines get only the language id.
			bridge.setName(handle, option.getLanguageId());
		} else {
			bridge.setName(handle, null);
		}
	}
	
	/**
	 * This method sets the locale string for the current subtitle stream.
	 * @param locale - locale code for the selected subtitles language.
	 * @throws ActiveCloakException
	 */
	public void setSelectedSubtitlesLocale(String locale) throws ActiveCloakException {
		//use a cached value, if present, and restore when needed
		this.selectedSubtitlesLocale = locale;

		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			engine.setSelectedSubtitlesLocale(handle, locale);
		} else if (engine == null) {			
		} else {
			bridge.setKey(handle, locale);
		}
	}
	
	/**
	 * This method checks and sets the ActiveCloakLocaleOption
	 * @param option 
	 * @throws ActiveCloakException
	 */
	public void setSelectedSubtitlesLocaleOption(ActiveCloakLocaleOption option) throws ActiveCloakException {

		//check Language ID or Language Name is null, if so, set option to null, which means use the default language
		if (option != null) {
			if ((option.getLanguageId() == null) || (option.getLanguageName() == null)) {
				option = null;
			}
		}
		
		//use a cached value, if present, and restore when needed
		selectedSubtitlesOption = option;

		if (engine != null && engine instanceof PlayerEngine_Obteria) {
			engine.setSelectedSubtitlesLocaleOption(option);
		} else if (engine == null) {			
		} else if (option != null) {
			bridge.setKey(handle, option.getLanguageId());
		} else {
			bridge.setKey(handle, null);
		}
	}

	/**
	 * This method enables or disables waiting for advertisement playing to complete before playing content. 
	 * @param enable - if the setting value
	 */
	public void setWaitAdvertisementEnabled(boolean enable) {
		// Not stored, unlike captions and background mode. It only reaches an engine that is
		// already loaded, so a call before open() has no effect.
		if (engine != null) {
			engine.setWaitAdvertisementEnabled(enable);
		}
	}
	
	/**
	 *This method sets the SurfaceView parameter to be used for content playback. 
	 *@param surfaceView the SurfaceView reference @param frameLayout the frameLayout reference
	 */
	public void setupDisplay(SurfaceView surfaceView, FrameLayout frameLayout) {
		this.surfaceView = surfaceView;
		this.frameLayout = frameLayout;
		// The view is registered only when non-null. A null view clears the field but does not
		// reach PlayerEngine.
		if (this.surfaceView != null) {
			PlayerEngine.setSecureView(this.surfaceView);
		}
	}
	
	/**
	 * Forwards engine events to the player's current event listener. Each method reads the field
	 * once into a local, so the null check and the call see the same listener even if open()
	 * replaces it.
	 */
	private class EngineCallbacks implements PlayerEngine.PlayerEngineCallbacks {

		@Override
		public void onPlayerEngineVideoError(int what, int extra) {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				long result1 = what;
				long result2 = extra;
				long result3 = 0L;
				ActiveCloakEventType eventType = null;
				// what is packed: bits 24-31 hold the module and bits 20-23 the source type. The
				// meaning of the lower bits depends on the source type.
				int moduleId = (what & 0xFF000000) >> 24;
				int sourceType = (what & 0xF00000) >> 20;
				String source;

				if (sourceType == 1) {
					// For source type 1: stream type is bits 16-19, download state 12-15, seeking
					// state 10-11, status 0-9. For example, 0x0112A4C8 gives module 1, source 1,
					// stream type 2, download state 10, seeking state 1 and status 200; the status
					// is also sent as result3.
					int streamType = (what & 0xF0000) >> 16;
					int downloadState = (what & 0xF000) >> 12;
					int seekingState = (what & 0xC00) >> 10;
					int statusCode = what & 0x3FF;
					result3 = statusCode;

					source = "module " + moduleId + " data source " + sourceType + " stream type " + streamType + " download state " + downloadState + " seeking state " + seekingState + " http status code " + statusCode;

				} else if (sourceType == 5) {
					// For source type 5: socket error is bits 14-19, status 12-13, HTTP status
					// 0-11. For example, 0x0250C194 gives module 2, socket error 3, status 0 and
					// HTTP status 404.
					int socketError = (what & 0xFC000) >> 14;
					int statusCode = (what & 0x3000) >> 12;
					int httpStatusCode = what & 0xFFF;

					// Only status 0 maps extra to a specific manifest event. Other values leave
					// eventType null, so only PLAYBACK_ERROR is sent.
					if (statusCode == 0) {
						switch (extra) {
							case 300:
								eventType = ActiveCloakEventType.MANIFEST_PARSE_FAILED_ERROR;
								break;
							case 301:
								eventType = ActiveCloakEventType.MANIFEST_VERSION_UNSUPPORTED_ERROR;
								break;
							case 302:
								eventType = ActiveCloakEventType.MANIFEST_INVALID;
								break;
							case 303:
								eventType = ActiveCloakEventType.MANIFEST_HTTP_INVALID_REQUEST_ERROR;
								// For this event the parameters are rearranged to 0, HTTP status
								// and socket error. The PLAYBACK_ERROR that follows carries the
								// same values.
								result1 = 0;
								result3 = socketError;
								result2 = httpStatusCode;
								break;
							case 700:
								// extra 700 with status 0 is dropped entirely: no event at all, not
								// even PLAYBACK_ERROR.
								return;
						}
					}
					source = "module " + moduleId + " data source " + sourceType + " socket error " + socketError + " status code " + statusCode + " http status code " + httpStatusCode;
				} else {
					// Other source types pass what and extra through unchanged, with a null
					// description.
					source = null;
				}

				// The specific event always precedes the generic PLAYBACK_ERROR.
				if (eventType != null) {
					eventListener.onEvent(eventType, result1, result2, result3, source);
				}

				eventListener.onEvent(ActiveCloakEventType.PLAYBACK_ERROR, result1, result2, result3, source);
			}

		}

		@Override
		public void onPlayerEngineBitRateChanged(int arg) {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.BITRATE_CHANGED, 0, 0, arg, "");
			}
		}

		@Override
		public void onPlayerEngineBufferingEnd() {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.BUFFERING_END, 0, 0, 0, "");
			}
		}

		@Override
		public void onPlayerEngineBufferingStart() {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.BUFFERING_START, 0, 0, 0, "");
			}
		}

		@Override
		public void onPlayerEngineDurationChanged(int duration) {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.DURATION_CHANGED, duration, 0, 0, "");
			}
		}

		@Override
		public void onPlayerEngineMultipleAudioStreams() {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.MULTIPLE_AUDIO_STREAMS, 0, 0, 0, "");
			}
		}

		@Override
		public void onPlayerEngineMultipleSubtitleStreams() {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.MULTIPLE_SUBTITLE_STREAMS, 0, 0, 0, "");
			}

		}

		@Override
		public void onPlayerEngineSeekCompleted(int position) {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.POSITION_CHANGED, position, 0, 0, "");
			}
		}

		@Override
		public void onPlayerEngineTimedMetaDataUpdated(Object hashmap) {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				// The lock is this callbacks object, so it orders concurrent metadata updates
				// among themselves.
				synchronized(this) {
					// Non-HashMap payloads are dropped without being stored, as are all payloads
					// while no listener is set.
					if (hashmap instanceof HashMap) {
						ActiveCloakMediaPlayer.this.timedMetadata.put(ActiveCloakMediaPlayer.this.timedMetadataKey, (HashMap) hashmap);
		
						// The listener gets the key the map was stored under, before the key
						// advances. For example, after key 99 the next update uses key 0 and
						// replaces whatever is still there.
						eventListener.onEvent(ActiveCloakEventType.TIMED_METADATA_UPDATED, ActiveCloakMediaPlayer.this.timedMetadataKey, 0, 0, "");
						ActiveCloakMediaPlayer.this.timedMetadataKey += 1;
						ActiveCloakMediaPlayer.this.timedMetadataKey = ActiveCloakMediaPlayer.this.timedMetadataKey % 100;// max 100 items
					}
				}
			}
		}

		@Override
		public void onPlayerEngineVideoCompleted() {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.PLAYBACK_COMPLETED, 0, 0, 0, "");
			}
		}

		@Override
		public void onPlayerEngineVideoStart() {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.PLAYBACK_STARTED, 0, 0, 0, "");
			}
		}

		@Override
		public void onPlayerEngineVideoStop() {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(ActiveCloakEventType.PLAYBACK_STOPPED, 0, 0, 0, "");
			}
		}

		@Override
		public void onPlayerEventPosted(ActiveCloakEventType type, long result1, long result2, long result3, String description) {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				eventListener.onEvent(type, result1, result2, result3, description);
			}
		}

		@Override
		public void onPlayerSecurityWarning() {
			ActiveCloakEventListener eventListener = ActiveCloakMediaPlayer.this.eventListener;
			if (eventListener != null) {
				// A security warning reaches the listener as PLAYBACK_ERROR with result1 set to
				// 2000.
				eventListener.onEvent(ActiveCloakEventType.PLAYBACK_ERROR, 2000L, 0, 0, "");
			}
		}
	}
}
