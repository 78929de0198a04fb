/*
 * Reports whether an active network connection exists by querying the system connectivity service
 * through a statically stored context.
 */
package br.com.torbefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import br.com.torbefen.Constants;

public class ConnectivityStatus {

    /**
     * Keeps the last result, so a failed lookup returns the previous answer.
     */
    private static boolean sConnected = false;
    private static Context sContext = null;

    public static boolean isConnected(Context context) {

        try {

            sContext = context;
            // Short-circuit skips isConnected when no active network exists; each networkInfo()
            // call queries the service again.
            sConnected = (networkInfo() != null) && (networkInfo().isConnected());

        } catch (Exception e) {
            Log.e(Constants.GAME_LIST_TAG, e.getMessage());
        }

        return sConnected;
    }

    private static NetworkInfo networkInfo() {
        return connectivityManager().getActiveNetworkInfo();
    }

    private static ConnectivityManager connectivityManager() {
        return ((ConnectivityManager) sContext
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
