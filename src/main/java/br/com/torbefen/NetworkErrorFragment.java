package br.com.torbefen;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.torbefen.ui.MyGamesClickListener;

/**
 * Shown when there is no network. It offers the user's games, unless the argument "hideButton"
 * is true (MainActivity sets it when no game is stored).
 */
public class NetworkErrorFragment extends Fragment {
    public NetworkErrorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_network_error, container, false);
        RelativeLayout buttonMyGames = (RelativeLayout) rootView.findViewById(R.id.button_network_error_my_games);
        buttonMyGames.setOnClickListener(new MyGamesClickListener(this));

        if (getArguments().getBoolean("hideButton")) {
            buttonMyGames.setVisibility(View.GONE);
        }

        // Nothing loads here, so the host's loading indicator (MainActivity shows it over this
        // fragment) is hidden.
        View progressBar = getActivity().findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        return rootView;
    }
}
