// Stand-in for the Google Play licensing library (com.google.android.vending.licensing.Policy).
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0;
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
