/*
 * Robolectric tests that browse the catalogue through MainActivity's drawer and grid, search
 * through SearchActivity, and open the network status and connection error screens, all against
 * the stub API from Catalogue. setUp gives each test a fresh stub server and stores tour_display
 * as false before any activity is built. Most tests fill the database with Catalogue.sync(), mark
 * it synced, then build MainActivity through launch(), which blocks until the grid holds the
 * expected number of games. Downloads are faked by creating srcs/<remoteId>/index.html under the
 * app's external storage, and the shared preferences are read back to check the saved drawer
 * position.
 */
package br.com.torbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static br.com.torbefen.Catalogue.grid;
import static br.com.torbefen.Catalogue.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import br.com.torbefen.model.ActionModeItem;
import br.com.torbefen.model.Game;
import br.com.torbefen.model.NavDrawerItem;
import br.com.torbefen.model.Sync;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
public class BrowseTest {
    /**
     * Stub server for this test; the drawer test edits its categories and removes games before
     * launching so that a resync picks up the changes.
     */
    private ApiServer mServer;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mServer = Catalogue.server();
        // Same preferences file the app uses; tests read and write nav_position in it.
        mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("br.com.torbefen", Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean("tour_display", false).commit();
    }

    private static MainActivity launch(int games) throws Exception {
        // Catalogue.await polls up to 400 times with 25 ms sleeps, about 10 s, and fails with
        // "timed out"; both conditions must hold, so a grid still behind the progress bar does not
        // count.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Catalogue.await(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && grid(main).getAdapter().getCount() == games);
        // Runs the looper a little longer so work posted after the grid fills has run before
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return main;
    }

