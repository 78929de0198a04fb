/*
 * Robolectric tests of the launch path. The manifest's launch intent names SplashScreenActivity,
 * which on a first launch syncs the catalogue from Catalogue's server and then starts
 * MainActivity, and on a later launch starts MainActivity at once. setUp only starts the server,
 * so each test begins with no sync recorded, and Sync.setSynced is what turns a first launch into
 * a later one.
 */
package br.com.torbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import br.com.torbefen.Catalogue.Listener;

import br.com.torbefen.model.Game;
import br.com.torbefen.model.GameCategory;
import br.com.torbefen.model.Sync;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Catalogue.server();
    }

    @Test
    public void firstLaunchSyncsThenOpensMainListingTheServedGames() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MobileAndroidApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.com.torbefen");
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume what
        // getNextStartedActivity reads next.
        Catalogue.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, Game.findAll(Game.class).size());
        assertEquals(3, GameCategory.findAll(GameCategory.class).size());
        assertTrue(Sync.lastSynced() != null && !Sync.needToSync());

        // MainActivity is built from the splash's own intent, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = Catalogue.grid(main);
        // The grid fills after setup returns, so its count is awaited before the first item is
        // read.
        Catalogue.await(() -> grid.getAdapter().getCount() == 6);
        assertEquals("Blocos Coloridos", ((Game) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void firstSyncEndingWhileTheSplashIsAwayOpensMainOnItsReturn() throws Exception {
        // A Catalogue.Listener on the default EventBus receives the event that the wait below
        // watches for, the end of the sync.
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        // The splash is paused straight after setup so the sync finishes while it is not in the
        // foreground.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause();
        Catalogue.await(() -> listener.event != null);
        // MainActivity is checked only after resume, once the sync event has arrived.
        splash.resume();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // A fresh sync time makes this a later launch, so setup alone starts MainActivity with no
        // waiting.
        Sync.setSynced(new java.util.Date());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
