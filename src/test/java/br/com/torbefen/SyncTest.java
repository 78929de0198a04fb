/*
 * Robolectric tests of the catalogue sync against the ApiServer that Catalogue.server() returns.
 * They cover the status names a sync reports, the resync MainActivity runs once three hours have
 * passed with its upload of ratings and plays, which server rows overwrite local ones, deletion of
 * games the server no longer lists, rollback when a step fails, and the three-hour limit. Tests
 * change the server's records between syncs through game() and category(), which hand back the
 * live objects the server answers from, so a change shows in the next request. Local rows are read
 * back by their remote_id.
 */
package br.com.torbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import br.com.torbefen.model.CategoriesGame;
import br.com.torbefen.model.Game;
import br.com.torbefen.model.GameCategory;
import br.com.torbefen.model.GamePlay;
import br.com.torbefen.model.NavDrawerItem;
import br.com.torbefen.model.Rating;
import br.com.torbefen.model.Sync;

import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 3600 * 1000;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Catalogue.server();
    }

    private static Game game(int remoteId) {
        // Local rows keep the server's id in remote_id; null comes back once the game has been
        // deleted locally.
        return Game.findBy(Game.class, "remote_id", remoteId);
    }

    @Test
    public void mainResyncsAfterThreeHoursAndSendsRatingsAndPlays() throws Exception {
        // A sync's getStatus() names its outcome, and syncCompleted is the name of the successful
        // one.
        assertEquals("syncCompleted", Catalogue.sync().getStatus());
        // Rating game 1 and playing game 2 leave one rating and one play to upload on the next
        // sync.
        game(1).rate("good");
        // A rating marked unsent but never rated has nothing to send.
        Rating unrated = game(3).getRating();
        unrated.setSynced(false);
        unrated.save();
        game(2).getGamePlay().play();
        // Exactly three hours ago, which needToSyncAtTheThreeHourBoundary shows is already due.
        Sync.setSynced(new Date(System.currentTimeMillis() - 3 * HOUR));
        // Only an updated_at newer than the stored one lets a new name replace the local one, as
        // the next test shows.
        server.game(4).addProperty("name", "Batalha Estelar");
        server.game(4).addProperty("updated_at", "2016-01-01 00:00:00");
        server.category(3).addProperty("name", "Velocidade");
        server.category(3).addProperty("updated_at", "2016-01-01 00:00:00");

        // Building MainActivity is what starts the resync here; Catalogue.sync() is not called.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server side is awaited first: one good rating for game 1, one view for game 2, and
        // the renamed category in drawer item 5.
        Catalogue.await(() -> server.ratings(1, "good") == 1 && server.views(2) == 1
                && ((NavDrawerItem) main.getListView().getAdapter().getItem(5)).getGameCategory().getName().equals("Velocidade"));
        GridView grid = Catalogue.grid(main);
        Catalogue.await(() -> grid.getAdapter().getCount() == 6
                && ((Game) grid.getAdapter().getItem(4)).getName().equals("Batalha Estelar"));
        // Then the local side: the rating and the play carry their sync marks and nothing is left
        // to send.
        Catalogue.await(() -> game(1).getRating().getSynced() != null && game(2).getGamePlay().getLastPlay() != null
                && Rating.ratesToSync().isEmpty() && GamePlay.gamePlaysToSync().isEmpty());
        assertFalse(Sync.needToSync());
    }

    @Test
    public void resyncUpdatesOnlyNewerRowsAndDeletesMissingOnes() throws Exception {
        // The first full sync sets up the six games that the changes below are measured against.
        Catalogue.sync();
        // The local id is kept now because game(6) returns null after the sync, and the join rows
        // are then looked up by it.
        Long removedId = game(6).getId();
        assertEquals(2, game(6).categoriesGames().size());
        server.game(1).addProperty("name", "Novo Labirinto");
        server.game(1).addProperty("updated_at", "2016-01-01 00:00:00");
        // Game 2's new name comes without a newer updated_at, so it is not taken; game 3's older
        // date is not taken either.
        server.game(2).addProperty("name", "Mesmo Deserto");
        server.game(3).addProperty("name", "Velhos Blocos");
        server.game(3).addProperty("updated_at", "2014-01-01 00:00:00");
        // Game 5's category list is changed in place: its first entry is dropped and category 2 is
        // appended.
        server.game(5).getAsJsonArray("categories").remove(0);
        server.game(5).getAsJsonArray("categories").add(new JsonPrimitive(2));
        server.category(3).addProperty("name", "Velocidade");
        server.category(3).addProperty("updated_at", "2016-01-01 00:00:00");
        // Game 6 leaves the server's list, so the game and its two category links are removed
        // locally, leaving 5 games.
        server.removeGame(6);

        assertEquals("syncCompleted", Catalogue.sync().getStatus());
        assertEquals("Novo Labirinto", game(1).getName());
        assertEquals("Corrida no Deserto", game(2).getName());
        assertEquals(1, game(2).categoriesGames().size());
        assertEquals("Blocos Coloridos", game(3).getName());
        for (CategoriesGame link : game(5).categoriesGames()) {
            assertEquals("Puzzle", link.getGameCategory().getName());
        }
        assertNull(game(6));
        assertEquals(5, Game.findAll(Game.class).size());
        assertTrue(CategoriesGame.findWhere(CategoriesGame.class, "game", removedId).isEmpty());
        assertEquals("Velocidade", GameCategory.findBy(GameCategory.class, "remote_id", 3).getName());
    }

    @Test
    public void failingSyncRollsBack() throws Exception {
        Catalogue.sync();
        // Removing game 3 makes the games step fail. Game 2's newer rename, sent in the same
        // request, is not kept either, so the step's changes go back together.
        server.removeGame(3);
        server.game(2).addProperty("name", "Fuga do Labirinto");
        server.game(2).addProperty("updated_at", "2016-01-01 00:00:00");
        assertEquals("syncGamesFailed", Catalogue.sync().getStatus());
        assertEquals("Blocos Coloridos", game(3).getName());
        assertEquals("Corrida no Deserto", game(2).getName());

        // fail makes the server answer 500 on that path from now on, which the sync reports as a
        // failed categories request.
        server.fail("/games_categories");
        assertEquals("syncCategoriesRequestFailed", Catalogue.sync().getStatus());
    }

    @Test
    public void needToSyncAtTheThreeHourBoundary() {
        // Nothing has been recorded yet, so a sync is due.
        assertTrue(Sync.needToSync());
        // Two hours 59 minutes ago (10,740,000 ms) is not due, while exactly three hours ago is,
        // give or take the milliseconds elapsed.
        Sync.setSynced(new Date(System.currentTimeMillis() - 3 * HOUR + 60 * 1000));
        assertFalse(Sync.needToSync());
        Sync.setSynced(new Date(System.currentTimeMillis() - 3 * HOUR));
        assertTrue(Sync.needToSync());
    }
}
