/*
 * Shows a connection error screen locked to portrait, whose only action is a cancel menu item that
 * closes it.
 */
package br.com.torbefen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.torbefen.ui.Orientation;

public class ConnectionErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_error);
        Orientation.lockPortrait(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.connectivity_error, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected;
        // Cancel is consumed here and reported as handled without going to super; any other item
        // is left to the default handling.
        if (item.getItemId() ==  R.id.action_cancel){
            finish();
            isItemSelected = true;
        } else {
            isItemSelected = super.onOptionsItemSelected(item);
        }
        return isItemSelected;
    }
}
