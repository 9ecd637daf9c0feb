/*
 * Stand-in for the ad service's listener (the service itself is not served here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
