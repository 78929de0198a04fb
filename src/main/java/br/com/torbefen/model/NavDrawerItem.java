/*
 * Describes one navigation drawer entry: either a fixed entry with a title and two icon resource
 * ids, or an entry that stands for a GameCategory.
 */
package br.com.torbefen.model;

public class NavDrawerItem {

    private String title;
    private int leftIcon, leftIconSelected;
    private GameCategory gameCategory;

    public NavDrawerItem(String title, int icon, int iconSelected) {
        this.title = title;
        this.leftIcon = icon;
        this.leftIconSelected = iconSelected;
    }

    /**
     * Only the category is stored. The title, icon and iconSelected arguments are not kept, so
     * title stays null and both icons stay 0.
     */
    public NavDrawerItem(String title, String icon, String iconSelected, GameCategory gameCategory) {
        this.gameCategory = gameCategory;
    }

    public String getTitle() {
        return this.title;
    }

    public int getLeftIcon() {
        return this.leftIcon;
    }

    public int getLeftIconSelected() {
        return this.leftIconSelected;
    }

    public GameCategory getGameCategory() {
        return this.gameCategory;
    }
}
