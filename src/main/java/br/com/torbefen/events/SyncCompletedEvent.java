/*
 * Carries the outcome of a sync as a status string plus two flags that tell listeners whether the
 * stored category list or game list changed, so they can refresh only what changed.
 */
package br.com.torbefen.events;

public class SyncCompletedEvent {
    private String status;
    private boolean categoriesListChanged;
    private boolean gamesListChanged;

    /**
     * With only a status given, both change flags keep their default of false, so listeners treat
     * neither list as changed.
     */
    public SyncCompletedEvent(String status) {
        this.status = status;
    }

    public SyncCompletedEvent(String status, boolean categoriesListChanged, boolean gamesListChanged) {
        this.status = status;
        this.categoriesListChanged = categoriesListChanged;
        this.gamesListChanged = gamesListChanged;
    }

    public String getStatus() {
        return status;
    }

    public boolean isCategoriesListChanged() {
        return categoriesListChanged;
    }

    public boolean isGamesListChanged() {
        return gamesListChanged;
    }
}
