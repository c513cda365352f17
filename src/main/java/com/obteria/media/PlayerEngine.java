package com.obteria.media;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for the pluggable player engines. Engines are looked up by name among the PlayerEngine_ classes of this
 * package and created through reflection. The overlay player uses this common interface for playback.
 */
public abstract class PlayerEngine{
	
	/**
	 * Key for if a stream is seekable.
	 */
	static String isSeekableKey = "IsSeekable";
	/**
	 * Key for if a stream is pausable.
	 */
	static String isPausableKey = "IsPausable";
	/**
	 * Key for id3 tagging.
	 */
	static String id3TagKey = "ID3Tag";
	/**
	 * Key for video stream id.
	 */
	static String currVideoStreamIdKey = "CurrVideoStreamID";
	/**
	 * Key for audio stream id.
	 */
	static String currAudioStreamIdKey = "CurrAudioStreamID";
	/**
	 * Key for text stream id.
	 */
	static String currTextStreamIdKey = "CurrTextStreamID";
	/**
	 * Key for stream num.
	 */
	static String streamNumKey = "StreamNum";
	/**
	 * Key for array of stream information.
	 */
	static String arrStreamInformationKey = "ArrStreamInformation";
	/**
	 * Key for caption languages.
	 */
	static String captionLanguagesKey = "CaptionLanguages";
	/**
	 * Key for number of channels.
	 */
	static String originalChannelCountKey = "OriginalChannelCount";
	/**
	 * Key for audio down-mixed flag.
	 */
	static String audioDownMixedKey = "AudioDownMixed";
	/**
	 * Key for encoding type.
	 */
	static String encodingTypeKey = "EncodingType";
	/**
	 * Key for text data.
	 */
	static String textDataKey = "TextData";
	/**
	 * Key for picture data.
	 */
	static String pictureDataKey = "PictureData";
	/**
	 * Key for MIME type.
	 */
	static String mimeTypeKey = "MimeType";
	/**
	 * Key for title.
	 */
	static String titleKey = "Title";
	/**
	 * Key for album.
	 */
	static String albumKey = "Album";
	/**
	 * Key for artist.
	 */
	static String artistKey = "Artist";
	/**
	 * Key for date.
	 */
	static String dateKey = "Date";
	/**
	 * Key for genre.
	 */
	static String genreKey = "Genre";
	/**
	 * Key for session info.
	 */
	static String sessionInfoKey = "SessionInfo";
	/**
	 * Key for track name.
	 */
	static String trackNameKey = "TrackName";
	/**
	 * Key for year.
	 */
	static String yearKey = "Year";
	/**
	 * Key for picture.
	 */
	static String pictureKey = "Picture";
	/**
	 * Key for lyric.
	 */
	static String lyricKey = "Lyric";
	/**
	 * Key for private frame.
	 */
	static String privateFrameKey = "PrivateFrame";
	/**
	 * Engine mode set by loadEngine: 1 if the play mode was 1, otherwise 0.
	 */
	protected static int engineMode = -1;
	/**
	 * Key for audio passthrough.
	 */
	static String audioPassThroughKey = "AudioPassThrough";
	/**
	 * Key for audio MIME type.
	 */
	static String audioMimeTypeKey = "AudioMimeType";
	private static String logTag = "PlayerEngine";
	/**
	 * Last engine chosen by loadEngine. It is shared by all callers and only replaced by another
	 * loadEngine call.
	 */
	private static PlayerEngine currentEngine;	
	
