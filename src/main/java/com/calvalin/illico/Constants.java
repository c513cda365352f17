/*
 * Holds the shared string keys, request parameter names, analytics labels and layout sizes used
 * across the app, all as static fields. Most are plain string constants; the avatar color map is
 * filled by a static block, and the widget sizes are computed from DisplayInfo.getScreenWidth()
 * once, when the class is first initialized. Sizes read later therefore keep the screen width from
 * that first moment and do not follow later size changes.
 */
package com.calvalin.illico;

import com.calvalin.illico.utils.DisplayInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class Constants {

	public static final String INPUT_STREAM_READER_CHARSET = "UTF-8";
	
	public static final String ID = "id";
	public static final String NAME = "name";
	
	/**
	 * The query parameter name and the extra key below use the same string, "profile", so either
	 * constant can be used where the other is expected.
	 */
	public static final String PROFILE_QUERY_PARAM = "profile";
	public static final String EXTRA_PROFILE = "profile";
	
	public static final String EXTRA_EXTRA_LABEL = "EXTRA_EXTRA_LABEL";
	
	public static final String EXTRA_SHOULD_UPDATE_INIT = "EXTRA_SHOULD_UPDATE_INIT";
	
	public static final String EXTRA_ACTION = "EXTRA_ACTION";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
	public static final String EXTRA_PAGE = "EXTRA_PAGE";
	public static final String EXTRA_PROVIDER = "EXTRA_PROVIDER";
	public static final String EXTRA_MEDIA_INFO = "EXTRA_MEDIA_INFO";
	public static final String EXTRA_LOCATION_KEY = "EXTRA_LOCATION_KEY";
	public static final String EXTRA_TUTORIAL_CONTENT = "EXTRA_TUTORIAL_CONTENT";
	public static final String EXTRA_NAVIGATION_LINK = "EXTRA_NAVIGATION_LINK";
	public static final String EXTRA_NAVIGATE_TO_NAVIGATION_LINK = "EXTRA_NAVIGATE_TO_NAVIGATION_LINK";
	/**
	 * Unlike its neighbours, this extra's stored key is "HasMoreThanOneProfile" rather than the
	 * constant's own name, so senders and readers must both use this constant.
	 */
	public static final String EXTRA_HAS_MORE_THAN_ONE_PROFILE = "HasMoreThanOneProfile";
	public static final String EXTRA_TIMESTAMP_TAG = "EXTRA_TIMESTAMP_TAG";
	
	public static final String ENGLISH = "english";
	
	public static final String SET_COOKIE = "Set-Cookie";
	public static final String MAC_ADDRESS = "macAddress";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String DEVICE_TYPE_MOBILE = "MOBILE";
	public static final String DEVICE_TYPE_TABLET = "TABLET";
	
	public static final String KEYWORDS_REQUEST_PARAM = "keywords";
	public static final String DEVICE_ID_REQUEST_PARAM = "deviceId";
	public static final String TO_REQUEST_PARAM = "to";
	public static final String MIN_REQUEST_PARAM = "min";
	public static final String CHANNEL_ID_REQUEST_PARAM = "channelId";
	
	public static final Map<String,String> PROFILE_AVATAR_COLOR_MAP;
	static {
		// The LinkedHashMap keeps insertion order, so iteration runs avatar1 through avatar8; each
		// value is a #RRGGBB color string.
		Map<String,String> aMAp = new LinkedHashMap<String,String>() { 
			{
				put("avatar1", "#DF9734");
				put("avatar2", "#AD1DBB");
				put("avatar3", "#DE282D");
				put("avatar4", "#DF6330");
				put("avatar5", "#37B0A8");
				put("avatar6", "#136CBB");
				put("avatar7", "#188DBC");
				put("avatar8", "#E952C6");
			}
		};
		PROFILE_AVATAR_COLOR_MAP = aMAp;
	}
	
	public static final double ratio16x9 = 16d/9d;
	
	/**
	 * The int cast truncates the fraction; on a 1080-pixel-wide screen the tablet width is 1080 *
	 * 0.3 = 324 and the phone width is 1080 * 0.84 = 907.2, kept as 907.
	 */
	public static final int HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_WIDTH_ON_TABLET = (int)(DisplayInfo.getScreenWidth() * 0.3);
	public static final int HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_WIDTH_ON_PHONE = (int)(DisplayInfo.getScreenWidth() * 0.84);
	
	/**
	 * Heights come from the already truncated widths and keep a 16:9 shape: 324 / 1.777... =
	 * 182.25 gives 182 and 907 / 1.777... = 510.19 gives 510. Static fields initialize in textual
	 * order, so these lines must stay below the width fields; placed above them they would read 0.
	 */
	public static final int HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_HEIGHT_ON_TABLET = (int)(HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_WIDTH_ON_TABLET / ratio16x9);
	public static final int HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_HEIGHT_ON_PHONE = (int)(HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_WIDTH_ON_PHONE / ratio16x9);
	
	public static final long ONE_SECOND_IN_MILLIS = 1000l;
	/**
	 * The long literals keep the whole product in long arithmetic, giving 86,400,000 milliseconds.
	 */
	public static final long ONE_DAY_IN_MILLIS = 24l * 60l * 60l * ONE_SECOND_IN_MILLIS;
	
	/**
	 * These KEY_ names give the stored strings under which configuration values such as paths,
	 * timeouts and accounts are looked up; some constant names differ from their stored strings,
	 * so always go through the constant.
	 */
	public static final String KEY_BASE_URL = "basePath";
	public static final String KEY_ILLICO_GA_ACCOUNT = "illicoGAAccount";
	public static final String KEY_ILLICO_GA_ACCOUNT_ID = "illicoGAAccountID";
	public static final String KEY_TWITTER_SUFFIX = "twitterSufix";
	public static final String KEY_TUTORIAL_PATH = "tutorialPath";
	public static final String KEY_GPS_TIMEOUT = "gpsTimeout";
	public static final String KEY_SESSION_CHECK_PATH = "sessionCheckPath";
	public static final String KEY_CHROMECAST_APP_ID = "chromecastAppId";
	public static final String KEY_LIVE_INACTIVITY_TIME = "liveInactivityTime";
	public static final String KEY_LIVE_INACTIVITY_POPUP_TIME = "liveInactivityPopupTime";
	public static final String KEY_PROFILE_THEMES_PATH = "profileThemesPath";
	public static final String KEY_PROFILE_CHANNELS_PATH = "profileChannelsPath";
	public static final String KEY_TIME_DIFFERENCE_BETWEEN_DEVEICE_AND_SERVER_IN_MILLIS = "timeDifferenceBetweenDeviceAndServer";
	public static final String KEY_TERMINAL_PROXY_URL = "terminalProxyURL";
	public static final String KEY_BASE_PATH_SECURE = "basePathSecure";
	
	public static final String KEY_HELP_PATH = "helpPath";
	public static final String KEY_ANALYTIC_UI_VALUE = "analyticUiValue";
	public static final String KEY_SEARCH_PAGE_LINK_TEMPLATE = "keySearchPageLinkTemplate";
	public static final String KEY_SEARCH_PAGE_LINK_URI = "keySearchPageLinkUri";
	
	public static final String KEY_MEDIA_FXS_SERVER = "mediaFxsServer";
	
	public static final String KEY_BASE_IMAGE_PATH = "baseImagePath";
	public static final String KEY_THUMBS_IMAGE_PATH = "thumbsImagePath";
	public static final String KEY_MENU_IMAGE_PATH = "menuImagePath";
	public static final String KEY_CUSTOM_IMAGE_PATH = "customImagePath";
	public static final String KEY_PLAYER_IMAGE_PATH = "playerImagePath";
	public static final String KEY_HD_IMAGE_PREFIX = "hdImagePrefix";
	public static final String KEY_SD_MAX_BIT_RATE = "sdMaxBitRate";
	
	public static final String KEY_LARGE_THUMBS_IMAGE_PATH = "largeThumbsImagePath";
	
	public static final String KEY_EPG_GUIDE_PATH_ID = "epgGuidePath";
	public static final String KEY_HOME_PAGE_PATH_TITLE = "homePagePathTitle";
	public static final String KEY_HOME_PAGE_PATH_URI = "homePagePathUri";
	public static final String KEY_HOME_PAGE_PATH_TEMPLATE = "homePagePathTemplate";
	public static final String KEY_MENU_PATH = "menuPath";
	public static final String KEY_PROVIDERS_LOGO_PATH = "providersLogoPath";
	public static final String KEY_TOP_BAR_PATH = "topBarPath";

	public static final String TRACKING_CATEGORY_MON_ILLICO = "Mon illico";
	public static final String TRACKING_CATEGORY_CONNEXION = "Connexion";
	public static final String TRACKING_CATEGORY_PROFILS = "Profils et pr\u00e9f\u00e9rences";
	public static final String TRACKING_CATEGORY_TERMINAL = "Terminal";
	public static final String TRACKING_CATEGORY_TELECOMMANDE = "T\u00e9l\u00e9commande";
	public static final String TRACKING_CATEGORY_RECHERCHE = "Recherche";
	public static final String TRACKING_CATEGORY_FILTRES = "Filtres";
	public static final String TRACKING_CATEGORY_PARTAGE = "Partage et r\u00e9seaux sociaux";
	public static final String TRACKING_CATEGORY_FAVORIS = "Favoris";
	public static final String TRACKING_CATEGORY_CLUB = "Abonnement Club";
	public static final String TRACKING_CATEGORY_NAVIGATION = "Navigation";
	public static final String TRACKING_CATEGORY_TYPES_DE_FICHE = "Types de fiches";
	public static final String TRACKING_CATEGORY_VIDEO = "Vid\u00e9o";
	public static final String TRACKING_CATEGORY_POST_PLAY = "Post-Play";
	public static final String TRACKING_CATEGORY_CARROUSEL = "Carrousel";
	public static final String TRACKING_CATEGORY_CHROMECAST = "Chromecast";
	
	/**
	 * Custom dimension indexes for analytics; index 2 is not defined here.
	 */
	public static final int TRACKING_CUSTOM_DIMENSION_TYPE_DE_CLIENT = 1;
	public static final int TRACKING_CUSTOM_DIMENSION_CONNECTIVITE = 3;
	public static final int TRACKING_CUSTOM_DIMENSION_CLOSED_CAPTION = 4;
	public static final int TRACKING_CUSTOM_DIMENSION_CONTEXT = 5;
	public static final int TRACKING_CUSTOM_DIMENSION_UI_VALUE = 6;
	
	/**
	 * Status codes 1, 2, 3 and 7; codes 3 and 7 both contain the bits of 1 and 2, so testing a
	 * single bit cannot tell the statuses apart and they need comparing as whole values.
	 */
	public static final int USER_INFO_STATUS_AUTHENTICATED = 0x01;
	public static final int USER_INFO_STATUS_RECOGNIZED = 0x02;
	public static final int USER_INFO_STATUS_NOT_AUTHENTICATED = 0x03;
	public static final int USER_INFO_STATUS_AUTHENTICATED_SPECIAL_PROVIDER = 0x07;
}
