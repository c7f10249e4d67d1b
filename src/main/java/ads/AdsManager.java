package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.InterstitialAdManager;
import study.bible.grace.to.you.tools.InterstitialManager;

/**
 * One entry point for interstitials over the two back-ends: AdMob is tried first, and the Facebook
 * interstitial only when AdMob shows nothing.
 */
public enum AdsManager {

    INSTANCE;

    private final InterstitialManager admob = InterstitialManager.INSTANCE;
    private final InterstitialAdManager facebook = InterstitialAdManager.INSTANCE;

    /**
     * Shows whatever interstitial a previous reloadAds() has ready; nothing is loaded here. The
     * context must be the calling activity, which AdMob shows its ad over.
     */
    public void showInterstitial(Context context, Integer bookId) {
        if (!admob.tryShow(context, (AppCompatActivity) context)) {
            facebook.showAd(context);
        }
    }

    /**
     * Starts a fresh load on both back-ends with the application context. There is no AdMob
     * interstitial unit among the strings, so the AdMob banner unit is used.
     */
    public void reloadAds() {
        Context context = ForwardAshdod.getAppContext();
        admob.loadAd(context, context.getString(R.string.lpreciFortr));
        facebook.loadInterstitialAd(context);
    }
}