	/**
	 * Key for comment.
	 */
	static String commentKey = "Comment";
	/**
	 * Key for text.
	 */
	static String textKey = "Text";
	/**
	 * Key for ID.
	 */
	static String idKey = "ID";
	/**
	 * Key for track type.
	 */
	static String trackTypeKey = "Type";
	/**
	 * Key for name.
	 */
	static String nameKey = "Name";
	/**
	 * Key for language.
	 */
	static String trackLanguageKey = "Language";
	/**
	 * Key for attributes.
	 */
	static String attrCountKey = "AttrCount";
	/**
	 * Key for count.
	 */
	static String trackCountKey = "TrackCount";
	/**
	 * Key for current track id.
	 */
	static String currTrackIdKey = "CurrTrackID";
	/**
	 * Key for attribute id.
	 */
	static String currCustomAttrIdKey = "CurrCustomAttrID";
	/**
	 * Key for if this is an iframe.
	 */
	static String isIframeTrackKey = "IsIframeTrack";
	/**
	 * Key for disabled.
	 */
	static String isDisabledKey = "IsDisabled";
	/**
	 * Key for track information.
	 */
	static String trackInfoKey = "TrackInfo";
	/**
	 * Key for attribute info.
	 */
	static String customAttrInfoKey = "CustomAttrInfo";
	/**
	 * Key for track id.
	 */
	static String trackIdKey = "TrackID";
	/**
	 * Key for attribute id.
	 */
	static String customAttribIdKey = "CustomAttribID";
	/**
	 * Key for bandwidth.
	 */
	static String bandWidthKey = "BandWidth";
	/**
	 * Key for type.
	 */
	static String customAttrTypeKey = "Type";
	/**
	 * Key for codec type.
	 */
	static String codecTypeKey = "CodecType";
	/**
	 * Key for valid attr pair.
	 */
	static String validKey = "Valid";
	/**
	 * Key for reason.
	 */
	static String reasonKey = "Reason";
	/**
	 * Key for id.
	 */
	static String attrIdKey = "ID";
	/**
	 * Key for name.
	 */
	static String attrNameKey = "Name";
	/**
	 * Key for value.
	 */
	static String attrValueKey = "Value";
	/**
	 * Key for video passthrough.
	 */
	static String videoPassThroughKey = "VideoPassThrough";
	/**
	 * Key for video MIME type.
	 */
	static String videoMimeTypeKey = "VideoMimeType";
	/**
	 * Registered integer properties, keyed by property name.
	 */
	static HashMap properties = new HashMap();
	/**
	 * Play mode passed to the last loadEngine call.
	 */
	protected static int loadMode = -1;
	/**
	 * Read by the prepared listener; when true, the engine is forced into pause once preparation
	 * finishes.
	 */
	protected static boolean oplEnforceFlag = false;
	
	/**
	 * Key for average frames decoded in a secure session
	 */
	static String aveDecodedFpsKey = "AveDecodedFPS";

	/**
	 * Key for average frames displayed in a secure session
	 */
	static String aveDisplayedFpsKey = "AveDisplayedFPS";

	/**
	 * Key for total frames decoded within a secure playback session
	 */
	static String decodedFramesKey = "DecodedFrames";

	/**
	 * Key for total frames displayed within a secure playback session
	 */
	static String displayedFramesKey = "DisplayedFrames";

	/**
	 * Key for total frames decoded within the auth session
	 */
	static String totalDecodedFramesKey = "TotalDecodedFrames";

	/**
	 * Key for total frames displayed within the auth session
	 */
	static String totalDisplayedFramesKey = "TotalDisplayedFrames";

	/**
	 * The type of media being played
	 */
	static String mediaTypeKey = "MediaType";

	/**
	 * The duration of the playing media
	 */
	static String mediaDurationKey = "MediaDuration";

	/**
	 * Key for decoding class in a secure session
	 */
	static String videoCodecClassKey = "VideoCodecClass";

	/**
	 * Key for the decoding mechanism in a secure session
	 */
	static String videoCodecKey = "VideoCodec";

	/**
	 * Key for the FourCC code of the content in a secure session
	 */
	static String videoFourCcKey = "VideoFourCC";

	/**
	 * Key for the profile of the decoded content in a secure session
	 */
	static String videoProfileKey = "VideoProfile";

	/**
	 * Key for the video level of the decoded content in a secure session
	 */
	static String videoLevelKey = "VideoLevel";

	/**
	 * Key indicating video decoding error code returned by the codec
	 */
	static String videoCodecErrorKey = "VideoCodecError";

	/**
	 * Key for the video width of the decoded content in a secure session
	 */
	static String videoWidthKey = "VideoWidth";

	/**
	 * Key for the video height of the decoded content in a secure session
	 */
	static String videoHeightKey = "VideoHeight";

	/**
	 * Key for the video frame rate of the decoded content in a secure session
	 */
	static String videoFrameRateKey = "VideoFrameRate";

	/**
	 * Key for the video bit rate of the decoded content in a secure session
	 */
	static String videoBitRateKey = "VideoBitRate";

	/**
	 * Key for the audio codec of the decoded content in a secure session
	 */
	static String audioCodecKey = "AudioCodec";

	/**
	 * Key for the audio four CC key of the decoded content in a secure session
	 */
	static String audioFourCcKey = "AudioFourCC";

	/**
	 * Key for the audio sampling rate of the decoded content in a secure session
	 */
	static String audioSamplingRateKey = "AudioSamplingRate";

	/**
	 * Key for the audio number of channels of the decoded content in a secure session
	 */
	static String audioNumOfChannelKey = "AudioNumOfChannel";

