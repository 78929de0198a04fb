/*
 * Shows a grid of games for the navigation position saved in shared preferences under
 * NAV_CURRENT_POSITION. onCreateView finishes any open action mode, reads that position, and
 * builds the adapter, ad banner and empty view. It then calls findGames, which picks a query by
 * position. Each query is handed to BaseModel.executeSqlInBackground and passes its list to
 * addGames, which posts to the UI thread to fill the adapter and hide the activity's progress bar.
 * Only the "my games" position turns on multi-choice selection, through a MultiChoiceModeListener.
 */
package br.com.torbefen;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.torbefen.adapter.GamesListAdapter;
import br.com.torbefen.analytics.Ga;
import br.com.torbefen.model.ActionModeItem;
import br.com.torbefen.model.BaseModel;
import br.com.torbefen.model.Game;
import br.com.torbefen.ui.Ad;
import br.com.torbefen.ui.GameListItemClickListener;
import br.com.torbefen.ui.MultiChoiceModeListener;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

public class MainActivityFragment extends Fragment {

    private GridView mGridView;

    private GamesListAdapter mAdapter;

    private Context mContext;

    private PublisherAdView mLeaderboard;

    /**
     * Read once in onCreateView. It decides the query, the adapter flag, the ad, the empty-list
     * text and the choice mode.
     */
    private int mNavTag;

    private TextView mEmptyList;

    /**
     * Belongs to the activity's layout, not this fragment's view, so it is looked up through
     * getActivity().
     */
    private LinearLayout mProgressBar;

    MultiChoiceModeListener multiChoiceModeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_games, container, false);

        // An action mode held by the shared ActionModeItem instance is finished before this grid
        // is built.
        ActionModeItem actionModeItem = ActionModeItem.getInstance();
        ActionMode actionMode = actionModeItem.getActionMode();

        if (actionMode != null) {
            actionMode.finish();
        }

        String packageName = getActivity().getPackageName();

        // Defaults to -1 when nothing is stored; then no case in findGames matches and no query
        // runs.
        mNavTag =
                getActivity().getSharedPreferences(packageName, Context.MODE_PRIVATE)
                        .getInt(Constants.NAV_CURRENT_POSITION, -1);

        mProgressBar = (LinearLayout) getActivity().findViewById(R.id.progress_bar);

        mGridView = (GridView) rootView.findViewById(android.R.id.list);

        // The adapter's boolean is false only for the "my games" position and true for every other
        // position.
        if (mNavTag == Constants.NAV_MY_GAMES_TAG) {
            mAdapter = new GamesListAdapter(rootView.getContext(), false);
        } else {
            mAdapter = new GamesListAdapter(rootView.getContext(), true);
        }

        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.adView);

        // The banner depends on the navigation position.
        Ad ad = new Ad(mNavTag, getResources(), rootView.getContext());
        mLeaderboard = ad.leaderboard(adView, false);

        mEmptyList = (TextView) rootView.findViewById(R.id.empty_list_view);

        mGridView.setEmptyView(mEmptyList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new GameListItemClickListener(getActivity(), mAdapter));

        // Set before findGames runs, because Ga.trackView reads it.
        mContext = rootView.getContext();

        // Look for games
        findGames();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The banner is released with the grid.
        mLeaderboard.destroy();
        super.onDestroyView();
    }

    /**
     * Find the games depending of the position
     */
    public void findGames() {
        // Positions with no case here, such as -1 or category positions, run no query and track no
        // view.
        switch (mNavTag) {
            case Constants.NAV_HIGHLIGHT_TAG:
                mGridView.setChoiceMode(android.widget.ListView.CHOICE_MODE_NONE);
                Ga.trackView(mContext, "Destaques");
                highlightGames();
                break;
            case Constants.NAV_RECENT_GAMES_TAG:
                Ga.trackView(mContext, "Novidades");
                recentGames();
                break;
            case Constants.NAV_MY_GAMES_TAG:
                Ga.trackView(mContext, "Meus Jogos");
                mEmptyList.setText(getString(R.string.my_games_list_empty_label));
                myGames();
                break;
        }
    }

    /**
     * Load the highlights
     */
    private void highlightGames() {
        BaseModel.executeSqlInBackground(new Runnable() {
            @Override
            public void run() {
                // Highlights are all games ordered by the "views" column, highest first.
                addGames(Game.orderBy(Game.class, "views", "DESC"));
            }
        });
    }

    /**
     * Load the recent games
     */
    private void recentGames() {
        BaseModel.executeSqlInBackground(new Runnable() {
            @Override
            public void run() {
                // Recent games are ordered by "created_at", newest first.
                addGames(Game.orderBy(Game.class, "created_at", "DESC"));
            }
        });
    }

    /**
     * Load the favorited games
     */
    private void myGames() {
        // The grid is set up here on the UI thread, while the activity is attached.
        mGridView.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE_MODAL);

        // Action Mode
        multiChoiceModeListener = new MultiChoiceModeListener(mGridView, mAdapter,
                getActivity());
        mGridView.setMultiChoiceModeListener(multiChoiceModeListener);
        BaseModel.executeSqlInBackground(new Runnable() {
            @Override
            public void run() {
                // Only favorited games are listed here, with multi-choice selection already set up
                // on the grid.
                addGames(Game.favorited());
            }
        });
    }

    /**
     * Add the games in the list
     * 
     * @param games List of the games
     */
    private void addGames(final List<Game> games) {
        // The fragment may be detached by the time the query returns; if so, the list is dropped
        // and nothing is shown.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Add the game to list
                    for (Game game : games) {
                        mAdapter.addItem(game);
                    }

                    // Hidden only after all items are added, then the adapter is told to redraw
                    // once.
                    mProgressBar.setVisibility(View.GONE);

                    mAdapter.notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * Remove the favorite games menu and unchecks the checkboxes
     */
    void closeMyGamesDialog() {
        // Null unless myGames ran, so this does nothing on the other positions.
        if (multiChoiceModeListener != null) {
            multiChoiceModeListener.closeDialog();
        }
    }

}
