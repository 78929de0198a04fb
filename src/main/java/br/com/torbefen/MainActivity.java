package br.com.torbefen;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.torbefen.analytics.Flurry;
import br.com.torbefen.api.Api;
import br.com.torbefen.events.SyncCompletedEvent;
import br.com.torbefen.model.Game;
import br.com.torbefen.model.GameCategory;
import br.com.torbefen.model.Sync;
import br.com.torbefen.ui.AppRater;
import br.com.torbefen.ui.CustomDialogCallback;
import br.com.torbefen.ui.CustomDialogUi;
import br.com.torbefen.ui.NavDrawer;
import br.com.torbefen.ui.Orientation;
import br.com.torbefen.ui.Tour;
import br.com.torbefen.utils.ConnectivityStatus;

import com.activeandroid.query.Select;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * Hosts the navigation drawer and swaps the main content fragment by navigation position.
 * Positions 0–2 use MainActivityFragment, and positions above 2 are categories taken from the
 * drawer. The chosen position is kept in preferences under "nav_position".
 */
public class MainActivity extends ListActivity {

    private NavDrawer mNavDrawer;

    private Fragment mFragment = null;

    Api mApi;

    MenuItem networkMenuItem;

    SharedPreferences mPrefs;

    AppRater mAppRater;

    private Tour mTour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The key defaults to true, so the tour is built on first launch and on any launch where
        // it has not been turned off.
        boolean hasDisplayTour = mPrefs.getBoolean("tour_display", true);

        // If need to display the tour
        if (hasDisplayTour) {
            mTour = new Tour(this);
        }

        setContentView(R.layout.activity_main);

        mNavDrawer = new NavDrawer(this);

        // Initialize the AppRater
        mAppRater = new AppRater(this);

