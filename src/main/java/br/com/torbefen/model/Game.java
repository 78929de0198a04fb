/*
 * Maps a game to the "games" table and to the JSON fields the Gson annotations name, and links it
 * to categories through CategoriesGame join rows. It also holds one-to-one links to its Src
 * package, Thumb, Rating and GamePlay rows. The static queries decide which downloaded packages to
 * keep. Downloaded games that are not favorited are sorted by last play, and the first
 * MAX_DOWNLOADED_GAMES are kept. staleGames returns the rest, and purgeStaleGames deletes their
 * files on a background thread. destroy removes the join rows, the files, the game row and the
 * linked rows, in that order.
 */
package br.com.torbefen.model;

import br.com.torbefen.Constants;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.common.base.Joiner;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@Table(name = "games")
public class Game extends BaseModel {
    /**
     * Holds the server id read from the JSON key "id", unlike getId, which is the local row id.
     */
    @Column(name = "remote_id", unique = true)
    @SerializedName("id")
    private int remoteId;

    @Column(index=true, name = "name", unique = true)
    private String name;

    @Column(name = "classification")
    @SerializedName("classification")
    private String classification;

    @Column(index = true, name = "updated_at")
    @SerializedName("updated_at")
    private Date updatedAt;

    @Column(name = "created_at")
    @SerializedName("created_at")
    private Date createdAt;

    @Column(name = "short_description")
    @SerializedName("description")
    private String shortDescription;

    @Column(name = "orientation")
    private String orientation;

    @Column(name = "src")
    private Src src;

    @Column(name = "thumb")
    private Thumb thumb;

    @Column(name = "rating")
    @SerializedName("ratings")
    private Rating rating;

    @SerializedName("view_link")
    private String viewLink;

    @SerializedName("categories")
    private ArrayList<Integer> categoriesIds;

    @Column(name = "views")
    private Integer views;

    @Column(name = "menu_position")
    @SerializedName("menu_position")
    private String menuPosition;

    @Column(name = "game_play")
    private GamePlay gamePlay;

    /**
     * A null value means the game is not a favorite. A date means it is one and gives the time it
     * was marked.
     */
    @Column(name = "favorited_at")
    private Date favoritedAt;

