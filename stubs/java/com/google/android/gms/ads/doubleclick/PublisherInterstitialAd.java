// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick.PublisherInterstitialAd).
// There is no ad server here: every load fails with "no fill", so the ad never shows.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private static final String TAG = "PublisherInterstitialAd";

    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd " + mAdUnitId + ": no fill");
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show() {
        Log.d(TAG, "show: not loaded");
    }
}
