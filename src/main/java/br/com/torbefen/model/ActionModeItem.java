/*
 * Keeps one shared holder, across the app, for the current ActionMode and a map from Integer keys
 * to Boolean flags, so separate components read and update the same action-mode state.
 */
package br.com.torbefen.model;

import android.view.ActionMode;

import java.util.HashMap;

public class ActionModeItem {
    /**
     * Created lazily by the first getInstance call and reused by every later call.
     */
    private static ActionModeItem sInstance;

    private ActionMode actionMode;

    private HashMap<Integer, Boolean> items = new HashMap<Integer, Boolean>();

    public HashMap<Integer, Boolean> getItems() {
        return items;
    }

    public void setItems(HashMap<Integer, Boolean> items) {
        // Merges into the existing map and does not replace it, so keys missing from the argument
        // keep their old values.
        this.items.putAll(items);
    }

    public static ActionModeItem getInstance() {
        if (sInstance == null) {
            sInstance = new ActionModeItem();
        }

        return sInstance;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }
}