    public String getMenuPosition() {
        return menuPosition;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public Thumb getThumb() {
        return thumb;
    }

    public void setThumb(Thumb thumb) {
        this.thumb = thumb;
    }

    public int getRemoteId() {
        return this.remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public Src getSrc() {
        return src;
    }

    public void setSrc(Src src) {
        this.src = src;
    }

    public ArrayList<Integer> getCategoriesIds() {
        return categoriesIds;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public GamePlay getGamePlay() {
        return gamePlay;
    }

    public void setGamePlay(GamePlay gamePlay) {
        this.gamePlay = gamePlay;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public void setMenuPosition(String menuPosition) {
        this.menuPosition = menuPosition;
    }

    public String getViewLink() {
        return viewLink;
    }

    /**
     * Saves one join row per category not linked yet. Any links already stored are not removed.
     */
    public void setCategories(List<GameCategory> categories) {
        List<GameCategory> linked = new ArrayList<GameCategory>();
        // Collects the categories this game is already linked to, so that calling again with the
        // same list adds no duplicate join rows.
        for (CategoriesGame categoryGame : categoriesGames()) linked.add(categoryGame.getGameCategory());
        for (GameCategory category : categories) {
            if (linked.contains(category)) continue;
            CategoriesGame categoryGame = new CategoriesGame();

            categoryGame.setGameCategory(category);
            categoryGame.setGame(this);
            categoryGame.save();
        }
    }

    public List<CategoriesGame> categoriesGames() {
        // Loads the CategoriesGame rows whose "game" column points at this game's local id.
        return getMany(CategoriesGame.class, "game");
    }

    public void destroy() {
        // A game that was never saved has no rows to delete, so nothing happens.
        if(getId() == null) return;

        for (CategoriesGame categoryGame : categoriesGames()) {
            categoryGame.delete();
        }

        // The downloaded files are removed before the rows go, because Src.destroy finds its
        // folder through the Game row that points at it.
        if (getSrc() != null) {
            if (getSrc().isDownloaded()) getSrc().destroy();
        }

        // The game row is deleted before the rows it references, which are then deleted one by one
        // if present.
        delete();

        if (getThumb() != null) getThumb().delete();
        if (getSrc() != null) getSrc().delete();
        if (getRating() != null) getRating().delete();
        if (getGamePlay() != null) getGamePlay().delete();
    }

    public boolean isFavorited() {
        return favoritedAt != null;
    }

    public boolean isRated() {
        // True once a rate string has been stored on the linked Rating row.
        return rating.getRate() != null;
    }

    /**
     * Toggles the flag: the first call stamps the current time, the next call clears it, and each
     * call saves the row.
     */
    public void favorite() {
        if (this.favoritedAt == null) {
            this.favoritedAt = new Date();
        } else {
            this.favoritedAt = null;
        }

        save();
    }

    public void rate(String rate) {
        // A rate can be set only once; later calls leave the first choice in place.
        if (isRated()) {
            return;
        }

        rating.setRate(rate);
        rating.save();
    }

    /**
     * Joins on the Src row and keeps games whose package is marked downloaded and that are not
     * favorites. Favorites are never candidates for purging.
     */
    static List<Game> downloadedGames() {
        return new Select()
            .from(Game.class)
            .join(Src.class)
            .on("games.src = srcs.id")
            .where("srcs.downloaded_at IS NOT NULL")
            .and("games.favorited_at IS NULL")
            .execute();
    }

    /**
     * Sorts in place, newest last play first, with never-played games at the end. For example, A
     * played yesterday, B played today and C never played sort as B, A, C. Each game must have a
     * GamePlay row.
     */
    static void byLastPlay(List<Game> downloadedGames) {
        Collections.sort(downloadedGames, new Comparator<Game>() {
            @Override
            public int compare(Game game1, Game game2) {
                if(game2.gamePlay.getLastPlay() == null && game1.gamePlay.getLastPlay() == null)
                    return 0;

                if (game2.gamePlay.getLastPlay() == null) {
                    return -1;
                }

                if (game1.gamePlay.getLastPlay() == null) {
                    return 1;
                }

                return game2.gamePlay.getLastPlay().compareTo(game1.gamePlay.getLastPlay());
            }
        });
    }

    static ArrayList<String> idsAsString(List<Game> downloadedGames) {
        ArrayList<String> idsArray = new ArrayList<String>();

        for (Game game : downloadedGames) {
            // Uses local row ids, not remote ids, because staleGames compares them against
            // games.id.
            idsArray.add(game.getId().toString());
        }

        return idsArray;
    }

    static List<Game> maxDownloadedGames(List<Game> downloadedGames) {
        // Returns a view of the first min(size, MAX_DOWNLOADED_GAMES) entries. For example, 8
        // games with a limit of 5 give the first 5.
        return downloadedGames.subList(
            0, downloadedGames.size() <= Constants.MAX_DOWNLOADED_GAMES ? downloadedGames.size() : Constants.MAX_DOWNLOADED_GAMES
        );
    }

    static List<Game> gamesToNotDelete() {
        List<Game> downloadedGames = downloadedGames();

        // The sort must come before the cut so that the kept entries are the most recently played
        // ones.
        byLastPlay(downloadedGames);

        return maxDownloadedGames(downloadedGames);
    }

    public static List<Game> staleGames() {
        List<Game> gamesToKeepDownloaded = gamesToNotDelete();
        // Turns the kept ids into a comma list such as "3,7,9" for the NOT IN clause below.
        String idsAsString = Joiner.on(",").join(idsAsString(gamesToKeepDownloaded));

        // Repeats the downloadedGames filter and leaves out the kept ids, so the result is the
        // downloaded, non-favorited games beyond the most recently played ones.
        return new Select()
            .from(Game.class)
            .join(Src.class)
            .on("games.src = srcs.id")
            .where("srcs.downloaded_at IS NOT NULL")
            .and("games.favorited_at IS NULL")
            .and("games.id NOT IN (" + idsAsString + ")")
            .execute();
    }

    public static void purgeStaleGames() {
        Thread th = new Thread() {
            @Override
            public void run() {
                for(Game game : staleGames()) {
                    // Src.destroy only clears downloaded_at and deletes the folder. The Game row
                    // and its other rows remain.
                    game.getSrc().destroy();
                }
            }
        };

        th.start();
    }

    public static List<Game> favorited() {
        return new Select()
            .from(Game.class)
            .where("favorited_at IS NOT NULL")
            .orderBy("favorited_at DESC")
            .execute();
    }

    public static List<Game> search(String s) {
        return new Select()
            .from(Game.class)
            .where("name LIKE ?", "%" + s + "%")
            .execute();
    }
}
