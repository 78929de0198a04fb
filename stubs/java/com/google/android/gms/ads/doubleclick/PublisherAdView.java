// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick.PublisherAdView).
// There is no ad server here: every load fails with "no fill" and nothing is shown.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends FrameLayout {
    private static final String TAG = "PublisherAdView";

    private AdSize[] mAdSizes;
    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd " + mAdUnitId + " " + Arrays.toString(mAdSizes) + ": no fill");
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** A destroyed banner reports no later load. */
    public void destroy() {
        mAdListener = null;
    }
}