    private static void tapDrawer(MainActivity main, int position, int games) throws Exception {
        // The drawer item's id equals its position; the clicked view is null because the app only
        // needs the position.
        main.getListView().performItemClick(null, position, position);
        // Drawer and fragment changes are posted with a delay, so 300 ms of looper time must pass
        // before the new grid can fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Catalogue.await(() -> grid(main).getAdapter().getCount() == games);
    }


    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        // Keeps adapter order, so assertions on the list check ordering, not only membership.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Game) adapter.getItem(i)).getName());
        return names;
    }

    private static String category(ListView drawer, int position) {
        // Drawer rows are NavDrawerItem objects; the check reads the category name, which changes
        // when the server renames a category.
        return ((NavDrawerItem) drawer.getAdapter().getItem(position)).getGameCategory().getName();
    }


    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static Game game(String name) {
        // Lookup by the name column; names are unique in the stub catalogue.
        return Game.findBy(Game.class, "name", name);
    }

    /** Makes the game look downloaded: its folder with index.html. */
    private static File download(String name) throws Exception {
        File dir = new File(MobileAndroidApplication.getExternalStorage(), "srcs/" + game(name).getRemoteId());
        dir.mkdirs();
        // createNewFile must return true, so each game can be faked as downloaded only once per
        // test.
        assertTrue(new File(dir, "index.html").createNewFile());
        return dir;
    }

    @Test
    public void drawerPositionsShowTheThreeListsInTheirOrderAndKeepThePosition() throws Exception {
        Catalogue.sync();
        Sync.setSynced(new Date());
        // With six games synced, position 0 lists them in one fixed order and position 1 lists the
        // same six in a different order.
        MainActivity main = launch(6);
        assertEquals(Arrays.asList("Blocos Coloridos", "Ninja da Floresta", "Fuga do Labirinto",
                "Corrida no Deserto", "Batalha Espacial", "Rali na Montanha"), names(grid(main).getAdapter()));
        assertEquals("Destaques", main.getActionBar().getTitle());

        tapDrawer(main, 1, 6);
        assertEquals(Arrays.asList("Rali na Montanha", "Batalha Espacial", "Ninja da Floresta",
                "Corrida no Deserto", "Fuga do Labirinto", "Blocos Coloridos"), names(grid(main).getAdapter()));
        assertEquals("Novidades", main.getActionBar().getTitle());
        // Tapping a drawer entry stores its position.
        assertEquals(1, mPrefs.getInt("nav_position", -1));

        tapDrawer(main, 2, 0);
        assertEquals("Meus Jogos", main.getActionBar().getTitle());
        // No favourites yet, so Meus Jogos shows its empty label and a grid of 0.
        assertEquals(main.getString(R.string.my_games_list_empty_label), text(main, R.id.empty_list_view));

        // Favourites newest first; only position 2 is restored at launch.
        game("Blocos Coloridos").favorite();
        // Makes the two favourite times differ so newest-first order is definite: Batalha
        // Espacial, favourited last, comes first.
        Thread.sleep(5);
        game("Batalha Espacial").favorite();
        // nav_position is still 2 from the tap above, so launch restores Meus Jogos with its two
        // favourites.
        assertEquals(Arrays.asList("Batalha Espacial", "Blocos Coloridos"), names(grid(launch(2)).getAdapter()));
        mPrefs.edit().putInt("nav_position", 1).commit();
        // A stored position of 1 is not restored: launch opens position 0, whose first game is
        // Blocos Coloridos, and writes 0 back.
        assertEquals("Blocos Coloridos", names(grid(launch(6)).getAdapter()).get(0));
        assertEquals(0, mPrefs.getInt("nav_position", -1));
    }

    @Test
    public void offlineShowsTheNetworkErrorWithoutGamesAndDimsGamesNotDownloaded() throws Exception {
        // A null active network is how the app sees being offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Sync.setSynced(new Date());
        // Nothing has been synced here, so no game is stored and the network error fragment hides
        // its Meus Jogos button.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(empty.getFragmentManager().findFragmentById(R.id.frame_container) instanceof NetworkErrorFragment);
        assertEquals(View.GONE, empty.findViewById(R.id.button_network_error_my_games).getVisibility());

        Catalogue.sync();
        download("Ninja da Floresta");
        GridView grid = grid(launch(6));
        // Cell 0 is Blocos Coloridos, never downloaded, dimmed to 0.3; cell 1 is Ninja da
        // Floresta, faked as downloaded above, at full alpha.
        assertEquals(0.3f, grid.getChildAt(0).findViewById(R.id.gameThumbFront).getAlpha(), 0.001);
        assertEquals(1f, grid.getChildAt(1).findViewById(R.id.gameThumbFront).getAlpha(), 0.001);

        // The network status screen says so.
        NetworkStatusActivity off = Robolectric.buildActivity(NetworkStatusActivity.class).setup().get();
        assertEquals(off.getString(R.string.network_offline_text), text(off, R.id.network_connectivity_status));
        assertEquals(off.getColor(R.color.offline_status_color), color(off, R.id.network_connectivity_status));
    }

    @Test
    public void myGamesRemovalAsksThenRemovesTheSelectedGamesAndTheirFiles() throws Exception {
        Catalogue.sync();
        Sync.setSynced(new Date());
        game("Fuga do Labirinto").favorite();
        File fuga = download("Fuga do Labirinto");
        File ninja = download("Ninja da Floresta");
        game("Ninja da Floresta").favorite();
        // Position 2 makes launch open Meus Jogos with the two favourites.
        mPrefs.edit().putInt("nav_position", 2).commit();
        GridView grid = grid(launch(2));
        // The grid switches to modal multiple choice only once its list is set up; a long press
        // before that would not start the action mode.
        Catalogue.await(() -> grid.getChoiceMode() == GridView.CHOICE_MODE_MULTIPLE_MODAL);

        // Long-press the first cell.
        View cell = grid.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; with no ACTION_UP, a second of looper time lets the long-press
        // timeout fire and start the action mode.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActionMode mode = ActionModeItem.getInstance().getActionMode();
        assertEquals("1 jogo", mode.getSubtitle().toString());
        // A selected cell flips its thumb to child 1.
        assertEquals(1, ((ViewAnimator) grid.getChildAt(0).findViewById(R.id.gameThumbFlipper)).getDisplayedChild());
        // Once the action mode is active, a plain click adds to the selection; the subtitle counts
        // it.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("2 jogos", mode.getSubtitle().toString());

        // No keeps them, yes removes them.
        mode.getMenu().performIdentifierAction(R.id.ic_menu_delete, 0);
        // Declining the dialog keeps both favourites and both folders.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_button).performClick();
        assertEquals(2, Game.favorited().size());
        assertTrue(ninja.exists() && fuga.exists());
        mode.getMenu().performIdentifierAction(R.id.ic_menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, Game.favorited().size());
        // Folders are deleted in the background, so the test waits for them.
        Catalogue.await(() -> !ninja.exists() && !fuga.exists());
    }

    @Test
    public void drawerListsCategoriesWithGamesAndIsRebuiltWhenASyncChangesThem() throws Exception {
        Catalogue.sync();
        mServer.category(2).addProperty("name", "Quebra-cabeça");
        mServer.category(2).addProperty("updated_at", "2015-04-01 10:00:00");
        mServer.removeGame(2);
        mServer.removeGame(6);
        // Last sync four hours ago, so the launch syncs again against the edited server, as the
        // awaits below expect.
        Sync.setSynced(new Date(System.currentTimeMillis() - 4 * 3600_000L));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView drawer = main.getListView();
        // Built at launch with Corrida; the resync leaves Corrida without games and renames Puzzle.
        Catalogue.await(() -> drawer.getAdapter().getCount() == 5 && "Quebra-cabeça".equals(category(drawer, 4)));
        // Waits for row 3's icon to finish loading as a bitmap.
        Catalogue.await(() -> drawer.getChildAt(3) != null
                && ((ImageView) drawer.getChildAt(3).findViewById(R.id.left_icon)).getDrawable() instanceof BitmapDrawable);

        tapDrawer(main, 3, 2);
        assertEquals(Arrays.asList("Batalha Espacial", "Ninja da Floresta"), names(grid(main).getAdapter()));
        assertEquals("Ação", main.getActionBar().getTitle());

        // Leaving while a category's games are on their way.
        main.displayView(4);
        main.getFragmentManager().executePendingTransactions();
        Thread.sleep(300);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchFindsAsTypedPromptsOnEmptyTellsNotFoundAndOpensTheGame() throws Exception {
        Catalogue.sync();
        Sync.setSynced(new Date());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView field = (TextView) search.getWindow().getDecorView().findViewById(
                search.getResources().getIdentifier("android:id/search_src_text", null, null));
        ListView list = search.getListView();

        field.setText("Ninja");
        Catalogue.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Ninja da Floresta", ((Game) list.getAdapter().getItem(0)).getName());
        // A search still running when the field is emptied shows nothing.
        field.setText("Blocos");
        // Clearing the field right after typing must leave the list empty even if the "Blocos"
        // search finishes later.
        field.setText("");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(search.getString(R.string.search_message_label), text(search, R.id.message_empty));
        field.setText("Labirintos");
        Catalogue.await(() -> text(search, R.id.message_empty).endsWith("'Labirin...'"));
        // The echoed query is cut short: "Labirintos" (10 letters) shows as its first 7 letters
        // and "...".
        assertEquals("Nenhum jogo encontrado para 'Labirin...'", text(search, R.id.message_empty));

        field.setText("Labirinto");
        Catalogue.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(GameLoadingActivity.class.getName(), open.getComponent().getClassName());
        // Choosing a result opens the loading screen for that game by its name.
        assertEquals("Fuga do Labirinto", open.getStringExtra("game_name"));

        // Back collapses the search field, which closes the screen.
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void networkStatusAndConnectionErrorShowAndCloseWithCancel() throws Exception {
        // No sync here; the status screen does not need games.
        Sync.setSynced(new Date());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.network_status);
        NetworkStatusActivity online = Robolectric.buildActivity(NetworkStatusActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(online.getString(R.string.network_online_text), text(online, R.id.network_connectivity_status));
        assertEquals(online.getColor(R.color.online_status_color), color(online, R.id.network_connectivity_status));
        assertTrue(text(online, R.id.network_online_description).startsWith("Conectado: você pode baixar"));
        assertTrue(text(online, R.id.network_offline_description).startsWith("Sem conexão: você pode jogar"));
        // clickMenuItem returns true when the menu item is handled; cancel then finishes the
        // screen.
        assertTrue(shadowOf(online).clickMenuItem(R.id.action_cancel));
        assertTrue(online.isFinishing());

        ConnectionErrorActivity error = Robolectric.buildActivity(ConnectionErrorActivity.class).setup().get();
        assertTrue(shadowOf(error).clickMenuItem(R.id.action_cancel));
        assertTrue(error.isFinishing());
    }
}