	/**
	 * Key for the audio bit rate of the decoded content in a secure session
	 */
	static String audioBitRateKey = "AudioBitRate";

	/**
	 * Name filter for the engine to load; empty or null matches every engine.
	 */
	static String loadedPlayerName = "";

	/**
	 * Engines already created, keyed by the requested engine name
	 */
	static Map enginesByName;       
	
	static {
		// Defaults registered at class load. getProperty returns these until setProperty
		// overwrites them, and returns -1 for any other key.
		properties.put(ActiveCloakPropertyType.SEGMENT_SEQUENCE_ALIGNMENT.toString(), 1);
		properties.put(ActiveCloakPropertyType.SEGMENT_FORMAT_VERIFICATION.toString(), 1);
		properties.put(ActiveCloakPropertyType.ENABLE_IFRAME_FEATURE.toString(), 0);
		properties.put(ActiveCloakPropertyType.BITRATE_ADJUSTING_LEVEL.toString(), 0);
	}
	
	/**
	 * Builds the list of engine classes that pass the name filter and whose instance reports the
	 * requested name. Each candidate is instantiated just to read getName(), so its constructor
	 * runs on every lookup. Returns an empty list, never null.
	 */
	private static ArrayList findPlayerClasses(String requestedEngine) {
		ArrayList playerClasses = new ArrayList();
	    // Order matters: findPlayerClass and instantiateClass(String) take the first match, so an
	    // earlier entry wins when several engines qualify.
	    String[] engineNames = new String[] { "External01", "External02", "Native", "Obteria" };
		
        for(String engine: engineNames) {
        	// The filter is a case-insensitive substring match against the engine suffix. For
        	// example "nat" selects only PlayerEngine_Native, while "External" selects both
        	// External engines. A null or empty filter keeps all four candidates.
        	if ((PlayerEngine.loadedPlayerName == null) || 
        			(PlayerEngine.loadedPlayerName.length() == 0) ||
        			(engine.toLowerCase().contains(PlayerEngine.loadedPlayerName.toLowerCase()))) {
        		playerClasses.add("com.obteria.media.PlayerEngine_" + engine);
        	}
        }
        
        ArrayList engineClasses = new ArrayList();
        // Iterates the candidate names in the order built above, so the result keeps that order.
        Iterator it = playerClasses.iterator();
        while(it.hasNext()) {
            try {
            	String classname = (String) it.next();
            	// Engine classes may be absent from a build; a missing one is skipped.
            	Class klass = Class.forName(classname);
            	PlayerEngine candidate = PlayerEngine.instantiateClass(klass);
            	// With a null requestedEngine any instantiable engine qualifies. Otherwise
            	// getName() must equal it exactly, including case.
            	if((candidate != null) && ((requestedEngine == null) || (candidate.getName().equals(requestedEngine)))) {
            		engineClasses.add(klass);
            	}

            } catch (ClassNotFoundException e) {
                // A missing class also clears the global name filter, so later lookups in this
                // process match every engine. doesPlayerClassExist restores the filter afterwards;
                // other callers do not.
                loadedPlayerName = null;
            	continue;
            }
        }
		
		return engineClasses;
	}

	/**
	 * Returns the first matching engine class in search order, or null when none matches.
	 */
	private static Class findPlayerClass(String requestedEngine) {
        ArrayList engineClasses = PlayerEngine.findPlayerClasses(requestedEngine);
        Class playerClass = null;
        if(engineClasses.size() > 0) {
        	playerClass = (Class) engineClasses.get(0);
        }
		return playerClass;
	}

    /**
     * Checks whether a player engine with the given name can be instantiated
     *
     * @param playerName The name of the player engine as known by the overlay player
     *
     * @return boolean True if engine library exist and can be instantiated
     */
	public static boolean doesPlayerClassExist(String playerName) {
        // The filter is swapped in only for this check and restored afterwards. That keeps the
        // probe from changing which engine later loads, and it also undoes any clearing done by
        // findPlayerClasses.
        String oldPlayerName = PlayerEngine.loadedPlayerName;
        PlayerEngine.loadedPlayerName = playerName;
        boolean response = (PlayerEngine.findPlayerClasses(playerName).size() > 0);
        PlayerEngine.loadedPlayerName = oldPlayerName;
        return response;
    }
	
