/*
 * Shared constants for the app: keys for intent extras and stored preferences, integer tags that
 * select ad placements and navigation sections, placement names, limits and file names. The values
 * are resolved at class initialisation, and GAME_LIST_TAG is taken from MainActivity's simple
 * name.
 */
package br.com.torbefen;

public class Constants {

    public final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public final static String GAME_LIST_TAG = MainActivity.class.getSimpleName();
    public static final String PLATFORM = "app";
    public static final String OS = "android";
    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
    /**
     * Navigation and ad tags run from 0 to 5 without repeats; AfterPlayActivity passes
     * AFTER_PLAY_TAG and GameCategoryFragment NAV_CATEGORIES_TAG to Ad.
     */
    public static final int NAV_HIGHLIGHT_TAG = 0;
    public static final int NAV_RECENT_GAMES_TAG = 1;
    public static final int NAV_MY_GAMES_TAG = 2;
    public static final int NAV_CATEGORIES_TAG = 3;
    public static final int AFTER_PLAY_TAG = 4;
    public static final int AFTER_PLAY_INTERSTITIAL_TAG = 5;
    /**
     * Unlike its neighbours this field is not final, so it can be reassigned at run time.
     */
    public static String DEVICE_ID = "android_id";
    /**
     * Extra and argument key under which a game's name travels between screens, as in
     * AfterPlayActivity and DownloadErrorFragment.
     */
    public static final String BUNDLE_GAME_NAME = "game_name";
    public static final String BUNDLE_GAME_CATEGORY_NAME = "game_category_name";
    public static final String HAS_NEW_GAME_DOWNLOAD = "hasNewGameDownload";
    public static final String HAS_INTERVAL_SHOW_INTERSTITIAL = "hasIntervalShowInterstitial";
    public static final String NAV_CURRENT_POSITION = "nav_position";

    public static final String TOP_LEFT = "top_left";
    public static final String TOP_CENTER = "top_center";
    public static final String TOP_RIGHT = "top_right";
    public static final String LEFT_CENTER = "left_center";
    public static final String BOTTOM_LEFT = "bottom_left";
    public static final String BOTTOM_CENTER = "bottom_center";
    public static final String BOTTON_RIGHT = "bottom_right";
    public static final String RIGTH_CENTER = "right_center";
    /**
     * 60 × 60 × 1000 = 3,600,000 milliseconds in one hour.
     */
    public static final int MILLISECONDS_TO_HOURS = 3600000;
    public static final int MAX_DOWNLOADED_GAMES = 8;
    public static final int RATE_ME_GAME_PLAYS_COUNT = 3;
    /**
     * 20 × 1024 × 1024 = 20,971,520.
     */
    public static final int MINIMUM_CARD_SPACE = 1024 * 1024 * 20;
    public static final int API_SYNC_INTERVAL = 3;


    public static final String KEY_SESSION_COUNT = "session_count";
    public static final String KEY_GAME_PLAYS_COUNT = "game_plays_count";
    public static final String RATE_ME_SHOWED_COUNT = "rate_me_showed_count";
    public static final String KEY_RATE_SHOWED = "rate_showed_in_current_session";
    public static final String KEY_NEVER_SHOW_RATE = "rate_never_show";
    public static final String MOBILE_ROOT = "srcs/";
    /**
     * Both file names begin with a slash, unlike MOBILE_ROOT, which ends with one.
     */
    public static final String FILE_NAME_ZIP = "/index.zip";
    public static final String LANDSCAPE = "landscape";
    public static final String FILE_NAME_INDEX = "/index.html";
    /**
     * A SimpleDateFormat-style pattern with a 24-hour clock, for example 2000-01-31 13:05:09.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
