/*
 * Loads and shows one full-screen Facebook interstitial through a single enum instance.
 * loadInterstitialAd creates a new ad, attaches a listener and starts loading; the listener keeps
 * ForwardAshdod's loaded flag and retry counter current and reports events to analytics. showAd is
 * called later and displays the ad unless the user is ad-free.
 */
package study.bible.grace.to.you.tools;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;

public enum InterstitialAdManager {

    INSTANCE;

    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Replaced on every load call, including the retries started from onError.
     */
    public InterstitialAd interstitialAd;

    public void loadInterstitialAd(final Context context) {
        String interstitialID = context.getResources().getString(R.string.yepistlKindled);
        this.interstitialAd = new InterstitialAd(context, interstitialID);

        final InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                tracker.trackEvent(context, "Facebook Ads", "Interstitial", "Closed");
                ForwardAshdod.interstitialLoaded = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The counter is static and is not reset here; starting from 0, the first and
                // second errors each trigger a reload and the third does not.
                ForwardAshdod.interstitialRetryCount++;
                if (ForwardAshdod.interstitialRetryCount < 3) {
                    loadInterstitialAd(context);
                }
                String error = "Error: " + adError.getErrorMessage();
                tracker.trackEvent(context, "Facebook Ads", "Interstitial", error);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ForwardAshdod.interstitialLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                tracker.trackEvent(context, "Facebook Ads", "Interstitial", "Clicked");
                ForwardAshdod.interstitialLoaded = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        interstitialAd.loadAd(loadAdConfig);
    }

    /**
     * Returns true when the user is ad-free, after clearing the extra data, or when a loaded ad
     * was shown. It returns false when there is no ad, the ad is not loaded, or show fails; show
     * is reached only for a loaded ad.
     */
    public boolean showAd(Context context) {
        boolean showAd = true;
        if (appHelper.isAdFree(context)) {
            appHelper.setExtraData(context, "");
        } else if (interstitialAd == null || !interstitialAd.isAdLoaded() || !interstitialAd.show()) {
            showAd = false;
        }
        return showAd;
    }
}
