// Stand-in for Google Mobile Ads (not served here): every load reports no fill.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
