/*
 * Robolectric tests of playing a game: tapping it, downloading and unzipping in
 * GameLoadingActivity, showing it in GameShowActivity, and rating and favouriting in
 * AfterPlayActivity, plus the download error, unsafe archive, low storage and offline cases and
 * the purge of old downloads. setUp starts a fresh stub server, runs one sync and marks it done,
 * so every test begins with the synced catalogue. Helpers build activities from intents, check
 * which activity each screen starts next, locate a game's folder at srcs/<remoteId>, and count Src
 * rows that have a download time, to tell what is on disk from what the database records.
 */
package br.com.torbefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static br.com.torbefen.Catalogue.grid;
import static br.com.torbefen.Catalogue.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.torbefen.api.Games;
import br.com.torbefen.model.Game;
import br.com.torbefen.model.GamePlay;
import br.com.torbefen.model.Rating;
import br.com.torbefen.model.Src;
import br.com.torbefen.model.Sync;

import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        // Order matters: server() points api.host at the new stub and resets the EventBus before
        // sync() uses both.
        mServer = Catalogue.server();
        Catalogue.sync();
        Sync.setSynced(new Date());
    }

    @Test
    public void tapDownloadsUnzipsPlaysAndQuickMenuOrBackGoesToAfterPlayThenTheList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Catalogue.await(() -> grid(main).getAdapter().getCount() == 6);
        // Position 3 in the grid is Corrida no Deserto, remote id 2, whose folder is storage(2).
        grid(main).performItemClick(null, 3, 3); // by views: 3, 5, 1, 2
        Intent tapped = shadowOf(main).getNextStartedActivity();
        assertEquals(GameLoadingActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("Corrida no Deserto", tapped.getStringExtra("game_name"));
        // Main goes to the background, as it would when the loading screen opens.
        controller.pause().stop();

        GameLoadingActivity loading = Robolectric.buildActivity(GameLoadingActivity.class, tapped).setup().get();
        assertEquals("Acelere pelas dunas e chegue em primeiro lugar.", text(loading, R.id.game_description));
        ImageView thumb = (ImageView) loading.findViewById(R.id.game_thumb);
        // Loading is complete when it has started the next screen and its thumb image is set.
        Catalogue.await(() -> shadowOf(loading).peekNextStartedActivity() != null && thumb.getDrawable() != null);
        File folder = storage(2);
        // The unzipped page must match the stub's file byte for byte, and the zip is deleted
        // afterwards.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/api/catalogue/games/2/index.html")),
                Files.readAllBytes(new File(folder, "index.html").toPath()));
        assertFalse(new File(folder, "index.zip").exists());
        assertEquals(1, downloaded());
        assertTrue(loading.isFinishing());

        GameShowActivity show = show(shadowOf(loading).getNextStartedActivity());
        assertEquals("file://" + new File(folder, "index.html"),
                shadowOf((android.webkit.WebView) show.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, show.getRequestedOrientation());
        // The back control is aligned to the top right corner of the game screen.
        int[] rules = ((RelativeLayout.LayoutParams) show.findViewById(R.id.onBack).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        // Each play adds a GamePlay waiting to be synced and increments game_plays_count.
        assertEquals(1, GamePlay.gamePlaysToSync().size());
        assertEquals(1, prefs().getInt("game_plays_count", 0));

        // Quick menu: the first tap asks for confirmation, the second leaves for after-play.
        show.findViewById(R.id.icBack).performClick();
        assertEquals(show.getString(R.string.quick_menu_confirmation),
                ((TextView) show.findViewById(R.id.confirmation)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After 300 ms nothing has been started: the first tap only shows the confirmation.
        assertNull(shadowOf(show).getNextStartedActivity());
        show.findViewById(R.id.icBack).performClick();
        Intent after = afterPlay(show);

        // Already downloaded: opens at once; Back goes to after-play too.
        GameShowActivity replay = show(shadowOf(loading("Corrida no Deserto")).getNextStartedActivity());
        replay.onBackPressed();
        assertEquals(after.getStringExtra("game_name"), afterPlay(replay).getStringExtra("game_name"));
        assertEquals(2, prefs().getInt("game_plays_count", 0));

        AfterPlayActivity afterPlay = Robolectric.buildActivity(AfterPlayActivity.class, after).setup().get();
        assertEquals("Corrida no Deserto", text(afterPlay, R.id.gameNameCaption));
        assertEquals("Acelere pelas dunas e chegue em primeiro lugar.", text(afterPlay, R.id.game_description));
        assertEquals("12", text(afterPlay, R.id.game_classification));
        assertEquals(afterPlay.getString(R.string.twelve_classification),
                text(afterPlay, R.id.game_classification_description));
        afterPlay.finish();
        // Bring main back to the front and wait for its grid to refill with the six games.
        controller.restart().start().resume(); // back on the list
        Catalogue.await(() -> grid(main).getAdapter().getCount() == 6);
    }

    @Test
    public void failedDownloadRefusedArchiveAndOfflineShowTheirErrors() throws Exception {
        // Requests for game 1's archive fail, so its loading shows the download error.
        mServer.fail("/games/1/index.zip");
        GameLoadingActivity failed = loading("Fuga do Labirinto");
        Catalogue.await(() -> shown(failed) instanceof DownloadErrorFragment);
        shown(failed).getView().findViewById(R.id.button_download_error_try_again).performClick();
        Intent retry = shadowOf(failed).getNextStartedActivity();
        assertEquals(GameLoadingActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals("Fuga do Labirinto", retry.getStringExtra("game_name"));
        assertTrue(failed.isFinishing());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The second entry's name climbs out of the game folder; the app must refuse the
            // archive.
            for (String name : new String[] {"index.html", "../evil.html"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("<html></html>".getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        mServer.put("/games/2/index.zip", bytes.toByteArray());
        GameLoadingActivity refused = loading("Corrida no Deserto");
        Catalogue.await(() -> shown(refused) instanceof DownloadErrorFragment);
        // Nothing was written beside the game folder and the Src row has no download time.
        assertFalse(new File(storage(2).getParentFile(), "evil.html").exists());
        assertFalse(Game.findBy(Game.class, "remote_id", 2).getSrc().isDownloaded());
        shown(refused).getView().findViewById(R.id.button_error_download_my_games).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        // The Meus Jogos button stores position 2 before opening MainActivity.
        assertEquals(2, prefs().getInt("nav_position", 0));

        // Not enough free storage: the storage dialog, and nothing is downloaded.
        Field storage = MobileAndroidApplication.class.getDeclaredField("externalStorage");
        storage.setAccessible(true);
        File full = (File) storage.get(null);
        // Replaces the app's static storage folder with one that reports 20 × 1024 × 1024 =
        // 20,971,520 bytes free, enough to trigger the storage dialog.
        storage.set(null, new File(full.getPath()) {
            @Override
            public long getFreeSpace() {
                return 20 * 1024 * 1024;
            }
        });
        loading("Ninja da Floresta");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_error_storage), title.getText().toString());
        // Restore the real folder before checking that Ninja da Floresta (remote id 5) was never
        // written.
        storage.set(null, full);
        assertFalse(storage(5).exists());

        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GameLoadingActivity offline = loading("Blocos Coloridos");
        Catalogue.await(() -> shown(offline) instanceof NetworkErrorFragment);
        // Games are stored, so the offline screen keeps its Meus Jogos button.
        assertTrue(shown(offline).getView().findViewById(R.id.button_network_error_my_games).isShown());
    }

    @Test
    public void afterPlayRatesOnceTogglesFavouriteAndPurgesAllButTheLatestEightOnFinish() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterPlayActivity.class)
                .putExtra("game_name", "Ninja da Floresta");
        AfterPlayActivity after = Robolectric.buildActivity(AfterPlayActivity.class, intent).setup().get();
        ImageView bad = (ImageView) after.findViewById(R.id.bad);
        after.findViewById(R.id.awesome).performClick();
        bad.performClick();
        // Only the first rating counts: the later tap on bad changes neither the stored rate nor
        // the icon.
        assertEquals("awesome", Game.findBy(Game.class, "remote_id", 5).getRating().getRate());
        assertEquals(1, Rating.ratesToSync().size());
        assertNotEquals(R.drawable.ic_rating_bad_selected, shadowOf(bad.getDrawable()).getCreatedFromResId());

        after.findViewById(R.id.favorite_button).performClick();
        assertEquals(1, Game.favorited().size());
        assertEquals(after.getString(R.string.favorite_remove_label), text(after, R.id.favorite_label));
        after.findViewById(R.id.favorite_button).performClick();
        assertTrue(Game.favorited().isEmpty());
        assertEquals(after.getString(R.string.favorite_add_label), text(after, R.id.favorite_label));

        // 11 downloaded games played from 11 down to 1 (a favourite, played last). The two stale
        // ones, 11 and 10, are the last rows the purge walks, so once their folders are gone every
        // row it cleared is settled.
        for (int id = 7; id <= 11; id++) {
            // Adds games 7 to 11 so that 11 games in all can be downloaded and played.
            new Games().newGame(new Gson().fromJson("{\"id\":" + id + ",\"name\":\"Jogo " + id
                    + "\",\"thumb\":{},\"src\":{\"zip\":\"z" + id + "\"},\"ratings\":{}}", Game.class));
        }
        for (int id = 11; id >= 1; id--) {
            Game game = Game.findBy(Game.class, "remote_id", id);
            storage(id).mkdirs();
            new FileWriter(new File(storage(id), "index.html")).close();
            game.getSrc().setDownloadedAt(new Date());
            game.getSrc().save();
            game.getGamePlay().play();
            if (id == 1) game.favorite();
            // Keeps every play time distinct, so play order defines which games count as latest.
            Thread.sleep(2);
        }

        after.finish();
        Catalogue.await(() -> !storage(11).exists() && !storage(10).exists());
        // Kept: ids 1 to 9, the favourite 1 and the eight played most recently after it, 2 to 9;
        // 10 and 11 are purged.
        assertEquals(9, downloaded());
        for (int id = 1; id <= 9; id++) assertTrue(new File(storage(id), "index.html").exists());
    }


    private static int downloaded() {
        // Counts Src rows with a download time, which the purge clears together with the folder.
        return new Select().from(Src.class).where("downloaded_at IS NOT NULL").execute().size();
    }

    private static File storage(int id) {
        return new File(MobileAndroidApplication.getExternalStorage(), "srcs/" + id);
    }

    private static GameLoadingActivity loading(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameLoadingActivity.class)
                .putExtra("game_name", name);
        return Robolectric.buildActivity(GameLoadingActivity.class, intent).setup().get();
    }

    private static GameShowActivity show(Intent intent) {
        assertEquals(GameShowActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameShowActivity.class, intent).setup().get();
    }

    private static Intent afterPlay(Activity show) {
        // The next screen is started after a delay, so 250 ms of looper time runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent intent = shadowOf(show).getNextStartedActivity();
        assertEquals(AfterPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(show.isFinishing());
        return intent;
    }

    private static Fragment shown(Activity activity) {
        // Error fragments replace the content of the loading screen's content_game_loading
        // container.
        return activity.getFragmentManager().findFragmentById(R.id.content_game_loading);
    }


    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("br.com.torbefen", Context.MODE_PRIVATE);
    }
}
