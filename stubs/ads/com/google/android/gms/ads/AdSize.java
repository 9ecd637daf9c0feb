/*
 * Stand-in for the ad service's banner sizes (the service itself is not served here).
 */
package com.google.android.gms.ads;

public class AdSize {
    /** As wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();
}
