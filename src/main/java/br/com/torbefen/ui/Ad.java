/*
 * Builds publisher ad views for one screen, chosen by a nav tag: either a banner added to a given
 * layout, or an interstitial that is shown as soon as it loads. The constructor reads the ad id
 * resource, getTag formats it into a per-screen ad unit id, and getOptimalSize picks the banner
 * size from the screen width, orientation and drawer dimension. Both kinds of ad delay their load
 * request by 400 ms through a Handler on the calling thread's looper. interstitial uses a flag in
 * the package's shared preferences to decide whether to show an ad on a given call.
 */
package br.com.torbefen.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import br.com.torbefen.Constants;
import br.com.torbefen.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class Ad {

    private Resources      mResources;
    /**
     * Selects which ad unit string getTag formats; the values it matches are the Constants nav and
     * after-play tags.
     */
    private int            mNavTag;
    /**
     * Format argument inserted into every ad unit string resource by getTag.
     */
    private String         mAdId;
    private Context        mContext;
    private Boolean        mIgnoreOptimalAdjust;


    public Ad(int navTag, Resources resources, Context context){
        mResources = resources;
        mNavTag    = navTag;
        mAdId      = mResources.getString(R.string.ad_id);
        mContext   = context;
    }


    public PublisherAdView leaderboard(final LinearLayout listView, Boolean ignoreOptimalAdjust) {
        // Assigned before getOptimalSize runs below, because that method reads it to decide
        // whether to fall back to a smart banner.
        mIgnoreOptimalAdjust = ignoreOptimalAdjust;

        final PublisherAdView adView = new PublisherAdView(mContext);
        adView.setAdSizes(getOptimalSize());
        adView.setAdUnitId(getTag());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load takes the banner out of the layout so no empty slot remains; the
                // view this method returned is then detached.
                listView.removeView(adView);
                super.onAdFailedToLoad(errorCode);
            }
        });

        // The view is attached first and loaded only after the delay; if adding it throws, the
        // catch removes it again and the unloaded view is still returned.
        try {
            listView.addView(adView);

            Handler handler = new Handler(){
                public void handleMessage(Message msg) {
                    PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

                    adView.loadAd(adRequest.build());
                    super.handleMessage(msg);
                }
            };

            // Posts one empty message so that handleMessage builds and sends a fresh request 400
            // ms later on this thread's looper.
            handler.sendEmptyMessageDelayed(0, 400);

        } catch (Exception e) {
            listView.removeView(adView);
        }

        return adView;
    }


    public void interstitial(){

        // The same package-named preferences file also holds the new-game-download flag, which
        // this method reads but never changes.
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

        Boolean hasIntervalShowInterstitial = prefs.getBoolean(Constants.HAS_INTERVAL_SHOW_INTERSTITIAL, true);
        Boolean hasNewGameDownload = prefs.getBoolean(Constants.HAS_NEW_GAME_DOWNLOAD, true);

        Boolean hasShowInterstitial;
        // The ad is skipped only when both flags are false, and a missing flag defaults to true.
        // With the download flag false, calls alternate: interval true shows the ad and stores
        // false, the next call skips and stores true, and so on.
        if(!hasIntervalShowInterstitial && !hasNewGameDownload){
            hasShowInterstitial = false;
        }else{
            hasShowInterstitial = true;
        }

        if(hasShowInterstitial){
            prefs.edit().putBoolean(Constants.HAS_INTERVAL_SHOW_INTERSTITIAL, false).apply();

            final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(mContext);
            interstitial.setAdUnitId(getTag());

            Handler handler = new Handler(){
                public void handleMessage(Message msg) {

                    PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
                    interstitial.loadAd(adRequest.build());
                    super.handleMessage(msg);
                }
            };

            handler.sendEmptyMessageDelayed(0, 400);

            // The listener is attached after the delayed load is queued, but the load still cannot
            // run first: handleMessage waits until this method returns to the looper.
            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Any exception from show is swallowed, so a failed display simply shows
                    // nothing.
                    try{
                        interstitial.show();
                    }catch (Exception e){
                    }
                }
            });

        }else{

            prefs.edit().putBoolean(Constants.HAS_INTERVAL_SHOW_INTERSTITIAL, true).apply();
        }
    }


    /**
     * frameContainerWidth is half the screen width minus the drawer width. For example, 2560 px
     * wide with a drawer of 240 gives 1280 - 240 = 1040, which picks 1024x50. The half uses
     * integer division, so 1081 / 2 is 540.
     */
    private AdSize getOptimalSize(){

        int screenSize = mContext.getResources().getDisplayMetrics().widthPixels;

        // getDimension returns the drawer width already converted to pixels as a float; its text
        // form is parsed back into a number below.
        String sizeDrawer = String.valueOf(mContext.getResources().getDimension(R.dimen.drawer_size)).replace("dip", "");

        Float frameContainerWidth = (screenSize / 2) - Float.parseFloat(sizeDrawer);

        // The smart banner takes priority: it is used when the caller asked to ignore the
        // adjustment, or in portrait on screens wider than 550 px. Otherwise the largest listed
        // width not above the frame width is used, so a frame of 700 gives 682x32. Anything under
        // 360, including a negative width, gives 320x50.
        if (mIgnoreOptimalAdjust || (screenSize > 550 && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return AdSize.SMART_BANNER;
        } else if (frameContainerWidth >= 1280) {
            return new AdSize(1280, 90);
        } else if (frameContainerWidth >= 1024 && frameContainerWidth < 1280) {
            return new AdSize(1024, 50);
        } else if (frameContainerWidth >= 800 && frameContainerWidth < 1024) {
            return new AdSize(800, 90);
        } else if (frameContainerWidth >= 768 && frameContainerWidth < 800) {
            return new AdSize(768, 90);
        } else if (frameContainerWidth >= 682 && frameContainerWidth < 768) {
            return new AdSize(682, 32);
        } else if (frameContainerWidth >= 600 && frameContainerWidth < 682) {
            return new AdSize(600, 90);
        } else if (frameContainerWidth >= 533 && frameContainerWidth < 600) {
            return new AdSize(533, 32);
        } else if (frameContainerWidth >= 480 && frameContainerWidth < 533) {
            return new AdSize(480, 32);
        } else if (frameContainerWidth >= 360 && frameContainerWidth < 480) {
            return new AdSize(360, 50);
        } else {
            return new AdSize(320, 50);
        }
    }

    private String getTag() {

        // Stays null when mNavTag matches none of the six cases, and that null is returned as the
        // ad unit id.
        String tag = null;

        // Each case formats mAdId into a different string resource through getString's format
        // arguments.
        switch (mNavTag) {

            case Constants.NAV_HIGHLIGHT_TAG:
                tag = mResources.getString(R.string.ad_mobile_top_leaderboard, mAdId);
                break;
            case Constants.NAV_RECENT_GAMES_TAG:
                tag = mResources.getString(R.string.ad_mobile_new_leaderboard, mAdId);
                break;
            case Constants.NAV_MY_GAMES_TAG:
                tag = mResources.getString(R.string.ad_mobile_my_games_leaderboard, mAdId);
                break;
            case Constants.NAV_CATEGORIES_TAG:
                tag = mResources.getString(R.string.ad_mobile_category_leaderboard, mAdId);
                break;
            case Constants.AFTER_PLAY_TAG:
                tag = mResources.getString(R.string.ad_mobile_game_leaderboard, mAdId);
                break;
            case Constants.AFTER_PLAY_INTERSTITIAL_TAG:
                tag = mResources.getString(R.string.ad_mobile_game_interstitial, mAdId);
                break;
        }

        return tag;
    }

}