    /**
     * Enables or disables integrated drm on the current engine class, if that class supports it.
     * 
     * @param enable the dynamic property to activate the integrated DRM unpackaging.
     */
	public static void enableIntegratedDrm(boolean enable) {
        // Looks up the class of the current engine name, not the instance returned by loadEngine.
        // The result can therefore differ from the running engine if the name filter changed.
        Class engineClass = PlayerEngine.findPlayerClass(PlayerEngine.getCurrentPlayerName());
        if(engineClass != null) {
        	try {
	            Class[] paramTypes = new Class[1];
	            paramTypes[0] = boolean.class;
				// getDeclaredMethod only finds a method declared on the engine class itself, not
				// an inherited one. Invoking with a null target requires it to be static.
				Method method = engineClass.getDeclaredMethod("enableIntegratedDrm", paramTypes);
	            Object[] args = new Object[1];
	            args[0] = enable;
	            // Every reflection failure is swallowed, so engines without this method silently
	            // ignore the call.
	            method.invoke(null, args);
	        } catch (SecurityException e) {
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalArgumentException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }
        }
	}
    /**
     * Return the name of the currently loaded player engine
     * 
     * @return String the name of the player engine
     */
	public static String getCurrentPlayerName() {
        // A null or empty filter falls back to the default name, for example "" gives "Native".
        String name = PlayerEngine.loadedPlayerName;
        if ((name != null) && (name.length() != 0)) {
        	return name;
        }
        return PlayerEngine.getDefaultPlayerName();
	}
    /**
     * Return the name of the default player engine
     * 
     * @return String playerName The name of the player engine
     */
	public static String getDefaultPlayerName() {
		return "Native";
	}
	
    /**
     * Returns the oplEnforceFlag value (if it's true, then the player will be paused)
     * @hide
     * @return boolean True if the player is to be paused
     */
	public static boolean getOplEnforceFlag() {
		return PlayerEngine.oplEnforceFlag;
	}
    /**
     * Return the map of existing registered properties
     * 
     * @hide
     * @return the registered properties
     */
    public static Map getProperties() {
        return PlayerEngine.properties;
    }
    /**
     * Returns the a value for a registered property
     * 
     * @param property Property type
     * 
     * @return property key HashMap value, or -1 if the property is not registered
     */
    public static int getProperty(String property) {
        // A missing key yields -1. A property stored as -1 looks the same, so callers cannot tell
        // the two apart.
        if(!PlayerEngine.properties.containsKey(property)) {
            return -1;
        }
        // Values are stored only as boxed ints by setProperty and the static defaults, so this
        // cast relies on nobody putting another type into the map from getProperties().
        return (Integer) PlayerEngine.properties.get(property);
    }

