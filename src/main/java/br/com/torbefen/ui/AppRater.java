/*
 * Decides when to ask the user to rate the app and shows that prompt through CustomDialogUi. The
 * static incrementGamePlayCount counts game plays in the package's shared preferences.
 * checkAndShow shows the dialog only when that count equals the configured target, it is not the
 * first session, the prompt is not marked as shown and the user has not opted out. The dialog
 * callbacks then open the store page, stop future prompts, or reset the play count.
 */
package br.com.torbefen.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import br.com.torbefen.Constants;
import br.com.torbefen.R;

public class AppRater {

    /**
     * Static so that incrementGamePlayCount and getCurrentCount work without an instance;
     * whichever of those or the constructor ran last has set it.
     */
    private static SharedPreferences mPreferences;

    String          mNegativeText;
    CustomDialogUi  mCustomDialogUi;
    private Context mContext;


    public AppRater(Context context) {

        mPreferences  = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        mContext 	  = context;
    }


    public void checkAndShow(){

        if(isShowing()){
            close();
        }

        if (shouldShow()) {

            mCustomDialogUi = new CustomDialogUi(mContext);
            mCustomDialogUi.dialog(
                    mContext.getString(R.string.rate_me_title),
                    mContext.getString(R.string.rate_me_text),
                    rateMeCallback()
            );

            mCustomDialogUi.setPositiveButtonText(mContext.getString(R.string.rate_me_button));

            // Runs before setRateShowed, so it sees the number of earlier displays: with 0 or 1
            // the button offers showing later, and with 2 or more it offers never showing again.
            setNegativeText();
            mCustomDialogUi.setNegativeButtonText(mNegativeText);
            setRateShowed();
        }
    }


    public static void incrementGamePlayCount(Context context){

        mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        mPreferences.edit().putInt(Constants.KEY_GAME_PLAYS_COUNT, (getCurrentCount() + 1)).apply();
    }


    void setNegativeText(){

        mNegativeText = (isNotShowMoreButton()) ? mContext.getString(R.string.rate_me_not_show_more) : mContext.getString(R.string.rate_me_show_later);
    }


    void resetGamePlaysCount(){

        mPreferences.edit().putInt(Constants.KEY_GAME_PLAYS_COUNT, 0).apply();
    }


    void setRateShowed(){

        mPreferences.edit().putBoolean(Constants.KEY_RATE_SHOWED, true).apply();
        mPreferences.edit().putInt(Constants.RATE_ME_SHOWED_COUNT, getRateShowedCount() + 1).apply();
    }


    void setNotShowMore(){

        mPreferences.edit().putBoolean(Constants.KEY_NEVER_SHOW_RATE, true).apply();
    }


    boolean shouldShow(){

        // The test is equality, not at-least: a count that is already past the target does not
        // trigger the prompt until resetGamePlaysCount sets it back to 0.
        return (Constants.RATE_ME_GAME_PLAYS_COUNT == getCurrentCount()
                && !isFirstSession()
                && !rateShowed()
                && !neverShowMore());
    }


    boolean isNotShowMoreButton(){

        return (getRateShowedCount() >= 2);
    }


    boolean isFirstSession(){

        // A missing session count defaults to 1, so a fresh install counts as the first session.
        return (mPreferences.getInt(Constants.KEY_SESSION_COUNT, 1) == 1);
    }


    boolean isShowing(){

        return ( (null != mCustomDialogUi) && (mCustomDialogUi.getDialog().isShowing()) );
    }


    static int getCurrentCount(){

        return mPreferences.getInt(Constants.KEY_GAME_PLAYS_COUNT, 0);
    }


    boolean rateShowed(){

        return mPreferences.getBoolean(Constants.KEY_RATE_SHOWED, false);
    }


    int getRateShowedCount(){

        return mPreferences.getInt(Constants.RATE_ME_SHOWED_COUNT, 0);
    }


    boolean neverShowMore(){

        return mPreferences.getBoolean(Constants.KEY_NEVER_SHOW_RATE, false);
    }


    public void close(){

        if(null != mCustomDialogUi && null != mCustomDialogUi.getDialog()){

            try{

                mCustomDialogUi.getDialog().dismiss();

            }catch(Exception e){
            }
        }
    }


    CustomDialogCallback rateMeCallback(){

        return new CustomDialogCallback() {

            @Override
            public void yes() {

                close();
                setNotShowMore();

                try{

                    // Tries the store app's market scheme first; if no app handles it, the same
                    // package is opened on the Play web page.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=" + mContext.getPackageName())));
                }catch(ActivityNotFoundException e){
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                }
            }

            @Override
            public void no() {
                // The user's choice is recovered by comparing the stored button text with the
                // not-show-more string that setNegativeText may have chosen.
                if (mNegativeText.equals(mContext.getString(R.string.rate_me_not_show_more))){

                    setNotShowMore();

                }else{

                    // Sets the play count back to 0, so counting toward the target starts over.
                    resetGamePlaysCount();
                }

                close();
            }
        };
    }
}
