package study.bible.grace.to.you.tools;

import android.content.Context;

import a3.j_2;
import a3.k_2;

import l3.a_2;
import l3.b_2;

import study.bible.grace.to.you.ForwardAshdod;

/**
 * Single shared instance; the loaded ad and the shown flag live here for the whole process.
 */
public enum InterstitialManager {

    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    public a_2 interstitialAd;
    /**
     * Once set to true nothing here resets it, so later tryShow calls keep returning true.
     */
    private boolean shown;
    private final AppHelper helper = AppHelper.INSTANCE;

    public synchronized boolean tryShow(Context context, e.b_2 activityHolder) {



        // The fallback path leaves shown untouched, so the result only reflects earlier ad shows.
        if (helper.shouldUseFallback(context)) {
            helper.showFallback(context, "");
        } else {
            // Both must hold; the shared flag is cleared on close or click, so a used ad is not
            // shown twice.
            if (interstitialAd != null && ForwardAshdod.interstitialLoaded) {
                shown = true;
                interstitialAd.d(activityHolder);
            }
        }
        return shown;
    }

    public void loadAd(Context context, String adUnitId) {

        a_2.a(context, adUnitId,new a3.e_2.a_2().c()
            ,new b_2() {

            @Override
            public void a(k_2 adError) {
                interstitialAd = null;
                // retry loading up to three times
                ForwardAshdod.interstitialRetryCount += 1;
                if (ForwardAshdod.interstitialRetryCount <= 3) {
                    loadAd(context, adUnitId);
                }
                analytics.trackEvent(context, "Admob", "Interstitial", "Failed: " + adError);
            }

                    @Override
                    public void b(a_2 interAd) {

                    // The flag is set before the ad is stored and its callbacks are registered.
                    ForwardAshdod.interstitialLoaded = true;
                    interstitialAd = interAd;

                    interstitialAd.b(new j_2() {
                        @Override
                        public void b() {
                            // Dropping the reference on close makes tryShow skip until the next
                            // load succeeds.
                            interstitialAd = null;
                            analytics.trackEvent(context, "Admob", "Interstitial", "Closed");
                            ForwardAshdod.interstitialLoaded = false;
                        }

                        @Override
                        public void c(a3.a_2 adError) {
                            interstitialAd = null;
                            ForwardAshdod.interstitialRetryCount += 1;
                            if (ForwardAshdod.interstitialRetryCount <= 3) {
                                loadAd(context, adUnitId);
                            }
                            analytics.trackEvent(context, "Admob", "Interstitial", "Failed: " + adError);
                        }

                        @Override
                        public void a() {
                            analytics.trackEvent(context, "Admob", "Interstitial", "Clicked");
                            ForwardAshdod.interstitialLoaded = false;
                        }

                        @Override
                        public void e() {

                        }
                    });

                }
        });

    }
}