    /**
     * Instantiates a PlayerEngine object based on the passed in Class object and returns it.
     * 
     * @param pluginClass Class object
     * 
     * @return PlayerEngine object based on the passed in Class object
     */
	public static PlayerEngine instantiateClass(Class pluginClass) {
		PlayerEngine plugin = null;
        if(pluginClass != null) {
        	try {
                // Calls the public no-argument constructor. Instantiation failures are swallowed
                // and give null.
                Constructor ctor = pluginClass.getConstructor();
                Object obj = ctor.newInstance();
                plugin = (PlayerEngine) obj;
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (SecurityException e) {
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

        return plugin;
	}
    /**
     * Instantiates a PlayerEngine object based on the passed in name.
     * 
     * @param requestedEngine The name of the requested engine
     * 
     * @return plugin PlayerEngine object
     */
	public static PlayerEngine instantiateClass(String requestedEngine) {
        // Same first-match rule as findPlayerClass; a null class below makes the result null.
        ArrayList engineClasses = PlayerEngine.findPlayerClasses(requestedEngine);
        Class playerClass = null;
        if(engineClasses.size() > 0) {
        	playerClass = (Class) engineClasses.get(0);
        }
        PlayerEngine plugin = PlayerEngine.instantiateClass(playerClass);
        
		return plugin;
	}

    /**
     * Returns true if integrated drm is enabled on the current engine class. Note that this value may
     * change depending upon which player engine is currently loaded.
     * 
     * @return boolean True if integrated drm is enabled
     */
	public static boolean integratedDrmEnabled() {
        // Like supportsIntegratedDrm, this asks the engine class through a static declared method,
        // and any failure or a missing method reads as false.
        Class engineClass = PlayerEngine.findPlayerClass(PlayerEngine.getCurrentPlayerName());
        if(engineClass != null) {
        	try {
	            Method method = engineClass.getDeclaredMethod("integratedDrmEnabled", (Class []) null);
	            Object[] args = null;
				// The method must return a Boolean; a null return would fail on unboxing outside
				// the caught exceptions.
				return (Boolean) method.invoke(null, args);
	        } catch (SecurityException e) {
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalArgumentException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }

        }
		return false;
	}

	/** 
	 * Load an engine
	 * 
	 * @param activity the activity
	 * @param url a url.
	 * @param localPlayMode play mode
	 * @param videoViewLayer the video view layer
	 * @param graphicsViewLayer the graphics view layer
	 * @param contentOverlayLayout the content overlay layout
	 * @param callbacks the callbacks
	 * 
	 * @return PlayerEngine object
	 */
	public static PlayerEngine loadEngine(Activity activity, String url, int localPlayMode, VideoView videoViewLayer, SurfaceView graphicsViewLayer, FrameLayout contentOverlayLayout, PlayerEngineCallbacks callbacks) {

		return PlayerEngine.loadEngine(PlayerEngine.getCurrentPlayerName(), activity, url, localPlayMode, videoViewLayer, graphicsViewLayer, contentOverlayLayout, callbacks);
	}
	/** 
	 * Load a specified engine
	 * 
	 * @param requestedEngine the requested engine
	 * @param activity the activity
	 * @param url a url.
	 * @param localPlayMode the local play mode
	 * @param videoViewLayer the video view layer
	 * @param graphicsViewLayer the graphics view layer
	 * @param contentOverlayLayout the content overlay layout
	 * @param callbacks the callbacks
	 * 
	 * @return PlayerEngine object
	 */
	public static PlayerEngine loadEngine(String requestedEngine, Activity activity, String url, int localPlayMode, VideoView videoViewLayer, SurfaceView graphicsViewLayer, FrameLayout contentOverlayLayout, PlayerEngineCallbacks callbacks) {
		// loadMode keeps the raw value, while engineMode collapses it to 1 for mode 1 and 0 for
		// anything else. For example, mode 2 gives engineMode 0.
		PlayerEngine.loadMode = localPlayMode;
        if(localPlayMode == 1) {
        	PlayerEngine.engineMode = 1;
        } else {
        	PlayerEngine.engineMode = 0;
        }
        // The cache is created lazily on the first load and lives for the life of the process.
        if(PlayerEngine.enginesByName == null) {
        	PlayerEngine.enginesByName = new HashMap();
        }
        // Engines are cached by requested name, so a repeat load reuses the same instance and only
        // re-runs setup with the new views, url and callbacks.
        if(PlayerEngine.enginesByName.containsKey(requestedEngine)) {
        	PlayerEngine.currentEngine = (PlayerEngine) PlayerEngine.enginesByName.get(requestedEngine);
        	// This path runs even if unloadEngine already released the cached instance.
        	PlayerEngine.currentEngine.setup(activity, url, videoViewLayer, graphicsViewLayer, contentOverlayLayout, callbacks);
        } else {
        	// On a cache miss, a probe instance is created and its createEngine produces the
        	// engine that is actually kept. That engine may be a different object.
        	PlayerEngine probe = PlayerEngine.instantiateClass(requestedEngine);
        	// If createEngine returns null, currentEngine becomes null and nothing is cached. If
        	// no class matches at all, currentEngine is left as it was and the previous engine is
        	// returned.
        	if((probe != null) && ((PlayerEngine.currentEngine = probe.createEngine(activity, url, videoViewLayer, graphicsViewLayer, contentOverlayLayout, callbacks)) != null)) {
        		PlayerEngine.enginesByName.put(requestedEngine, PlayerEngine.currentEngine);
        	}
        }

        return PlayerEngine.currentEngine;
	}
	/**
	 * Set the name of the player engine to load
	 * 
	 * @param playerEngine the player engine
	 */
	public static void loadSpecificEngine(String playerEngine) {

		PlayerEngine.loadedPlayerName = playerEngine;
	}
    /**
     * Set the oplEnforceFlag. Setting it to true will ensure the player to be paused
     * @hide
     * @param value True if  player is paused, false if it is playing
     */
	public static void setOplEnforceFlag(boolean value) {
		PlayerEngine.oplEnforceFlag = value;
	}
	/**
	 * Set a key/value pair.
	 * 
	 * @param property The key
	 * @param value The value paired with the key
	 */
	public static void setProperty(String property, int value) {
        // Overwrites any earlier value, including the static defaults. The key is not checked
        // against known property types.
        PlayerEngine.properties.put(property, value);
    }
	/**
	 * Marks the given SurfaceView as secure through reflection, if the view supports it.
	 * 
	 * @param view the SurfaceView to secure
     */
	public static void setSecureView(SurfaceView view) {
        // Looks up a public setSecure(boolean) at run time, so views lacking it are left
        // unchanged. Any exception from lookup or call is swallowed.
        Class klass = view.getClass();
		try {
			Method method = klass.getMethod("setSecure", Boolean.TYPE);
	        Object[] params = new Object[1];
	        params[0] = Boolean.valueOf(true);
			method.invoke(view, params);
		} catch (Exception e) {
		}
	}
	/**
	 * Return true if an Integrated Drm is supported
	 * 
	 * @return if Integrated DRM is supported
	 */
	public static boolean supportsIntegratedDrm() {
		// Static method on the current engine class; a missing method, an unmatched name or any
		// reflection failure gives false.
		Class klass = PlayerEngine.findPlayerClass(PlayerEngine.getCurrentPlayerName());
		if(klass != null) {
        	try {
	            Method method = klass.getDeclaredMethod("supportsIntegratedDrm", (Class [])null);
	            Object[] args = null;
				return (Boolean) method.invoke(null, args);
	        } catch (SecurityException e) {
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalArgumentException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }

		}
		return false;
	}
	
	/**
	 * Release the currently loaded player engine
	 */
	public static void unloadEngine() {

		// Releases the player but keeps both currentEngine and the cache entry. A later loadEngine
		// with the same name therefore reuses this instance through setup.
		if(PlayerEngine.currentEngine != null) {
			PlayerEngine.currentEngine.releasePlayer();
	    }
	}
	/**
	 * Create the engine, if needed
	 * 
	 * @param activity the activity
	 * @param url a url
	 * @param videoViewLayer the video view layer
	 * @param graphicsViewLayer the graphics view layout
	 * @param contentOverlayLayout the content overlay layout
	 * @param callbacks the callbacks
	 * 
	 * @return PlayerEngine object
	 */
	protected abstract PlayerEngine createEngine(Activity activity, String url, VideoView videoViewLayer, SurfaceView graphicsViewLayer, FrameLayout contentOverlayLayout, PlayerEngineCallbacks callbacks);
	/**
	 * Sets a cached engine up again with new views, url and callbacks.
	 */
	public abstract PlayerEngine setup(Activity activity, String url, VideoView videoViewLayer, SurfaceView graphicsViewLayer, FrameLayout contentOverlayLayout, PlayerEngineCallbacks callbacks);
    /**
     * Display the given subtitle cue.
     * @param subtitleCue  Represents the SubtitleCue info to display.
     */
	public abstract void displayRenderable(SubtitleCue subtitleCue);
	/**
	 * Get available audio options.
	 * 
	 * @param contentId the content id
	 * 
	 * @return List of available audio options
	 */
	public List getAvailableAudioOptions(long contentId) {
		// Default returns null, not an empty list; callers must check for null with engines that
		// do not override this.
		return null;
	}
	/**
	 * Get available subtitle options.
	 * 
	 * @param contentId the content id
	 * 
	 * @return List of available subtitle options
	 */
	public List getAvailableSubtitleOptions(long contentId) {
		return null;
	}
	/**
	 * Get the bit rate of the engine.
	 * 
	 * @return bit rate, in bits per second.
	 */
	public abstract int getBitRate();
	/**
	 * Gets the buffer status. Returns a value between 0 and 100 which indicates how much of the buffer is filled.
	 * @return The buffer status as an int value between 0 and 100
	 */
    public abstract int getBufferStatus();
	/**
	 * Get the content meta info
	 * 
	 * @return content meta info
	 */
	public abstract Map getContentInfo();
	/**
	 * Get the current progress of the media.
	 * 
	 * @return the current position in milliseconds.
	 */
	public abstract int getCurrentPosition();
	/**
	 * Get the user-friendly display name of the engine
	 * 
 	 * @return the user-friendly display name of the engine
	 */
	public abstract String getDisplayName();
	/**
	 * Get the duration of the media.
	 * 
	 * @return the duration in milliseconds.
	 */
	public abstract int getDuration();
	/**
	 * Get the name of the engine
	 * 
 	 * @return the name of the engine
	 */
	public abstract String getName();
	/**
	 * Get the selected audio locale.
	 * 
	 * @param authorizationToken the authorization token
	 * 
	 * @return the selected audio locale
	 */
	public String getSelectedAudioLocale(long authorizationToken) {
		return null;
	}
    /**
     * Returns the currently selected {@link ActiveCloakLocaleOption} for audio streams.
     *
     * @return The currently selected Audio {@link ActiveCloakLocaleOption}
     */
	public ActiveCloakLocaleOption getSelectedAudioLocaleOption() {
		return null;
	}
	/**
	 * Get the selected subtitle locale.
	 * 
	 * @param authorizationToken the authorization token
	 * 
	 * @return the selected subtitle locale
	 */
	public String getSelectedSubtitlesLocale(long authorizationToken) {
		return null;
	}
    /**
     * Returns the currently selected {@link ActiveCloakLocaleOption} for subtitle streams.
     *
     * @return The currently selected subtitle {@link ActiveCloakLocaleOption}
     */
	public ActiveCloakLocaleOption getSelectedSubtitlesLocaleOption() {
		return null;
	}
	/**
	 * Obtains the shared objects.
	 * 
	 * @return the shared objects
	 */
	public abstract String[] getSharedObjects();
	/**
	 * Get the height of the video.
	 * 
	 * @return The height of the video
	 */
	public abstract int getVideoHeight();
	/**
	 * Get the width of the video.
	 * 
	 * @return The width of the video
	 */
	public abstract int getVideoWidth();
	/**
	 * Is this live content.
	 * 
	 * @return live
	 */
	public abstract boolean isLive();
	/**
	 * Is this playing.
	 * 
	 * @return the playing state
	 */
	public abstract boolean isPlaying();
	/**
	 * Is scrubbing supported.
	 * 
	 * @return True if scrubbing is supported
	 */
	public abstract boolean isScrubbingSupported();
	/**
     * Start playing the media.
     */
	public abstract void play();
	/**
     * Pause the player.
     */
	public abstract void pause();
	/**
	 * Release the media player
	 */
	public abstract void releasePlayer();
    /** Remove the given renderable from the scene.
     *  @param subtitleCue represents the SubtitleCue to be removed.
     */
	public abstract void removeRenderable(SubtitleCue subtitleCue);
	/**
     * Resume the player.
     */
	public abstract void resume();
	/**
     * Seek to the specified scrub position.
	 * 
	 * @param msec the position in milliseconds
	 */
	public abstract void seekScrubbingTo(int msec);
	/**
     * Seek to the specified position.
	 * 
	 * @param msec the position in milliseconds
	 */
	public abstract void seekTo(int msec);
	/**
	 * No-op by default; only engines that override it react to background playback.
	 */
	public void setBackgroundPlaybackMode(boolean mode) {
		
	}
    /**
     * Set/clears the media's cancelRead flag.
     * @param cancel Set to 0 to clear the cancelRead flag; set to 1 to set the cancel flag.
     */
	public abstract void setCancelRead(int cancel);
    /**
     * Respond to Close Caption selection changes.
     * @param enabled  Set to true to enable the closed caption container; set to false to disable the closed caption container.
     */
	public abstract void setClosedCaptionEnabled(boolean enabled);
    /**
     * Sets the HTTP Headers.
     * @param httpHeaders the HTTP headers
     * @throws ActiveCloakException always, unless an engine overrides this method
     */
	public void setHttpHeaders(String httpHeaders) throws ActiveCloakException {
		throw new ActiveCloakException(4100, "Result: 4100");
	}
	/**
	 * Set the URL to the given value.
	 * 
	 * @param url A new URL
	 */
	public abstract void setUrl(String url);
    /**
     * Set whether or not to wait for the Ad-Service to play ads.
     * @param enabled  Set to true to wait for ads, set to false to play without waiting for ads
     */
	public abstract void setWaitAdvertisementEnabled(boolean enabled);
    /**
     * Sets the playback location
     * 
     * @param left The left position of the player
     * @param top The top position of the player
     * @param width The width of the player
     * @param height The height of the player
     */
	public abstract int setOutputPos(int left, int top, int width, int height);
	/**
	 * Set the surface used for the scrubbing display
	 * 
	 * @param surfaceView the surface view
	 */
	public abstract void setScrubbingDisplay(SurfaceView surfaceView);
    /**
     * Select the provided locale as the currently active audio stream
     * @param authorizationToken Holds the agent's authorization token
     * @param locale A Locale string to set as the currently active audio stream
     */
	public void setSelectedAudioLocale(long authorizationToken, String locale) {
		return;
	}
    /**
     * Sets the currently selected {@link ActiveCloakLocaleOption} for audio streams.
     * @param option Locale {@link ActiveCloakLocaleOption} representing currently selected Audio option.
     */
	public void setSelectedAudioLocaleOption(ActiveCloakLocaleOption option) {
		return;
	}
    /**
     * Select the provided locale as the currently active subtitle stream
     * @param authorizationToken Holds the agent's authorization token
     * @param locale A Locale string to set as the currently active subtitle stream
     */
	public void setSelectedSubtitlesLocale(long authorizationToken, String locale) {
		return;
	}
    /**
     * Sets the currently selected {@link ActiveCloakLocaleOption} for subtitle streams.
     * @param option Locale {@link ActiveCloakLocaleOption} representing currently selected Subtitle option.
     */
	public void setSelectedSubtitlesLocaleOption(ActiveCloakLocaleOption option) {
		return;
	}
    /**
     * Show the output.
     * 
     * @param show True if the output should be show
     */
	public abstract void show(boolean show);
	/**
	 * Start the player.
	 * 
	 * @param activity the activity
	 * @param playbackPosition the point to start playback
	 */
	public abstract void start(Activity activity, int playbackPosition);
    /**
     * Start the media with preferred audio and caption options.
     * <p>
     * NOTE: This default implementation ignores the options and calls 'start(Activity, playbackPosition)'.
	 * 
	 * @param activity the activity
	 * @param playbackPosition the point to start playback
	 * @param audioOption The preferred audio language
	 * @param captionOption The preferred caption language
	 */
	public void start(Activity activity, int playbackPosition, ActiveCloakLocaleOption audioOption, ActiveCloakLocaleOption captionOption) {
		this.start(activity, playbackPosition);
		return;
	}
	/**
	 * Stop player
	 */
	public abstract void stop();
    /**
     * Return if this player supports HLS content
     * 
     * @return True if the player supports HLS
     */
	public abstract boolean supportsHls();
	/**
	 * Return if this player supports HTTPS protocol
	 * 
	 * @return True if the player supports HTTPS
	 */
	public abstract boolean supportsHttps();
	/**
	 * Return if this player supports IIS content
	 * 
	 * @return True if the player supports IIS
	 */
	public abstract boolean supportsIis();
    
	/**
	 * Interface for passing along player info to player engine.
	 */
	public interface PlayerEngineCallbacks
    {
		/**
		 * This method is called when an event is posted from SDK.
		 * @param eventType The type of event generated.
		 * @param result1 An extended value sent with the event
		 * @param result2 An extended value sent with the event
		 * @param result3 An extended value sent with the event
		 * @param eventMessage A human readable text describing the event that was generated
		 */
		public void onPlayerEventPosted(ActiveCloakEventType eventType, long result1, long result2, long result3, String eventMessage);
    	/**
    	 * This called when the current bitrate has changed mostly during adaptive bitrates.
    	 * @param newBitRate The new bitrate.
    	 */
    	public void onPlayerEngineBitRateChanged(int newBitRate);
    	/**
    	 * This method is called when the video player starts buffering.
    	 */
    	public void onPlayerEngineBufferingStart();
    	/**
    	 * This method is called when the video player ends buffering.
    	 */
    	public void onPlayerEngineBufferingEnd();
    	/**
    	 * This method is called when the total duration of the video changes.
    	 * @param newDuration The duration.
    	 */
    	public void onPlayerEngineDurationChanged(int newDuration);
    	/**
    	 * Called with the player engine recognizes that media with multiple available audio tracks is now playing.
    	 * <p>
    	 * NOTE: You can now call PlayerEngine.getAvailableAudioOptions() in order to query the available audio tracks.
    	 */
    	public void onPlayerEngineMultipleAudioStreams();
    	/**
    	 * Called with the player engine recognizes that media with multiple available subtitle (caption) tracks is now playing.
    	 * <p>
    	 * NOTE: You can now call PlayerEngine.getAvailableSubtitleOptions() in order to query the available caption tracks.
    	 */
    	public void onPlayerEngineMultipleSubtitleStreams();
    	/**
    	 * This method is called when there is a playback error.
    	 * 
    	 * @param what is the error type.
    	 * @param extra is the error code.
    	 */
    	public void onPlayerEngineVideoError(int what, int extra);
    	/**
    	 * This method is called when the video is complete.
    	 */
    	public void onPlayerEngineVideoCompleted();
    	/**
    	 * This method is called when the video starts.
    	 */
	    public void onPlayerEngineVideoStart();
    	/**
    	 * This method is called when the video stops.
    	 */
	    public void onPlayerEngineVideoStop();
    	/**
    	 * Called when the player has seeked to the next location.
    	 * @param msec The position in milliseconds.
    	 */
		public void onPlayerEngineSeekCompleted(int msec);
    	/**
    	 * This is called every time we get timed metadata from the engine.
    	 * @param metadata The metadata.
    	 */
    	public void onPlayerEngineTimedMetaDataUpdated(Object metadata);
    	/**
    	 * This is called when security is compromised.
    	 */
    	public void onPlayerSecurityWarning();
    }
}
