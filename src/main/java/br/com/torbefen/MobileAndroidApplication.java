/*
 * Sets up process-wide state when the app starts. It initializes ActiveAndroid and chooses a files
 * directory, external when usable and internal otherwise. It flags densities of 320 dpi and above,
 * keeping both values in static fields behind static getters. Each start raises a session counter
 * in shared preferences and clears the rate-me flag and the game-play count. Orientation changes
 * are logged to Flurry and Google Analytics.
 */
package br.com.torbefen;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;

import br.com.torbefen.analytics.Ga;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MobileAndroidApplication extends Application {

    /**
     * Assigned in onCreate; static getters return null or false before that runs.
     */
    private static File externalStorage;

    private static boolean retina;

    private static SharedPreferences mPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);

        // Falls back to the internal files directory when storage is not mounted or
        // getExternalFilesDir returns null.
        if (isExternalStorageAvailable()) {
            externalStorage = getExternalFilesDir(null).getAbsoluteFile();
        } else {
            externalStorage = getFilesDir().getAbsoluteFile();
        }

        // Create a object of the screen properties
        DisplayMetrics currentDeviceMetrics = getResources().getDisplayMetrics();

        // Check density of display
        retina = currentDeviceMetrics.densityDpi >= 320;

        // Must be set before initSession, since the session methods read and write through it.
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // Init the session
        initSession();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        ActiveAndroid.dispose();

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        Map<String, String> param = new HashMap<String, String>();

        // Reads the current resources configuration rather than the passed config to choose the
        // logged label.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param.put("Orientação", "horizontal");
            FlurryAgent.logEvent("Orientação", param);

            Ga.trackEvent(this, "Orientacao", "Mudar", "Horizontal");

        } else {
            param.put("Orientação", "vertical");
            FlurryAgent.logEvent("Orientação", param);

            Ga.trackEvent(this, "Orientacao", "Mudar", "Vertical");
        }
    }

    public static File getExternalStorage() {
        return externalStorage;
    }

    public static boolean isRetina() {
        return retina;
    }

    /**
     * Return the session count
     * 
     * @return amount of sessions
     */
    int getSessionCount() {
        return mPrefs.getInt(Constants.KEY_SESSION_COUNT, 0);
    }

    /**
     * Init the session
     */
    void initSession() {
        incrementSessionCount();
        resetRateMeShowed();
    }

    /**
     * Increment the Session count
     */
    void incrementSessionCount() {
        // A missing key counts as 0, so the first start stores 1; a stored 4 becomes 5.
        mPrefs.edit().putInt(Constants.KEY_SESSION_COUNT, getSessionCount() + 1).apply();
    }

    /**
     * Reset the RateMe
     */
    void resetRateMeShowed() {
        // Runs on every process start, so the rate-me state and play count begin again from zero
        // each time.
        mPrefs.edit().putBoolean(Constants.KEY_RATE_SHOWED, false).apply();
        mPrefs.edit().putInt(Constants.KEY_GAME_PLAYS_COUNT, 0).apply();
    }

    /**
     * 
     * @return True if the external storage is mounted and its files directory is available
     */
    public boolean isExternalStorageAvailable() {
        // Both checks are needed, because mounted storage can still give a null directory.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && getExternalFilesDir(null) != null;
    }
}
