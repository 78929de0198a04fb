/*
 * Offers two ways out after a game download fails: open the user's games through
 * MyGamesClickListener, or retry the download. Retrying starts GameLoadingActivity for the game
 * named in the fragment arguments and closes the host activity.
 */
package br.com.torbefen;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.torbefen.ui.MyGamesClickListener;

public class DownloadErrorFragment extends Fragment {
    /**
     * The framework recreates fragments through a public no-argument constructor, so the game name
     * comes from arguments rather than constructor parameters.
     */
    public DownloadErrorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_error, container, false);
        RelativeLayout buttonMyGames = (RelativeLayout) rootView.findViewById(R.id.button_error_download_my_games);
        RelativeLayout buttonTryAgain = (RelativeLayout) rootView.findViewById(R.id.button_download_error_try_again);
        buttonMyGames.setOnClickListener(new MyGamesClickListener(this));
        buttonTryAgain.setOnClickListener(tryAgainListener());
        return rootView;
    }

    public View.OnClickListener tryAgainListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Precondition: the fragment must have been given arguments holding
                // BUNDLE_GAME_NAME, since getArguments() is used without a null check.
                String gameName = getArguments().getString(Constants.BUNDLE_GAME_NAME);
                Intent intent = new Intent(getActivity(), GameLoadingActivity.class);
                intent.putExtra(Constants.BUNDLE_GAME_NAME, gameName);
                getActivity().startActivity(intent);
                // Finishing the host activity after the new one starts keeps this error screen out
                // of the back stack.
                getActivity().finish();
            }
        };
    }
}
