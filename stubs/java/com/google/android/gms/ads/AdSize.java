// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize).
package com.google.android.gms.ads;

public final class AdSize {
    /** Full screen width; -1 and -2 mark the width and height as decided by the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return this == SMART_BANNER ? "SMART_BANNER" : mWidth + "x" + mHeight;
    }
}
