package br.com.torbefen.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import br.com.torbefen.R;

/**
 * Rate-me prompt driven by counters kept in the package-named SharedPreferences.
 */
public class AppRater {

    /**
     * Static so incrementGamePlayCount and getCurrentCount work without an instance. Every
     * constructor call or increment call replaces it.
     */
    private static SharedPreferences mPreferences;

    String          mNegativeText;
    CustomDialogUi  mCustomDialogUi;
    private Context mContext;


    public AppRater(Context context) {

        mPreferences  = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        mContext 	  = context;
    }


    public void checkAndShow(){

        // Any dialog still open is dismissed first, so this instance shows at most one prompt at a
        // time.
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

            // Must run before setRateShowed, because the button text depends on the showings
            // before this one. Counts 0 and 1 give "show later"; a count of 2 gives "not show
            // more".
            setNegativeText();
            mCustomDialogUi.setNegativeButtonText(mNegativeText);
            setRateShowed();
        }
    }


    public static void incrementGamePlayCount(Context context){

        mPreferences = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        mPreferences.edit().putInt("game_plays_count", (getCurrentCount() + 1)).apply();
    }


    void setNegativeText(){

        mNegativeText = (isNotShowMoreButton()) ? mContext.getString(R.string.rate_me_not_show_more) : mContext.getString(R.string.rate_me_show_later);
    }


    void resetGamePlaysCount(){

        mPreferences.edit().putInt("game_plays_count", 0).apply();
    }


    void setRateShowed(){

        mPreferences.edit().putBoolean("rate_showed_in_current_session", true).apply();
        mPreferences.edit().putInt("rate_me_showed_count", getRateShowedCount() + 1).apply();
    }


    void setNotShowMore(){

        mPreferences.edit().putBoolean("rate_never_show", true).apply();
    }


    /**
     * The play count must equal exactly 3. A count already past 3 never matches until "later"
     * resets it to 0. A missing session_count, or a value of 1, counts as the first session.
     */
    boolean shouldShow(){

        return (3 == getCurrentCount()
                && !isFirstSession()
                && !rateShowed()
                && !neverShowMore());
    }


    boolean isNotShowMoreButton(){

        return (getRateShowedCount() >= 2);
    }


    boolean isFirstSession(){

        return (mPreferences.getInt("session_count", 1) == 1);
    }


    boolean isShowing(){

        return ( (null != mCustomDialogUi) && (mCustomDialogUi.getDialog().isShowing()) );
    }


    /**
     * Throws if neither an AppRater nor incrementGamePlayCount has set mPreferences yet.
     */
    static int getCurrentCount(){

        return mPreferences.getInt("game_plays_count", 0);
    }


    boolean rateShowed(){

        return mPreferences.getBoolean("rate_showed_in_current_session", false);
    }


    int getRateShowedCount(){

        return mPreferences.getInt("rate_me_showed_count", 0);
    }


    boolean neverShowMore(){

        return mPreferences.getBoolean("rate_never_show", false);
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

                    mContext.startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=" + mContext.getPackageName())));
                }catch(ActivityNotFoundException e){
                    // Falls back to the web store page when no app handles the market: scheme.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                }
            }

            @Override
            public void no() {
                // The choice is made by the button's text, so the two negative strings must
                // differ.
                if (mNegativeText.equals(mContext.getString(R.string.rate_me_not_show_more))){

                    setNotShowMore();

                }else{

                    resetGamePlaysCount();
                }

                close();
            }
        };
    }
}
