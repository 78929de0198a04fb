package br.com.torbefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import br.com.torbefen.api.Api;
import br.com.torbefen.events.SyncCompletedEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

/**
 * Test support: a fresh API stand-in for each test on one loopback port (the app reads api.host
 * once), and waits on the app's background work while running the main looper.
 */
public class Catalogue {
    private static ApiServer sServer;
    private static int sPort;

    public static synchronized ApiServer server() throws Exception {
        // Activities of earlier tests are never paused, so a new EventBus drops their
        // registrations.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (sServer != null) sServer.stop();
        sServer = ApiServer.start(sPort);
        sPort = Integer.parseInt(sServer.url().replaceAll(".*:", ""));
        System.setProperty("api.host", sServer.url());
        return sServer;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The games grid of MainActivity's current list. */
    public static GridView grid(Activity main) {
        return (GridView) main.findViewById(R.id.frame_container).findViewById(android.R.id.list);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs one sync as the app does and returns its final event. */
    public static SyncCompletedEvent sync() throws InterruptedException {
        final Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        new Api().execute();
        await(() -> listener.event != null);
        EventBus.getDefault().unregister(listener);
        return listener.event;
    }

    public static class Listener {
        volatile SyncCompletedEvent event;

        public void onEvent(SyncCompletedEvent event) {
            this.event = event;
        }
    }
}
