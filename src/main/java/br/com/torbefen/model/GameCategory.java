/*
 * Maps a category to the "game_categories" table and to its JSON fields. Games are reached through
 * CategoriesGame join rows whose "game_category" column holds this row's local id. withGames lists
 * only categories that have at least one such join row. destroy deletes the join rows, then the
 * category row, then its Thumb row.
 */
package br.com.torbefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "game_categories")
public class GameCategory extends BaseModel {
    @Column(name = "remote_id", unique = true)
    @SerializedName("id")
    private int remoteId;

    @Column(name = "name", unique = true)
    private String name;

    /**
     * Marked unique, so two categories cannot reference the same Thumb row.
     */
    @Column(name = "thumb", unique = true)
    private Thumb thumb;

    @Column(name = "updated_at")
    @SerializedName("updated_at")
    private Date updatedAt;

    public int getRemoteId() {
        return this.remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Thumb getThumb() {
        return thumb;
    }

    public void setThumb(Thumb thumb) {
        this.thumb = thumb;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<Game> games() {
        // Walks the join rows and keeps the first occurrence of each game. If the same game is
        // linked twice, it appears only once in the result.
        List<CategoriesGame> categoryGames = getMany(CategoriesGame.class, "game_category");
        List<Game> games = new ArrayList<Game>();

        for (CategoriesGame categoriesGame : categoryGames) {
            Game g = categoriesGame.getGame();
            if (!games.contains(g)) {
                games.add(g);
            }
        }

        return games;
    }

    public List<CategoriesGame> categoriesGames() {
        return getMany(CategoriesGame.class, "game_category");
    }

    public void destroy() {
        // An unsaved category has nothing stored, so the method returns without deleting.
        if(getId() == null) return;

        for (CategoriesGame categoryGame : categoriesGames()) {
            categoryGame.delete();
        }

        delete();

        if (getThumb() != null) {
            getThumb().delete();
        }
    }

    public static List<GameCategory> withGames() {
        // The inner join drops categories with no linked games, and distinct collapses the
        // one-row-per-link results back to one row per category, ordered by local id.
        return new Select("game_categories.*")
            .distinct()
            .from(GameCategory.class)
            .join(CategoriesGame.class)
            .on("categories_games.game_category = game_categories.id")
            .orderBy("game_categories.id")
            .execute();
    }
}
