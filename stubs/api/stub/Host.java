package stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import br.com.torbefen.R;
import br.com.torbefen.model.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Stand-in for the Android host: starts the API stand-in on 127.0.0.1, then the app from its
 * manifest under Robolectric (its Application, then the MAIN/LAUNCHER activity), follows the
 * activities it starts and prints each screen reached and the games its grid shows.
 * Run with: mvn test -Dtest=Host
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.host", server.url());
        System.out.println("API stand-in at " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
            System.out.println("Screen: " + screen.getSimpleName() + " - " + title);
            intent = await();
        }
        GridView grid = (GridView) activity.findViewById(R.id.frame_container).findViewById(android.R.id.list);
        ListAdapter games = grid.getAdapter();
        for (int i = 0; i < games.getCount(); i++) {
            System.out.println("Game: " + ((Game) games.getItem(i)).getName());
        }
        server.stop();
    }

    /** Runs the main looper until the app starts another activity, or for 5 s at the most. */
    private static Intent await() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }
}