        // A fresh launch only: after a restore, the fragment manager brings back the previous
        // fragment and the license check is not repeated.
        if (savedInstanceState == null) {
            mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

            checkLicense();

            // Only position 2 is restored at launch; any other stored value, including the
            // missing-key default of -1, starts at position 0.
            int position = mPrefs.getInt(Constants.NAV_CURRENT_POSITION, -1);
            if (position == Constants.NAV_MY_GAMES_TAG) {
                displayView(position);
            } else {
                displayView(0);
            }
        }
    }

    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private Handler mHandler;

    /**
     * The handler is created on the UI thread here, so displayResult can post its dialogs through
     * it from the checker's callback thread.
     */
    void checkLicense() {
        mHandler = new Handler();
        mLicenseCheckerCallback = new TorbeFenLicenseCheckerCallback();

        String deviceId = Constants.DEVICE_ID;

        AESObfuscator mObfuscator = new AESObfuscator(Constants.SALT, getPackageName(), deviceId);
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, mObfuscator),
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mChecker stays null when the activity was recreated from saved state, because
        // checkLicense only runs on a fresh launch.
        if (mChecker != null) {
            mChecker.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Flurry.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flurry.endSession(this);
    }

    @Override
    public void onResume() {
        Orientation.lockPortrait(this);
        mAppRater.checkAndShow();
        super.onResume();
        // Registration is paired with the unregister in onPause, so sync events are only delivered
        // while the activity is in the foreground.
        EventBus.getDefault().register(this);

        if (Sync.needToSync()) {
            mApi = new Api();
            mApi.execute();
        }
    }

    /**
     * Event fired when the sync is complete
     *
     * @param event Dispatched event
     */
    public void onEvent(SyncCompletedEvent event) {
        // Events with any other status are ignored: nothing is sent and the sync date is not
        // updated.
        if (event.getStatus().equals("syncCompleted")) {
            // Update the server data ratings
            Sync.sendRatings(this);
            Sync.sendViews(this);

            // Set that the games are synced
            Sync.setSynced(new Date());

            if (event.isGamesListChanged()) {
                updateGamesList();
            }

            if (event.isCategoriesListChanged()) {
                updateCategoriesList();
            }
        }
    }

    void updateGamesList() {
        // onEvent runs on the thread that posted the event, so fragment and drawer changes are
        // moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                int position = mPrefs.getInt(Constants.NAV_CURRENT_POSITION, -1);
                // Rebuilds the current screen from the stored position so it picks up the new game
                // rows.
                displayView(position);
            }
        });
    }

    void updateCategoriesList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNavDrawer.init();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        closeTour();
        closeRateMe();
    }

    void closeRateMe() {
        if (mAppRater != null) {
            mAppRater.close();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int position = mPrefs.getInt(Constants.NAV_CURRENT_POSITION, -1);
        // A missing key gives -1, which displayView treats like positions 0–2 and shows
        // MainActivityFragment.
        displayView(position);
    }

    public void displayView(int position) {

        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // Set the network status
        setNetworkMenuItem(ConnectivityStatus.isConnected(this));

        // Stored before the fragment is built because MainActivityFragment reads "nav_position" in
        // onCreateView to choose which list to load.
        mPrefs.edit().putInt(Constants.NAV_CURRENT_POSITION, position).apply();

        // If it is offline and does not have games displays the network error
        if (!ConnectivityStatus.isConnected(this) && !new Select().from(Game.class).exists()) {
            networkError();
        } else if (position > Constants.NAV_MY_GAMES_TAG) {
            showCategory(position);
        } else {
            mFragment = new MainActivityFragment();
        }

        // Every branch above assigns mFragment, so the replace below always gets a new fragment
        // for this position.
        showFragment(position);
    }

    @Override
    public void setTitle(CharSequence title) {
        mNavDrawer.setTitle(title);

        if (getActionBar() != null) {
            getActionBar().setTitle(mNavDrawer.getTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        return hasNavDrawer() && mNavDrawer.getDrawerToggle().onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Get the display position
        int position = mPrefs.getInt(Constants.NAV_CURRENT_POSITION, -1);
        mNavDrawer.changeTitleSelection(position);

        // Sync the toggle state after onRestoreInstanceState has occurred
        if (hasNavDrawer()) {
            mNavDrawer.getDrawerToggle().syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (hasNavDrawer()) {
            mNavDrawer.getDrawerToggle().onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);

        // Create the search icon
        menu.findItem(R.id.search).setIcon(R.drawable.ic_menu_search);

        // Set the network menu item
        networkMenuItem = menu.findItem(R.id.network_status);

        boolean isConnected = ConnectivityStatus.isConnected(this);
        setNetworkMenuItem(isConnected);

        return true;
    }

    public void setNetworkMenuItem(boolean isConnected) {
        if (networkMenuItem != null) {

            // Set an icon depending if it is connected or not
            if (isConnected) {
                networkMenuItem.setIcon(R.drawable.ic_menu_online_network);
            } else {
                networkMenuItem.setIcon(R.drawable.ic_menu_offline_network);
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Decide what to do based on the original menu item that was tapped
        switch (item.getItemId()) {
            case R.id.search:
                // Create the intent to display the Search activity
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.network_status:
                // Create the intent to display the Network Status activity
                Intent networkStatusIntent = new Intent(this, NetworkStatusActivity.class);
                startActivity(networkStatusIntent);
                break;
        }

        // Called even after starting an activity, so the superclass still sees every selection.
        return super.onMenuItemSelected(featureId, item);
    }

    private boolean hasNavDrawer() {
        // The drawer toggle may be null, so every toggle call is guarded by this check.
        return mNavDrawer.getDrawerToggle() != null;
    }

    /**
     * Display the current fragment
     *
     * @param position Navigation position
     */
    private void showFragment(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out);
        fragmentTransaction.replace(R.id.frame_container, mFragment).commit();

        // update selected item and title
        mNavDrawer.changeTitleSelection(position);
    }

    private void networkError() {

        // Hide the button of the network error fragment
        Bundle bundleButton = new Bundle();
        bundleButton.putBoolean("hideButton", true);
        mFragment = new NetworkErrorFragment();

        mFragment.setArguments(bundleButton);
    }

    /**
     * Show category games
     *
     * @param position Position on the category list
     */
    private void showCategory(int position) {
        // Positions above 2 are mapped to drawer categories, and the fragment receives the
        // category name as an argument.
        mFragment = new GameCategoryFragment();
        GameCategory category = mNavDrawer.getCategoryNavItem(position);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.BUNDLE_GAME_CATEGORY_NAME, category.getName());
        mFragment.setArguments(bundle);
    }

    private void displayResult(final String result) {
        // The dialog is created inside the posted runnable so it is built on the UI thread.
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        CustomDialogUi customDialogUi = new CustomDialogUi(MainActivity.this);

                        // "dontAllow" offers the store page; every other result offers a retry of
                        // the license check.
                        if ("dontAllow".equals(result)) {
                            customDialogUi.setNegativeButtonText(getString(R.string.cancel_label));
                            customDialogUi.setPositiveButtonText(getString(R.string.download_label));
                            customDialogUi.dialog(
                                    getString(R.string.fail_label),
                                    getString(R.string.download_from_play_store_text),
                                    licenseErrorCallback());
                        } else {
                            customDialogUi.setNegativeButtonText(getString(R.string.cancel_label));
                            customDialogUi.setPositiveButtonText(getString(android.R.string.ok));
                            customDialogUi.dialog(getString(R.string.fail_label),
                                    getString(R.string.retry_text),
                                    retryCallback());
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // The tour is closed here as well as in onPause so it does not outlive the activity.
        closeTour();
        super.finish();
    }

    CustomDialogCallback licenseErrorCallback() {
        return new CustomDialogCallback() {
            @Override
            public void yes() {
                try {
                    // The market scheme opens the store app. When no activity handles it, the same
                    // details page is opened over https.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // If play store is not installed open in the browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                // The activity finishes whether the user goes to the store or cancels.
                finish();
            }
            @Override public void no() {
                finish();
            }
        };
    }

    CustomDialogCallback retryCallback() {
        return new CustomDialogCallback() {
            @Override public void yes() {
                // The retry reuses the checker and callback created in checkLicense.
                mChecker.checkAccess(mLicenseCheckerCallback);
            }
            @Override public void no() {
                finish();
            }
        };
    }

    void closeTour() {
        if (mTour != null) {
            mTour.close();
        }
    }

    private class TorbeFenLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
            }

            // Should allow user access.
        }

        @Override
        public void dontAllow(int reason) {
            // No dialog is posted once the activity is finishing.
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Should not allow access. A dialog is shown that takes the user
            // to the store. If the reason for the lack of license is that the
            // service is unavailable or there is another problem, a retry
            // dialog with a different message is shown.

            if (reason == Policy.RETRY) {
                // If the reason received from the policy is RETRY, it was probably
                // due to a loss of connection with the service, so we should give the
                // user a chance to retry. So show a dialog to retry.
                displayResult("retry");
            } else {
                // Otherwise, the user is not licensed to use this app.
                displayResult("dontAllow");
            }
        }

        @Override
        public void applicationError(int errorCode) {
            // Error while setting up or calling the license checker library.
            dontAllow(errorCode);
        }
    }
}
