/*
 * Shows whether the device is online. Two description texts are built from string resources, each
 * with a bold heading. A status line gets its text and color from ConnectivityStatus.isConnected,
 * checked once in onCreate. A Flurry session spans onStart to onStop, and the cancel menu item
 * closes the screen.
 */
package br.com.torbefen;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import br.com.torbefen.analytics.Flurry;
import br.com.torbefen.analytics.Ga;
import br.com.torbefen.ui.Orientation;
import br.com.torbefen.utils.ConnectivityStatus;

public class NetworkStatusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_status);
        
        Orientation.lockPortrait(this);
        
        Ga.trackView(this, "Info Conexão");

        TextView networkStatus = (TextView) findViewById(R.id.network_connectivity_status);
        TextView networkOffline = (TextView) findViewById(R.id.network_offline_description);
        TextView networkOnline = (TextView) findViewById(R.id.network_online_description);

        // The heading is wrapped in bold tags and the description appended; Html.fromHtml parses
        // the whole string, so markup inside the resources is rendered too.
        networkOffline.setText(Html.fromHtml("<b>"
                + getResources().getString(R.string.network_offline_status) + "</b>"
                + getResources().getString(R.string.network_offline_description)));

        networkOnline.setText(Html.fromHtml("<b>"
                + getResources().getString(R.string.network_online_status) + "</b>"
                + getResources().getString(R.string.network_online_description)));

        // Checked only at creation; the label is not refreshed if connectivity changes while the
        // screen is open.
        boolean connectAvailable = ConnectivityStatus.isConnected(this);

        if (connectAvailable) {
            networkStatus.setText(R.string.network_online_text);
            networkStatus.setTextColor(getResources().getColor(R.color.online_status_color));
        } else {
            networkStatus.setText(R.string.network_offline_text);
            networkStatus.setTextColor(getResources().getColor(R.color.offline_status_color));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop, so each visible period is one session.
        Flurry.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flurry.endSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.connectivity_status, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean status;
        // Only the cancel item closes the screen here; every other item gets the default handling.
        if (item.getItemId() == R.id.action_cancel) {
            finish();
            status = true;
        } else {
            status = super.onOptionsItemSelected(item);
        }

        return status;
    }
}
