/*
 * Wraps FlurryAgent calls. Sessions start and end around a Context, a timed play event is tagged
 * with connectivity and game name, and a menu event is built from a location list like the one
 * Analytics.menuLocation returns.
 */
package br.com.torbefen.analytics;

import android.content.Context;

import br.com.torbefen.model.Game;
import br.com.torbefen.utils.ConnectivityStatus;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Flurry {
    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static String connectivityStatus(Context context) {
        return ConnectivityStatus.isConnected(context) ? "online" : "offline";
    }

    public static void trackGame(Game game, Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Status", connectivityStatus(context));
        params.put("Titulo", game.getName());
        // The true flag logs this as a timed event.
        FlurryAgent.logEvent("Jogou", params, true);
    }

    public static void trackMenuEvent(List<String> menuLocation) {
        Map<String, String> params = new HashMap<String, String>();
        // The list needs at least two items: the first is both event name and parameter key, the
        // second the value.
        params.put(menuLocation.get(0), menuLocation.get(1));
        FlurryAgent.logEvent(menuLocation.get(0), params);
    }
}
