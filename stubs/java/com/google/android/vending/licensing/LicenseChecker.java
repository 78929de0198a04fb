// Stand-in for the Google Play licensing library (com.google.android.vending.licensing.LicenseChecker).
// There is no licence server here: every check is refused with NOT_LICENSED, answered
// synchronously on the calling thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {
    private static final String TAG = "LicenseChecker";

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        Log.d(TAG, "checkAccess: not licensed");
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
