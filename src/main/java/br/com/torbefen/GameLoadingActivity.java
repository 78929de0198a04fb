/*
 * Decides whether a game can open at once or must be fetched first, for the game whose name the
 * launching intent carries. If its source is already downloaded, the new-download flag is cleared
 * and control passes straight to the game screen. Otherwise the screen shows the title,
 * description and thumbnail, then checks the connection and free storage before downloading the
 * zip with a progress bar. The download callback either unzips, saves the source and opens the
 * game, or shows an error fragment in the content area. The "Loading" timed analytics event starts
 * before the network path and is ended on the storage, download and unzip outcomes.
 */
package br.com.torbefen;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torbefen.analytics.Flurry;
import br.com.torbefen.model.Game;
import br.com.torbefen.ui.CustomDialogUi;
import br.com.torbefen.ui.Orientation;
import br.com.torbefen.ui.RoundedTransformation;
import br.com.torbefen.utils.ConnectivityStatus;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GameLoadingActivity extends Activity {
    /**
     * Error fragment set by connectivityFail or downloadFail just before showFragment places it.
     */
    private Fragment mFragment;
    private AQuery mQuery;
    private Game mGame;
    /**
     * Zip destination under external storage, set in downloadGame before canGameDownload passes it
     * to the download.
     */
    private File mTarget;
    /**
     * App-private preferences named after the package; they hold the HAS_NEW_GAME_DOWNLOAD flag.
     */
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_loading);

        Intent intent = getIntent();
        String gameTitle = intent.getStringExtra(Constants.BUNDLE_GAME_NAME);
        // The game is looked up by its name column, the only key the intent carries.
        mGame = Game.findBy(Game.class, "name", gameTitle);
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        Orientation.lockPortrait(this);
        // An already-downloaded game skips the loading UI: the flag is set false because nothing
        // new was fetched, and showGame finishes this screen.
        if (mGame.getSrc().isDownloaded()) {
            mPrefs.edit().putBoolean(Constants.HAS_NEW_GAME_DOWNLOAD, false).apply();
            showGame();
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("Titulo", mGame.getName());
            // The third argument makes this a timed event, which runs until
            // endTimedEvent("Loading") is called.
            FlurryAgent.logEvent("Loading", param, true);
            setTitle(mGame.getName());
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Without a connection the description and thumbnail are left unfilled and the network
            // error fragment replaces the content.
            if (ConnectivityStatus.isConnected(this)) {
                TextView textDescription = (TextView) findViewById(R.id.game_description);
                textDescription.setText(mGame.getShortDescription());
                ImageView thumb = (ImageView) findViewById(R.id.game_thumb);
                Picasso.with(this).load(mGame.getThumb().getNormalUrl())
                        .transform(new RoundedTransformation()).into(thumb);
                downloadGame();
            } else {
                connectivityFail();
            }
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The up arrow enabled in onCreate just finishes this activity.
        if (android.R.id.home == item.getItemId()) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void connectivityFail() {
        mFragment = new NetworkErrorFragment();
        Bundle bundleButton = new Bundle();
        bundleButton.putBoolean("hideButton", false);
        mFragment.setArguments(bundleButton);
        showFragment();
    }

    private void downloadFail() {
        mFragment = new DownloadErrorFragment();
        Bundle bundleButton = new Bundle();
        // The error fragment receives the game name under the same key used between activities.
        bundleButton.putString(Constants.BUNDLE_GAME_NAME, mGame.getName());
        mFragment.setArguments(bundleButton);
        showFragment();
    }

    private void showFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                R.anim.fade_in, R.anim.fade_out);
        // replace swaps out whatever is in the container; with no addToBackStack, back does not
        // bring the previous content back.
        fragmentTransaction.replace(R.id.content_game_loading, mFragment).commit();
    }

    private void showGame() {
        Intent showIntent = new Intent(this, GameShowActivity.class);
        showIntent.putExtra(Constants.BUNDLE_GAME_NAME, mGame.getName());
        startActivity(showIntent);
        // Finishing here keeps the loading screen out of the back stack, so back from the game
        // does not return to it.
        finish();
    }

    private void downloadGame() {
        mQuery = new AQuery(this);
        mTarget = new File(MobileAndroidApplication.getExternalStorage(), mGame.getSrc().getZipPath());
        // getFreeSpace returns bytes, so MINIMUM_CARD_SPACE is compared in bytes; an exactly equal
        // amount counts as too little.
        if (MobileAndroidApplication.getExternalStorage().getFreeSpace() > Constants.MINIMUM_CARD_SPACE) {
            canGameDownload();
        } else {
            FlurryAgent.endTimedEvent("Loading");
            showError(R.string.title_error_storage, R.string.message_error_storage);
        }
    }

    private void canGameDownload() {
        // The progress bar tracks the download; a null file in the callback means the download
        // failed.
        mQuery.progress(R.id.progress_bar).download(mGame.getSrc().getUrl(), mTarget, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File file, AjaxStatus status) {
                if (file != null) {
                    // The downloaded file alone is not enough: if unzipping fails the source's
                    // destroy is called and the error fragment is shown instead of the game.
                    if (mGame.getSrc().srcUnzip()){
                        mGame.getSrc().setDownloadedAt(new Date());
                        mGame.getSrc().save();
                        // Marks that a game was just downloaded; the already-downloaded path in
                        // onCreate sets it back to false.
                        mPrefs.edit().putBoolean(Constants.HAS_NEW_GAME_DOWNLOAD, true).apply();
                        FlurryAgent.endTimedEvent("Loading");
                        showGame();
                    } else {
                        FlurryAgent.endTimedEvent("Loading");
                        mGame.getSrc().destroy();
                        downloadFail();
                    }
                } else {
                    FlurryAgent.endTimedEvent("Loading");
                    downloadFail();
                }
            }
        });
    }

    private void showError(int title, int message) {
        CustomDialogUi customDialogUi = new CustomDialogUi(this);
        customDialogUi.dialog(getResources().getString(title), getResources().getString(message));
    }
}
