package br.com.torbefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.torbefen.analytics.Flurry;
import br.com.torbefen.api.Api;
import br.com.torbefen.events.SyncCompletedEvent;
import br.com.torbefen.model.Sync;
import br.com.torbefen.ui.Orientation;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class SplashScreenActivity extends Activity {

    /**
     * Call remote server.
     */
    Api mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Orientation.lockPortrait(this);
        // Drops the event of an earlier sync, so only the sync started here opens the main screen.
        EventBus.getDefault().removeStickyEvent(SyncCompletedEvent.class);

        // Only the first launch waits for the API sync. Later launches open the main screen at
        // once.
        if (Sync.isFirstSync()) {
            mApi = new Api();
            mApi.execute();
        } else {
            openActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is registered only while resumed. The sync event is sticky, so one posted
        // while it is paused reaches onEvent when it resumes.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Callback called when sync events are received.
     *
     * @param event
     */
    public void onEvent(SyncCompletedEvent event) {
        // Only a "syncCompleted" status records the sync time. Any other status still opens the
        // main screen.
        if (event.getStatus().equals("syncCompleted")) {
            Sync.setSynced(new Date());
        }
        openActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Flurry.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flurry.endSession(this);
    }

    private void openActivity() {
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK together with CLEAR_TASK drops this splash from the task, so Back does not
        // return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Zero for both animations keeps the switch instant, matching NO_ANIMATION.
        overridePendingTransition(0, 0);
    }

}
