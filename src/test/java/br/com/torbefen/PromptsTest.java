/*
 * Robolectric tests for the prompts the app puts over its screens: the licence-failure dialog, the
 * first-launch tour, the rate-me dialog, the after-play banner and interstitial, and the analytics
 * events sent from the drawer and on rotation. setUp starts Catalogue's server, runs a sync and
 * stamps Sync with the current time. It then keeps the application and its package-named
 * preferences, which tests write before building an activity to switch the tour or the download
 * flag. Dialogs are found among ShadowDialog's shown dialogs by their title text. Analytics and
 * interstitial activity are read back from ShadowLog under the FlurryAgent and
 * PublisherInterstitialAd tags.
 */
package br.com.torbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.torbefen.adapter.NavDrawerListAdapter;
import br.com.torbefen.analytics.Analytics;
import br.com.torbefen.model.Sync;
import br.com.torbefen.ui.AppRater;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * RobolectricTestRunner gives each test a fresh application, so preferences and shown dialogs
 * written in one test are not seen by the next.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    private Application mApp;
    /**
     * The tests read "tour_display" and "game_plays_count" back from this file after the app acts,
     * so it is where the app keeps those flags.
     */
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        Catalogue.server();
        Catalogue.sync();
        // Stamping the sync with the current time keeps Sync.needToSync() false, since SyncTest
        // shows it turns true only three hours after the last sync, so a MainActivity built here
        // finds no sync due.
        Sync.setSynced(new Date());
        mApp = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE.
        mPrefs = mApp.getSharedPreferences(mApp.getPackageName(), 0);
    }

    /** The shown dialog whose title is the given string resource, or null. */
    private Dialog dialog(int title) {
        // getShownDialogs lists every dialog shown since the last reset, dismissed ones included,
        // so isShowing filters out those already closed; the first match in that list is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.title);
            // The title is compared with contentEquals because getText returns a CharSequence that
            // need not be a String; a dialog without an R.id.title view is skipped.
            if (d.isShowing() && t != null && mApp.getString(title).contentEquals(t.getText())) return d;
        }
        return null;
    }

    private MainActivity main() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // main() returns only once the fail_label dialog is up, so every test that uses it runs
        // with that licence dialog showing.
        Catalogue.await(() -> dialog(R.string.fail_label) != null);
        return main;
    }

    @Test
    public void refusedLicenceOffersTheStoreOrCancelAndFinishes() throws Exception {
        // Turning the tour off keeps the tour dialog from being shown alongside the licence
        // dialog.
        mPrefs.edit().putBoolean("tour_display", false).apply();
        MainActivity main = main();
        dialog(R.string.fail_label).findViewById(R.id.no_button).performClick();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second activity is built because the first one is finishing; this time the positive
        // button is checked.
        main = main();
        Dialog licence = dialog(R.string.fail_label);
        // The positive button reads as the download label rather than a plain yes.
        assertEquals(mApp.getString(R.string.download_label),
                ((TextView) licence.findViewById(R.id.yes_button)).getText().toString());
        licence.findViewById(R.id.yes_button).performClick();
        assertTrue(main.isFinishing());
        // With Robolectric's default of not checking activities, the market: intent is recorded as
        // started even though nothing would resolve it.
        assertEquals("market://details?id=br.com.torbefen",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Nothing handles market: the https page opens instead.
        shadowOf(mApp).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "Browser");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(browser);
        // The filter needs CATEGORY_DEFAULT because implicit startActivity only matches filters
        // that carry it; the https scheme makes the store's web page resolvable while market:
        // stays unresolved.
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(browser, new IntentFilter(Intent.ACTION_VIEW) {{ addDataScheme("https"); addCategory(Intent.CATEGORY_DEFAULT); }});
        main = main();
        dialog(R.string.fail_label).findViewById(R.id.yes_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=br.com.torbefen",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Sends one swipe as a down, a single midway move and an up at y 300, 10 ms apart on one
     * downTime. A fromX above toX swipes leftward, which the tour test shows moves to the next
     * page, and the reverse moves back. For example, 400 to 100 passes the move at 250.
     */
    private void swipe(ViewFlipper flipper, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private int marker(Dialog tour) {
        // getCreatedFromResId gives the drawable resource the marker image was loaded from, so the
        // test can compare it with the R.drawable ids of the page markers.
        return shadowOf(((ImageView) tour.findViewById(R.id.tour_markers)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tourOnFirstLaunchSwipesPagesAndSkipEndsItForGood() throws Exception {
        MainActivity main = main();
        Dialog tour = null;
        // The tour is recognised as the shown dialog holding a view_flipper; if none is shown,
        // tour stays null and the next line fails with a NullPointerException rather than an
        // assertion.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.view_flipper) != null) tour = d;
        assertTrue(tour.isShowing());
        ViewFlipper flipper = tour.findViewById(R.id.view_flipper);
        // Clearing the log leaves only the events that the swipes below cause.
        ShadowLog.clear();
        swipe(flipper, 400, 100);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(R.drawable.second_marker_selected, marker(tour));
        swipe(flipper, 400, 100);
        swipe(flipper, 400, 100); // no wrap past the last page
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(R.drawable.third_marker_selected, marker(tour));
        swipe(flipper, 100, 400);
        swipe(flipper, 100, 400);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(R.drawable.first_marker_selected, marker(tour));
        // Each FlurryAgent message is cut down to the digit after Pagina=. Trace: 0 to 1 logs 2, 1
        // to 2 logs 3, the blocked third swipe logs nothing, 2 to 1 logs 2 and 1 to 0 logs 1.
        // Pages are therefore logged one-based and only when the page changes.
        assertEquals("[2, 3, 2, 1]", ShadowLog.getLogsForTag("FlurryAgent").stream()
                .map(l -> l.msg.replaceAll(".*Pagina=(\\d).*", "$1")).toList().toString());

        // Skipping both hides the tour and stores tour_display as false, which keeps it off on
        // later launches.
        tour.findViewById(R.id.close_tour).performClick();
        assertFalse(tour.isShowing());
        assertFalse(mPrefs.getBoolean("tour_display", true));
        // reset empties the shown-dialog list so the loop below sees only dialogs from the second
        // launch, not the closed tour.
        ShadowDialog.reset();
        main();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.view_flipper));
    }

    @Test
    public void rateMeAfterThreePlaysInALaterSessionOncePerSessionLaterThenNever() throws Exception {
        mPrefs.edit().putBoolean("tour_display", false).apply();
        MobileAndroidApplication app = (MobileAndroidApplication) mApp;
        // One controller is reused so pause and resume can run the prompt check again on the same
        // activity; the test only ever looks for the dialog after a resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Three plays in the session the activity was built in bring no prompt, because the first
        // session does not show it.
        for (int i = 0; i < 3; i++) AppRater.incrementGamePlayCount(mApp);
        controller.pause().resume();
        assertNull("first session", dialog(R.string.rate_me_title));

        // Expected label on the negative button at each of the three showings: later, later, then
        // never again.
        int[] negative = {R.string.rate_me_show_later, R.string.rate_me_show_later, R.string.rate_me_not_show_more};
        for (int showing = 0; showing < 3; showing++) {
            // initSession begins a later session; in each one two plays are not enough and the
            // third brings the prompt.
            app.initSession();
            for (int i = 0; i < 2; i++) AppRater.incrementGamePlayCount(mApp);
            controller.pause().resume();
            assertNull(dialog(R.string.rate_me_title));
            AppRater.incrementGamePlayCount(mApp);
            controller.pause().resume();
            Dialog rate = dialog(R.string.rate_me_title);
            assertNotNull(rate);
            TextView no = rate.findViewById(R.id.no_button);
            assertEquals(mApp.getString(negative[showing]), no.getText().toString());
            no.performClick();
            assertFalse(rate.isShowing());
            if (showing == 0) {
                // The later choice sets the stored play count to 0.
                assertEquals(0, mPrefs.getInt("game_plays_count", -1));
                // Once a session: not again, even when the count comes back to 3.
                for (int i = 0; i < 3; i++) AppRater.incrementGamePlayCount(mApp);
                controller.pause().resume();
                assertNull(dialog(R.string.rate_me_title));
            }
        }
        // After the never-again choice, a new session with three plays still shows nothing.
        app.initSession();
        for (int i = 0; i < 3; i++) AppRater.incrementGamePlayCount(mApp);
        controller.pause().resume();
        assertNull("never", dialog(R.string.rate_me_title));
    }

    @Test
    public void rateMeRateOpensTheStoreAndStopsForGood() throws Exception {
        // With the tour off and a session started before the plays, the prompt is up as soon as
        // setup resumes the activity, with no pause needed.
        mPrefs.edit().putBoolean("tour_display", false).apply();
        ((MobileAndroidApplication) mApp).initSession();
        for (int i = 0; i < 3; i++) AppRater.incrementGamePlayCount(mApp);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The rate choice opens the same market: store link as the licence dialog.
        dialog(R.string.rate_me_title).findViewById(R.id.yes_button).performClick();
        assertEquals("market://details?id=br.com.torbefen",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
        ((MobileAndroidApplication) mApp).initSession();
        for (int i = 0; i < 3; i++) AppRater.incrementGamePlayCount(mApp);
        controller.pause().resume();
        // After a rating the prompt does not come back, even in a new session with three plays.
        assertNull(dialog(R.string.rate_me_title));
    }

    @Test
    public void afterPlayBannerLeavesOnNoFillAndInterstitialAlternates() throws Exception {
        // The game name travels in the Constants.BUNDLE_GAME_NAME extra, and the same intent is
        // reused for every launch below.
        Intent intent = new Intent(mApp, AfterPlayActivity.class).putExtra(Constants.BUNDLE_GAME_NAME, "Blocos Coloridos");
        // With hasNewGameDownload false, the interstitial follows the alternation checked below.
        mPrefs.edit().putBoolean("hasNewGameDownload", false).apply();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            ShadowLog.clear();
            AfterPlayActivity after = Robolectric.buildActivity(AfterPlayActivity.class, intent).setup().get();
            LinearLayout adView = after.findViewById(R.id.adView);
            // The banner view is in place right after setup.
            assertEquals(1, adView.getChildCount());
            // idleFor advances the main looper's clock by 400 ms and runs what falls due; by then
            // the banner has been removed after its no-fill result.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(0, adView.getChildCount());
            // An x marks a launch that logged under PublisherInterstitialAd, a dash one that did
            // not.
            shown.append(ShadowLog.getLogsForTag("PublisherInterstitialAd").isEmpty() ? '-' : 'x');
        }
        // x-x means shown, skipped, shown across three separate activities, so the alternation's
        // state outlives each activity.
        assertEquals("x-x", shown.toString());
        // A new download brings one even right after a shown one.
        mPrefs.edit().putBoolean("hasNewGameDownload", true).apply();
        ShadowLog.clear();
        Robolectric.buildActivity(AfterPlayActivity.class, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(ShadowLog.getLogsForTag("PublisherInterstitialAd").isEmpty());
    }

    @Test
    public void drawerTapsAndRotationReachAnalyticsAndCategoryListGetsItsBanner() throws Exception {
        mPrefs.edit().putBoolean("tour_display", false).apply();
        MainActivity main = main();
        ListView drawer = main.getListView();
        ShadowLog.clear();
        // performItemClick with a null view passes the position and id to the drawer's click
        // listener; positions 2 and 3 land on a fixed menu entry and on a category, as the logged
        // events show.
        drawer.performItemClick(null, 2, 2);
        drawer.performItemClick(null, 3, 3);
        assertEquals("[logEvent Menu {Menu=Meus Jogos}, logEvent Categoria {Categoria=Ação}]",
                ShadowLog.getLogsForTag("FlurryAgent").stream().map(l -> l.msg).toList().toString());
        // Rows are told apart by the number of fixed entries.
        NavDrawerListAdapter rows = (NavDrawerListAdapter) ((BaseAdapterDecorator) drawer.getAdapter()).getDecoratedBaseAdapter();
        // menuLocation is given the position, a mutable copy of the fixed drawer titles and the
        // rows; for position 3 it answers with the pair logged above, Categoria and Ação.
        assertEquals("[Categoria, Ação]", Analytics.menuLocation(3, new ArrayList<>(Arrays.asList(
                main.getResources().getStringArray(R.array.nav_drawer_items))), rows).toString());
        // The category fragment is in the frame only after 250 ms of main-looper time have run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        android.app.Fragment category = main.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(category instanceof GameCategoryFragment);
        LinearLayout adView = category.getView().findViewById(R.id.adView);
        // Its banner goes the same way as the after-play one: present at first, gone after 400 ms.
        assertEquals(1, adView.getChildCount());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, adView.getChildCount());

        ShadowLog.clear();
        // +land adds the landscape qualifier to the current configuration, and
        // onConfigurationChanged is called by hand on the application to deliver it.
        RuntimeEnvironment.setQualifiers("+land");
        mApp.onConfigurationChanged(mApp.getResources().getConfiguration());
        // Landscape is reported as horizontal.
        assertEquals("logEvent Orientação {Orientação=horizontal}", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
    }
}
