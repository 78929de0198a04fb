package br.com.torbefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Join row linking one game to one category. A game has one row per category it belongs to.
 */
@Table(name = "categories_games")
public class CategoriesGame extends BaseModel {
    @Column(name = "game")
    private Game game;

    @Column(name = "game_category")
    private GameCategory gameCategory;

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public GameCategory getGameCategory() {
        return gameCategory;
    }

    public void setGameCategory(GameCategory gameCategory) {
        this.gameCategory = gameCategory;
    }
}
