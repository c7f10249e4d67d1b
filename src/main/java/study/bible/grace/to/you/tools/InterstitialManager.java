/*
 * Singleton that loads one interstitial ad at a time and shows it on request unless the user is
 * ad-free. Readiness rests on the ad field and ForwardAshdod's static loaded flag, which the load
 * callback sets and dismissal or a click clears; tryShow shows only when both hold. Failed loads
 * and failed shows add to the same static retry counter in ForwardAshdod.
 */
package study.bible.grace.to.you.tools;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import study.bible.grace.to.you.ForwardAshdod;

public enum InterstitialManager {

    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    public InterstitialAd interstitialAd;
    /**
     * Reset on each tryShow call, so it tells whether that call showed an ad.
     */
    private boolean shown;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Synchronized so concurrent callers don't interleave the reset and setting of the shared
     * shown flag. For ad-free users the helper's extra data is set to an empty string instead.
     */
    public synchronized boolean tryShow(Context context, AppCompatActivity activityHolder) {

        shown = false;

        if (helper.isAdFree(context)) {
            helper.setExtraData(context, "");
        } else {
            if (interstitialAd != null && ForwardAshdod.interstitialLoaded) {
                shown = true;
                interstitialAd.show(activityHolder);
            }
        }
        return shown;
    }

    public void loadAd(Context context, String adUnitId) {

        InterstitialAd.load(context, adUnitId,new AdRequest.Builder().build()
            ,new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
                // retry loading up to three times
                ForwardAshdod.interstitialRetryCount += 1;
                // The counter lives in ForwardAshdod and is never reset here, so show failures
                // below use up the same three attempts.
                if (ForwardAshdod.interstitialRetryCount <= 3) {
                    loadAd(context, adUnitId);
                }
                // Logged after any retry starts, so each failure is tracked even after retries run
                // out.
                analytics.trackEvent(context, "Admob", "Interstitial", "Failed: " + adError);
            }

                    @Override
                    public void onAdLoaded(InterstitialAd interAd) {

                    ForwardAshdod.interstitialLoaded = true;
                    // The ad is kept only until it is dismissed or fails to show; after either, a
                    // new load is needed.
                    interstitialAd = interAd;

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            interstitialAd = null;
                            analytics.trackEvent(context, "Admob", "Interstitial", "Closed");
                            // No new load starts here; loadAd must be called again before the next
                            // tryShow can succeed.
                            ForwardAshdod.interstitialLoaded = false;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            interstitialAd = null;
                            ForwardAshdod.interstitialRetryCount += 1;
                            if (ForwardAshdod.interstitialRetryCount <= 3) {
                                loadAd(context, adUnitId);
                            }
                            analytics.trackEvent(context, "Admob", "Interstitial", "Failed: " + adError);
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.trackEvent(context, "Admob", "Interstitial", "Clicked");
                            // A click clears the loaded flag but keeps the ad reference, so
                            // tryShow refuses to show it until the next onAdLoaded.
                            ForwardAshdod.interstitialLoaded = false;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });

                }
        });

    }
}
