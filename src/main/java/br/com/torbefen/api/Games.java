/*
 * Mirrors the game list from the API into the database, like Categories but with more related
 * records. In one transaction, sync deletes stored games absent from the response. It then inserts
 * or updates each game with its thumb, rating, source and play link, and relinks the game to
 * stored categories. Categories must be synced first, because links are resolved by looking
 * categories up by remote id. Any exception rolls back and returns false; hasChanges records any
 * insert, update, removal or dropped link.
 */
package br.com.torbefen.api;

import br.com.torbefen.model.CategoriesGame;
import br.com.torbefen.model.Game;
import br.com.torbefen.model.GameCategory;
import br.com.torbefen.model.GamePlay;
import br.com.torbefen.model.Rating;
import br.com.torbefen.model.Src;
import br.com.torbefen.model.Thumb;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

public class Games {
    /**
     * Gson fills this from the response body's games key, matching the field name.
     */
    private List<Game> games;
    public boolean hasChanges = false;

    public boolean sync() {
        ActiveAndroid.beginTransaction();

        try {
            removeDeletedGames();
            for (Game game : games) {
                saveOrUpdate(game);
            }
            ActiveAndroid.setTransactionSuccessful();
        }
        catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
        finally {
            ActiveAndroid.endTransaction();
        }

        return true;
    }

    public void removeDeletedGames() {
        List<Game> dbGames = Game.findAll(Game.class);

        if (!dbGames.isEmpty()) {
            ArrayList<Integer> apiGamesIds = new ArrayList<>();
            for (Game game: games) {
                apiGamesIds.add(game.getRemoteId());
            }

            for (Game game: dbGames) {
                if (!apiGamesIds.contains(game.getRemoteId())) {
                    hasChanges = true;
                    game.destroy();
                }
            }
        }
    }

    public void saveOrUpdate(Game game) {
        Game gameFromDB = Game.findBy(Game.class, "remote_id", game.getRemoteId());

        if (gameFromDB == null) newGame(game);
        else updateGame(game, gameFromDB);
        // Runs after the save so the game row exists, because both category steps reload it by
        // remote id.
        parseCategories(game);
    }

    public void parseCategories(Game game) {
        removeDeletedCategories(game);

        List<GameCategory> gameCategories = new ArrayList<GameCategory>();
        // The ids come from the API copy of the game, not the stored one.
        for (Integer remoteCategoryId: game.getCategoriesIds()) {
            GameCategory category = GameCategory.findBy(GameCategory.class, "remote_id", remoteCategoryId);
            // Ids with no stored category are skipped silently.
            if (category != null) gameCategories.add(category);
        }

        Game savedGame = Game.findBy(Game.class, "remote_id", game.getRemoteId());
        // When no id resolves, no links are set, and removeDeletedCategories has already dropped
        // any link not listed.
        if (!gameCategories.isEmpty()) savedGame.setCategories(gameCategories);
    }

    public void removeDeletedCategories(final Game game) {
        Game savedGame = Game.findBy(Game.class, "remote_id", game.getRemoteId());
        List<CategoriesGame> categoriesGames = CategoriesGame.findWhere(CategoriesGame.class, "game", savedGame.getId());

        if (!categoriesGames.isEmpty()) {
            for (CategoriesGame categoriesGame: categoriesGames) {
                // A link is kept only if its category's remote id is in the game's current list.
                // For example, ids [1,3] drop a stored link to category 2.
                if (!game.getCategoriesIds().contains(categoriesGame.getGameCategory().getRemoteId())) {
                    hasChanges = true;
                    categoriesGame.delete();
                }
            }
        }
    }

    public void newGame(Game game) {
        hasChanges = true;
        // Related records are saved before the game so that the game row can reference stored
        // rows.
        game.getThumb().save();
        game.getSrc().save();
        game.getRating().save();
        parseGamePlay(game);
        game.save();
    }

    public void parseGamePlay(Game game) {
        // The play record is built from the game's view link; updateGamePlayAttributes later keeps
        // its url in step with that link.
        game.setGamePlay(new GamePlay(game.getViewLink()));
        game.getGamePlay().save();
    }

    public void updateGame(Game game, Game gameFromDB) {
        // Attributes, thumb, rating and play link are refreshed only when the game's own updatedAt
        // is strictly newer.
        if (game.getUpdatedAt().after(gameFromDB.getUpdatedAt())) {
            hasChanges = true;
            updateGameAttributes(game, gameFromDB);
            updateThumbAttributes(game.getThumb(), gameFromDB.getThumb());
            updateRatingAttributes(game.getRating(), gameFromDB.getRating());
            updateGamePlayAttributes(game.getViewLink(), gameFromDB.getGamePlay());
        }

        // The source has its own timestamp, so a newer source alone counts as a change even when
        // the game is unchanged.
        if (game.getSrc().getUpdatedAt().after(gameFromDB.getSrc().getUpdatedAt())) {
            hasChanges = true;
            if (gameFromDB.getSrc().isDownloaded()) gameFromDB.getSrc().destroy();
            updateSrcAttributes(game.getSrc(), gameFromDB.getSrc());
        }
    }

    public void updateGameAttributes(Game game, Game gameFromDB) {
        gameFromDB.setUpdatedAt(game.getUpdatedAt());
        // createdAt is copied too, so the stored game takes all its timestamps from the server.
        gameFromDB.setCreatedAt(game.getCreatedAt());
        gameFromDB.setName(game.getName());
        gameFromDB.setShortDescription(game.getShortDescription());
        gameFromDB.setMenuPosition(game.getMenuPosition());
        gameFromDB.setOrientation(game.getOrientation());
        gameFromDB.setViews(game.getViews());
        gameFromDB.save();
    }

    public void updateThumbAttributes(Thumb thumb, Thumb thumbFromDB) {
        thumbFromDB.setRetinaUrl(thumb.getRetinaUrl());
        thumbFromDB.setNormalUrl(thumb.getNormalUrl());
        thumbFromDB.save();
    }

    public void updateRatingAttributes(Rating rating, Rating ratingFromDB) {
        // All four rating counts are replaced with the server values, not added to the stored
        // ones.
        ratingFromDB.setAwesome(rating.getAwesome());
        ratingFromDB.setGood(rating.getGood());
        ratingFromDB.setAverage(rating.getAverage());
        ratingFromDB.setBad(rating.getBad());
        ratingFromDB.save();
    }

    public void updateSrcAttributes(Src src, Src srcFromDB) {
        srcFromDB.setUpdatedAt(src.getUpdatedAt());
        srcFromDB.setUrl(src.getUrl());
        srcFromDB.save();
    }

    public void updateGamePlayAttributes(String newUrl, GamePlay gamePlayFromDB) {
        gamePlayFromDB.setUrl(newUrl);
        gamePlayFromDB.save();
    }
}
