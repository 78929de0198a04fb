/*
 * Handles a tap on a game in a list backed by BaseGameAdapter. It optionally logs the search that
 * led to the tap, logs the play click with the game's name, and opens GameLoadingActivity for that
 * game.
 */
package br.com.torbefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import br.com.torbefen.Constants;
import br.com.torbefen.GameLoadingActivity;
import br.com.torbefen.adapter.BaseGameAdapter;
import br.com.torbefen.analytics.Ga;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class GameListItemClickListener implements AdapterView.OnItemClickListener {

    Activity          mContext;
    BaseGameAdapter  mAdapter;
    boolean           mTrackSearch;
    String            mSearchQuery;

    public GameListItemClickListener(Activity context, BaseGameAdapter adapter, boolean track, String search){

        mContext   = context;
        mAdapter   = adapter;
        mTrackSearch = track;
        mSearchQuery = search;
    }

    /**
     * Leaves mTrackSearch false and mSearchQuery null, so no search event is ever logged.
     */
    public GameListItemClickListener(Activity context, BaseGameAdapter adapter){

        mContext = context;
        mAdapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The search is logged again on every tap while this listener holds the query, not once
        // per search.
        if(mTrackSearch && null != mSearchQuery){

            Map<String, String> param = new HashMap<String, String>();
            param.put("Termo", mSearchQuery);
            FlurryAgent.logEvent("Buscou", param);
            Ga.trackEvent(mContext, "Busca", "Buscou", mSearchQuery);
        }

        Ga.trackEvent(mContext, "Click", "Jogar", mAdapter.getItem(position).getName());

        Intent intent = new Intent(mContext, GameLoadingActivity.class);
        // The game is passed to the next screen by name only, under BUNDLE_GAME_NAME.
        intent.putExtra(Constants.BUNDLE_GAME_NAME, mAdapter.getItem(position).getName());
        mContext.startActivity(intent);
    }

}
