/*
 * Shows a tutorial as a dialog whose ViewFlipper pages change on horizontal swipes, with a marker
 * image and analytics following the page being viewed. Construction fixes the screen orientation
 * and shows the dialog at page "1"; each accepted swipe updates the marker and page string before
 * flipping. Both the close button and cancelling the dialog end in close, which stores
 * tour_display as false and hands orientation back to the sensor.
 */
package br.com.torbefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import br.com.torbefen.MainActivity;
import br.com.torbefen.R;
import br.com.torbefen.analytics.Ga;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Tour{

	private MainActivity mContext;
	private Dialog mDialog;
	private ViewFlipper mViewFlipper;
	private ImageView mMarkers;
	/**
	 * Page number as a string, sent with every analytics event; changeMarkerPosition keeps it in
	 * step with the flipper.
	 */
	private String mCurrentPage;
	
	private GestureDetector mGestureDetector;
	
	public Tour(MainActivity context){
		this.mContext = context;

		// Stops the screen from rotating with the sensor while the tour is up; close restores
		// sensor control.
		this.mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		mCurrentPage = "1";
		
		showTour();	
	}
	
	public void showTour(){
		Map <String, String> param = new HashMap<String, String>();
		param.put("Pagina", mCurrentPage);
		FlurryAgent.logEvent("Tutorial", param);
		
		Ga.trackEvent(mContext,"Tutorial", "Viu Página", mCurrentPage);
		Ga.trackView(mContext, "Tutorial");
		
		mDialog = new Dialog(mContext, R.style.MyDialogTheme);
		mDialog.setContentView(R.layout.activity_tour);

		mViewFlipper = (ViewFlipper) mDialog.findViewById(R.id.view_flipper);
		mMarkers = (ImageView) mDialog.findViewById(R.id.tour_markers);
		
		// Gesture detection
        mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());
        
        // The detector's result is returned so the flipper consumes the touches it needs to
        // recognise a fling.
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        };
		
        mViewFlipper.setOnTouchListener(gestureListener);

        // Only attaches the cancel and close-button listeners; nothing is dismissed here.
        closeDialog();
		
        // Semi-transparent black window background behind the tour content.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xb3000000));
        mDialog.show();   
	}
	
	private void closeDialog(){
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				close();
			}
		});
		
		RelativeLayout closeTour = (RelativeLayout) mDialog.findViewById(R.id.close_tour);

		closeTour.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Skipping logs a "Pular" event with the current page; a plain cancel closes
				// without it.
				Map <String, String> param = new HashMap<String, String>();
				param.put("Pagina", mCurrentPage);
				FlurryAgent.logEvent("Pular", param);
				
				Ga.trackEvent(mContext,"Tutorial", "Pular", mCurrentPage);
				
				close();
			}
		});
	}
	
	private void changeMarkerPosition(int position){
		// Maps the value computed in onFling to the page about to be shown. With three pages,
		// swiping left from child 0 passes 3 (page 2) and from child 1 passes 4 (page 3); swiping
		// right from child 2 passes 0 (page 2) and from child 1 passes 1 (page 1).
		switch(position){
			case 0:
			case 3:
				mMarkers.setImageResource(R.drawable.second_marker_selected);
				mCurrentPage = "2";
				break;
			case 1:
			case 5:
				mMarkers.setImageResource(R.drawable.first_marker_selected);
				mCurrentPage = "1";
				break;
			default:
				mMarkers.setImageResource(R.drawable.third_marker_selected);
				mCurrentPage = "3";
				break;
		}
		
		Map <String, String> param = new HashMap<String, String>();
		param.put("Pagina", mCurrentPage);
		FlurryAgent.logEvent("Tutorial", param);
		
		Ga.trackEvent(mContext,"Tutorial", "Viu Página", mCurrentPage);
	}
	
	public void close(){
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		// Written to the preferences file named after the package; apply saves it asynchronously.
		prefs.edit().putBoolean("tour_display", false).apply();

		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		if(mDialog != null && mDialog.isShowing())
			try {
				mDialog.dismiss();
			} catch (Exception e) {}
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Pixels and pixels per second: a fling counts only if it travels over 120 horizontally,
         * drifts at most 250 vertically and moves faster than 200.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
                    return false;
                }
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
      
                	// Forward swipes are taken only from child 0 or 1, so they stop at child 2.
                	if(mViewFlipper.getDisplayedChild() <= 1){
	                	mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_left));
	                	mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.set_out));
	                	changeMarkerPosition(mViewFlipper.getChildCount() + mViewFlipper.getDisplayedChild()); 
	                    mViewFlipper.showNext();
                	}
                }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                	
                	// Backward swipes are taken only from child 1 onward, so they stop at the
                	// first child.
                	if(mViewFlipper.getDisplayedChild() >= 1){
	                	mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_right));
	                	mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.set_in));
	                	changeMarkerPosition(mViewFlipper.getChildCount() - mViewFlipper.getDisplayedChild() - 1); 
	                    mViewFlipper.showPrevious();
                	}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the initial down event consumed, so the flipper keeps receiving
            // the move and up events that complete a fling.
            return true;
        }
    }
	
}
