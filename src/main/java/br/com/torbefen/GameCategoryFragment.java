/*
 * Shows the games of one category in a grid with a banner ad above a progress indicator. onCreate
 * ends any action mode held by the shared ActionModeItem and reads the category name from the
 * arguments. onCreateView shows the activity's progress bar, builds the ad and the adapter, and
 * starts a background chain. That chain first loads mCategory, then findGames queues a second
 * background task that reads its games. Finally addGames moves to the UI thread to fill the
 * adapter and hide the progress bar. mCategory is set before findGames is called, so the second
 * task always sees it.
 */
package br.com.torbefen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import br.com.torbefen.adapter.GamesListAdapter;
import br.com.torbefen.analytics.Ga;
import br.com.torbefen.model.ActionModeItem;
import br.com.torbefen.model.BaseModel;
import br.com.torbefen.model.Game;
import br.com.torbefen.model.GameCategory;
import br.com.torbefen.ui.Ad;
import br.com.torbefen.ui.GameListItemClickListener;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

public class GameCategoryFragment extends Fragment {

    private String mGameCategoryName;
    /**
     * Written by the background task in onCreateView and read by the task findGames queues.
     */
    private GameCategory mCategory;
    private GamesListAdapter mAdapter;
    private PublisherAdView mLeaderboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionModeItem actionModeItem = ActionModeItem.getInstance();
        ActionMode actionMode = actionModeItem.getActionMode();
        // Leaves no contextual action mode from a previous screen open over this category.
        if (actionMode != null) actionMode.finish();

        mGameCategoryName = getArguments().getString(Constants.BUNDLE_GAME_CATEGORY_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        // The progress bar belongs to the host activity's layout, not this fragment's, so the
        // activity must contain R.id.progress_bar or this line fails.
        LinearLayout progressBar = (LinearLayout) getActivity().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        Context context = rootView.getContext();
        Ga.trackView(context, mGameCategoryName);

        GridView gridView = (GridView) rootView.findViewById(android.R.id.list);
        // With no choice mode, tapped cells are not kept checked; taps go only to
        // GameListItemClickListener.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.adView);
        Ad ad = new Ad(Constants.NAV_CATEGORIES_TAG, getResources(), rootView.getContext());
        mLeaderboard = ad.leaderboard(adView, false);

        BaseModel.executeSqlInBackground(new Runnable() {
            @Override
            public void run() {
                // Looks the category up by its name column, using the name read in onCreate.
                mCategory = GameCategory.findBy(GameCategory.class, "name", mGameCategoryName);
                findGames();
            }
        });

        mAdapter = new GamesListAdapter(rootView.getContext(), true);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new GameListItemClickListener(getActivity(), mAdapter));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The banner is released with the grid.
        mLeaderboard.destroy();
        super.onDestroyView();
    }

    private void findGames() {
        BaseModel.executeSqlInBackground(new Runnable() {
            @Override
            public void run() {
                addGames(mCategory.games());
            }
        });
    }

    private void addGames(final List<Game> games) {
        final Activity activity = getActivity();
        // If the fragment has been detached before the query finishes, the results are dropped and
        // the adapter is not touched.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Game game : games) {
                        mAdapter.addItem(game);
                    }
                    // The progress bar is looked up again and null-checked because the activity's
                    // layout may have changed since onCreateView. The activity is the one captured
                    // above, as the fragment may be detached by the time this runs.
                    LinearLayout progressBar = (LinearLayout) activity.findViewById(R.id.progress_bar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // The adapter is notified once after all items are added rather than once per
                    // item.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
