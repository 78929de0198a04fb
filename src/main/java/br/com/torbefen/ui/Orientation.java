/*
 * Forces portrait only when the portrait_only boolean resource is true; otherwise orientation is
 * left untouched.
 */
package br.com.torbefen.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import br.com.torbefen.R;

public class Orientation {
	public static void lockPortrait(Activity activity){
        if (activity.getResources().getBoolean(R.bool.portrait_only)){
        	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
