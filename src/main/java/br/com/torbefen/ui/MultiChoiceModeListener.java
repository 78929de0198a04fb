/*
 * Drives the multi-select action mode of a games grid, in which checked games can be removed. Each
 * check change records position to checked state in mSelectable, flips the visible cell's
 * thumbnail animator, updates the subtitle count and hands the map to the adapter. The delete menu
 * item asks for confirmation with CustomDialogUi. Confirming processes every checked game, removes
 * those games from the adapter and finishes the mode, whose destroy callback clears the selection
 * and rebinds the grid.
 */
package br.com.torbefen.ui;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ViewAnimator;

import br.com.torbefen.R;
import br.com.torbefen.adapter.GamesListAdapter;
import br.com.torbefen.model.ActionModeItem;
import br.com.torbefen.model.Game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

    private GamesListAdapter mAdapter;
    private Context mContext;
    /**
     * Keyed by adapter position; unchecked positions remain as false entries, so readers must test
     * the value and not just the key.
     */
    private HashMap<Integer, Boolean> mSelectable = new HashMap<Integer, Boolean>();
    private GridView mGridView;
    private CustomDialogUi mDialog;


    public MultiChoiceModeListener(GridView gridView, GamesListAdapter adapter, Context context) {

        mGridView = gridView;
        mAdapter = adapter;
        mContext = context;
    }


    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

        ActionModeItem actionModeItem = ActionModeItem.getInstance();
        // Shares the live mode through the ActionModeItem singleton.
        actionModeItem.setActionMode(actionMode);

        actionMode.setTitle(mContext.getString(R.string.title_action_mode_label));
        actionMode.setSubtitle(mContext.getString(R.string.subtitle_default_action_mode_label));
        actionMode.getMenuInflater().inflate(R.menu.my_games, menu);
        return true;
    }


    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {

        int selectCount   = mGridView.getCheckedItemCount();
        int childCount    = mGridView.getChildCount();
        int firstPosition = mGridView.getFirstVisiblePosition();

        for (int i = 0; i < childCount; i++) {

            // Only visible cells exist as children, so child index i maps to adapter position
            // firstPosition + i. With first visible position 12 and position 14, child 2 is
            // flipped; a checked item that is scrolled off screen has no cell to flip.
            int positionInArray = firstPosition + i;

            if (positionInArray == position) {

                mSelectable.put(position, checked);

                ViewAnimator viewAnimator = (ViewAnimator) mGridView.getChildAt(i).findViewById(R.id.gameThumbFlipper);

                if (mSelectable.get(position)) {

                    viewAnimator.showNext();

                } else {

                    viewAnimator.showPrevious();
                }
            }
        }

        // Any count other than 1, including 0 after the last item is unchecked, shows the number
        // followed by the plural label.
        if (selectCount == 1) {

            actionMode.setSubtitle(R.string.one_game_selected_label);

        } else {

            actionMode.setSubtitle(
                    selectCount + " " +
                    mContext.getResources().getString(R.string.more_games_selected_label));
        }

        mAdapter.addSelectableItem(mSelectable);
    }



    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

        // False tells the framework that the menu was not changed.
        return false;
    }


    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {


        if (menuItem.getItemId() == R.id.ic_menu_delete) {

            mDialog = new CustomDialogUi(mContext);
            mDialog.dialog(
                    mContext.getString(R.string.title_remove_my_games_dialog_label),
                    mContext.getString(R.string.message_delete_game_label),
                    new DialogClickListener(actionMode)
            );
        }

        return true;
    }


    public void closeDialog(){

        if(null != mDialog && null != mDialog.getDialog()){

            try{

                mDialog.getDialog().dismiss();

            }catch(Exception e){
            }
        }
    }


    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

        mSelectable.clear();
        mAdapter.addSelectableItem(mSelectable);
        // The selection map is emptied first, so the grid is redrawn from the adapter with no
        // selection.
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    class DialogClickListener implements CustomDialogCallback {

        private ActionMode mActionMode;


        public DialogClickListener(ActionMode actionMode){

            mActionMode = actionMode;
        }


        @Override
        public void yes() {
            ArrayList<Game> gamesToDelete = new ArrayList<Game>();

            for (Map.Entry<Integer, Boolean> entry : mSelectable.entrySet()) {

                // Only true entries are deleted. Positions are read before removeItems runs, so
                // they still refer to the selected games.
                if (entry.getValue()) {

                    Game game = mAdapter.getItem(entry.getKey());
                    game.getSrc().destroy();
                    game.favorite();

                    gamesToDelete.add(game);
                }
            }

            mSelectable.clear();
            mAdapter.removeItems(gamesToDelete);
            mGridView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            // Finishing the mode triggers onDestroyActionMode, which clears and rebinds the grid
            // once more.
            mActionMode.finish();
        }


        /**
         * Cancelling keeps the selection and the action mode; CustomDialogUi closes the dialog
         * itself.
         */
        @Override
        public void no() {
        }
    }
}
