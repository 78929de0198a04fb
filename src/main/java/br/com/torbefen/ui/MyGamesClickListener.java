/*
 * Sends the user to the my-games screen. It records the my-games tag as the current navigation
 * position in the package's shared preferences, starts MainActivity and finishes the fragment's
 * activity.
 */
package br.com.torbefen.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import br.com.torbefen.Constants;
import br.com.torbefen.MainActivity;

public class MyGamesClickListener implements View.OnClickListener {

    private Fragment mFragment;


    public MyGamesClickListener(Fragment fragment){

        mFragment = fragment;
    }


    @Override
    public void onClick(View view) {

        Intent mainActivityIntent = new Intent(view.getContext(), MainActivity.class);

        SharedPreferences prefs = mFragment.getActivity().getSharedPreferences(mFragment.getActivity().getPackageName(), Context.MODE_PRIVATE);

        // position of the "my games" entry in the navigation
        prefs.edit().putInt(Constants.NAV_CURRENT_POSITION, Constants.NAV_MY_GAMES_TAG).apply();

        mFragment.getActivity().startActivity(mainActivityIntent);
        // Finishing after starting the new activity removes the current screen from the back
        // stack.
        mFragment.getActivity().finish();

    }
}
