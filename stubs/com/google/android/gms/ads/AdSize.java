/*
 * Stand-in for Google Mobile Ads (AdMob), which is not served here. No ad is ever served: every
 * load reports "no fill" through the caller's failure callback, on the main thread, so the
 * app's own no-ad paths run.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
