/*
 * Shows one Bible verse over a background image, lets the user share it as an image, and fills an
 * ad container by walking through a chain of ad sources. onCreate takes the verse from the
 * launching intent's extras, from saved instance state, or from a bibleDatabase.getBlessing() row.
 * It then posts a runnable that sizes the verse text and picks ad layouts from the container's
 * measured height. The Facebook native, AdMob native and AdMob banner loaders call one another on
 * failure and bump the shared attempts counter. Once that counter passes 6, any of them switches
 * to a WebView banner, and the lifecycle methods pause, resume and release whichever ad objects
 * exist.
 */
package study.bible.grace.to.you.verse;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import study.bible.grace.to.you.BaseActivity;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.LineHighlightTextView;

/**
 * Implements the EasyPermissions callbacks so that both a granted and a denied permission request
 * end in shareImage; onRequestPermissionsResult forwards the results so these callbacks are
 * reached.
 */
public class VerseThought extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private LineHighlightTextView verseView;
    private TextView citationView;
    /**
     * onCreate fills these verse fields from one of three sources; citation and shareKey are
     * derived from bookName, chapterNumber, verseNumber and bookId, and are rebuilt whenever a new
     * verse is drawn.
     */
    private String bookName, verseText, citation, origin, referrer, shareKey;
    private int bookId, verseNumber, chapterNumber, backgroundId;
    /**
     * True when the verse came from getBlessing() rather than from intent extras; only then does
     * tapping the background also draw a new verse.
     */
    private boolean fromCall;
    /**
     * Row from bibleDatabase.getBlessing(), read by index: 0 verse number, 1 book id, 2 chapter
     * number, 3 book name, 4 verse text. The numeric entries go through Integer.parseInt.
     */
    private ArrayList<String> verseData;
    private RelativeLayout rootLayout;
    private int chapterCount;
    // Ad load attempts; once more than 6 have failed, the web banner is shown instead.
    private int attempts = 1;
    /**
     * textSize is the base sp size chosen from the container height before appHelper.fitTextSize
     * adjusts it; fontSize comes from prefs and is turned into a font scale in onResume.
     */
    private int textSize, fontSize;
    private WebView bannerWebView;
    /**
     * Set only when the pre-Lollipop layout is used; in the non-call branch of onCreate it selects
     * which image the background button shows.
     */
    private boolean legacyLayout;
    /**
     * Written by the WebView client: cleared when a page starts, set on a load error, and checked
     * when the page finishes to decide whether to hide the banner.
     */
    private boolean bannerFailed;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private LinearLayout adContainer;
    /**
     * Layout resources inflated for AdMob and Facebook native ads; onCreate sets defaults and the
     * posted sizing runnable replaces them according to container height.
     */
    private int adLayoutRes;
    private AdView bannerAd;
    /**
     * Holds the runnable most recently posted to adContainer, either the sizing runnable from
     * onCreate or the banner builder from showBannerAd, so onPause and onDestroy can remove it if
     * it has not yet run.
     */
    private Runnable layoutRunnable;
    private NativeAdView admobAdView;
    private int fbAdLayoutRes;
    private NativeAd fbNativeAd;
    private NativeAdLayout fbAdLayout;
    private LinearLayout fbAdView;
    private NativeAdListener fbAdListener;
    private MediaView fbMediaView, fbAdMediaView;
    /**
     * This activity, kept so the click listeners can pass it to appHelper.openChapter.
     */
    private AppCompatActivity activity;

    /**
     * Runs only while attempts is 6 or less; past that, every loader in the chain falls through to
     * showWebBanner.
     */
    private void showBannerAd() {
        if (attempts <= 6) {
            if (ForwardAshdod.admobEnabled && adContainer != null) {
                // Posted so it runs after layout, when adContainer has a measured width and
                // height; both are converted to dp because AdSize takes dp values.
                adContainer.post(layoutRunnable = new Runnable() {
                    public void run() {
                        int orientation = getResources().getConfiguration().orientation;
                        int containerHeight = appHelper.pxToDp(context, adContainer.getHeight());
                        int adWidth = appHelper.pxToDp(context, adContainer.getWidth());
                        int statusBarHeight = appHelper.pxToDp(context, appHelper.getStatusBarHeight(context));
                        int adHeight = containerHeight - statusBarHeight;
                        // Portrait example: container 200dp high and 360dp wide with a 24dp status
                        // bar gives height 200-24-10 = 166 and width 360-70 = 290. Landscape
                        // ignores the status bar in the height (200-70 = 130) and removes 24+30
                        // from the width. Any other orientation keeps the full width and subtracts
                        // only the status bar from the height.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adHeight = containerHeight - 70;
                            adWidth = adWidth - statusBarHeight - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            adHeight = adHeight - 10;
                            adWidth = adWidth - 70;
                        }
                        AdSize adSize;
                        // If either side ends up zero or negative, for example before the
                        // container has any height, the size falls back to MATCH_PARENT by
                        // WRAP_CONTENT, whose values -1 and -2 equal AdSize's full-width and
                        // auto-height constants.
                        if (adWidth > 0 && adHeight > 0) {
                            adSize = new AdSize(adWidth, adHeight);
                        } else {
                            adSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        bannerAd = new AdView(context);
                        bannerAd.setAdSize(adSize);
                        bannerAd.setAdUnitId(context.getString(R.string.lpreciFortr));
                        adContainer.setGravity(Gravity.CENTER);
                        AdRequest.Builder bannerBuilder = new AdRequest.Builder();
                        // The view is added to the centered container before loading, and the
                        // listener is attached right after loadAd.
                        adContainer.addView(bannerAd);
                        bannerAd.loadAd(bannerBuilder.build());
                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                analytics.trackEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError errorCode) {
                                // A failed banner is removed and destroyed, counted as one
                                // attempt, and the chain moves on to the Facebook native ad.
                                adContainer.removeView(bannerAd);
                                bannerAd.destroy();
                                analytics.trackEvent(context, "Admob", "Banner", "Error: " + errorCode);
                                bumpAttempts();
                                showFacebookNative();
                            }

                            @Override
                            public void onAdClosed() {
                                analytics.trackEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdLoaded() {
                            }
                        });
                    }
                });
            } else {
                // With AdMob disabled or no container, this hands over to Facebook without bumping
                // attempts; showFacebookNative bumps the counter itself if it cannot load either.
                showFacebookNative();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Counts one failed or skipped ad source. Starting from 1, six bumps raise attempts to 7, and
     * the next loader then shows the web banner.
     */
    private void bumpAttempts() {
        attempts = attempts + 1;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebBanner() {
        // Does nothing when offline, and also does nothing when the layout has no view with this
        // id.
        if (appHelper.isOnline(context)) {
            bannerWebView = findViewById(R.id.mmizpahMdxqe);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                // Uses a hardware layer from KitKat onward and a software layer below it.
                int i = android.os.Build.VERSION.SDK_INT;
                if (i >= android.os.Build.VERSION_CODES.KITKAT) {
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings settings = bannerWebView.getSettings();
                if (i >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are enabled per WebView, an API the platform offers only
                    // from Lollipop on.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                bannerWebView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web and market links leave the WebView through appHelper.openUrl, except
                        // pages ending in .banner.html, which load inside it. Returning false lets
                        // the WebView load any other URL itself.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && (!url.endsWith(".banner.html"))) {
                            appHelper.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }

                    // This four-argument callback marks the page as failed; onPageStarted clears
                    // the flag so that a later successful load is not hidden.
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        bannerFailed = true;
                    }

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        bannerFailed = false;
                    }

                    // INVISIBLE hides a failed page while keeping the banner's space in the
                    // layout.
                    public void onPageFinished(WebView view, String url) {
                        if (bannerFailed) {
                            bannerWebView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // The URL is the resource base string followed by a/, the package name and
                // .banner.html, so each app package loads its own banner page.
                String adUrl =
                        getResources().getString(R.string.gwildernOfferet) +
                                "a/" +
                                getPackageName() +
                                ".banner.html";
                bannerWebView.loadUrl(adUrl);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showAdmobNative() {
        // Same attempts cap as the other two loaders.
        if (attempts <= 6) {
            if (ForwardAshdod.admobEnabled && adContainer != null) {
                // Loads only when appHelper.getConsentStatus returns 1; any other status goes
                // straight to the AdMob banner without counting an attempt.
                int consentStatus = appHelper.getConsentStatus(context);
                if (consentStatus == 1) {
                    AdLoader.Builder admobBuilder = new AdLoader.Builder(context, getString(R.string.qsetteWhats));
                    admobBuilder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(final com.google.android.gms.ads.nativead.NativeAd admobNativeAd2) {
                            boolean notDestroyed;
                            // isDestroyed exists only from API 17; on older versions the activity
                            // counts as alive. A native ad that arrives while the activity is
                            // finishing, destroyed or recreating goes through destroy() and is not
                            // shown.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                notDestroyed = !isDestroyed();
                            } else {
                                notDestroyed = true;
                            }
                            if ((notDestroyed && !isFinishing() && !isChangingConfigurations())) {
                                // The ad already held goes through the same destroy() call as a
                                // discarded one before it is replaced, so only one native ad is
                                // held at a time.
                                if (admobNativeAd != null) {
                                    admobNativeAd.destroy();
                                }
                                admobNativeAd = admobNativeAd2;
                                // Inflated with a null parent, then populated through
                                // appHelper.populateNativeAdView and made the container's only
                                // child.
                                admobAdView = (NativeAdView) getLayoutInflater().inflate(adLayoutRes, null);
                                appHelper.populateNativeAdView(admobNativeAd2, admobAdView, true);
                                adContainer.removeAllViews();
                                adContainer.addView(admobAdView);
                            } else {
                                admobNativeAd2.destroy();
                            }
                        }
                    });
                    // Video inside native ads starts muted.
                    VideoOptions videoOptions =
                            new VideoOptions.Builder()
                                    .setStartMuted(true)
                                    .build();
                    NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
                    admobBuilder.withNativeAdOptions(nativeAdOptionsBuilder.setVideoOptions(videoOptions).build());
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // The listener only logs clicks and closes to analytics; failures move the
                    // chain on.
                    admobBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.trackEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            // On failure the native view is removed, the attempt is counted, and
                            // the chain moves on to the AdMob banner.
                            adContainer.removeView(admobAdView);
                            analytics.trackEvent(context, "Admob", "Native", "Error: " + errorCode);
                            bumpAttempts();
                            showBannerAd();
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.trackEvent(context, "Admob", "Native", "Closed");
                        }

                    }).build().loadAd(adRequestBuilder.build());
                } else {
                    showBannerAd();
                }
            } else {
                // AdMob disabled or no container counts as a failed attempt before Facebook is
                // tried.
                bumpAttempts();
                showFacebookNative();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Renders the view to a bitmap and passes it to appHelper.saveImage together with the
     * citation, verse text and shareKey; shareImage checks the returned Uri for null before
     * attaching it.
     */
    private Uri buildShareUri(View view, boolean isDownload) {
        Bitmap bitmap = appHelper.getBitmapFromView(view);
        return appHelper.saveImage(context, bitmap, isDownload, citation, verseText, shareKey, "", true);
    }

    private void showFacebookNative() {
        if (attempts <= 6) {
            // Needs the Facebook app installed, Facebook ads enabled and an ad container;
            // otherwise the attempt is counted and the AdMob native ad is tried.
            if (appHelper.isFacebookInstalled(context) && ForwardAshdod.facebookEnabled && adContainer != null) {
                fbNativeAd = new NativeAd(context, getString(R.string.vsubmiWagon));
                // The listener is kept in a field so that onDestroy can drop it.
                fbAdListener = new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        // A load error is logged with the SDK's message, counts one attempt, and
                        // hands over to the AdMob native ad.
                        adContainer.removeView(fbAdView);
                        bumpAttempts();
                        showAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (fbNativeAd != null) {
                            // Drops any earlier registration before the new views are registered
                            // below.
                            fbNativeAd.unregisterView();

                            // Add the Ad view into the ad container.
                            fbAdLayout = findViewById(R.id.jwithSeaso);
                            if (fbAdLayout != null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(VerseThought.this);
                                // Inflate the Ad view.
                                fbAdView = (LinearLayout) inflater.inflate(fbAdLayoutRes, fbAdLayout, false);
                            }
                            // Both the layout and the inflated view must exist; otherwise the
                            // loaded ad stays unregistered and nothing is shown.
                            if (fbAdView != null && fbAdLayout != null) {
                                fbAdLayout.addView(fbAdView);

                                // Create native UI using the ad metadata.
                                fbMediaView = fbAdView.findViewById(R.id.irecomRestore);
                                TextView nativeAdTitle = fbAdView.findViewById(R.id.vamvpTanach);
                                TextView nativeAdBody = fbAdView.findViewById(R.id.ktirzahWatchm);
                                fbAdMediaView = fbAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = fbAdView.findViewById(R.id.acrownTents);
                                // The title shows the advertiser name, the body shows the ad text,
                                // and the button shows the call-to-action text of the loaded ad.
                                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                                LinearLayout adChoicesContainer = findViewById(R.id.hransoTithe);
                                // The AdChoices icon goes into its own container, which is cleared
                                // first so that repeated loads do not stack icons.
                                AdOptionsView adOptionsView = new AdOptionsView(VerseThought.this, fbNativeAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.siniquMoon));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Only these four views respond to clicks.
                                // registerViewForInteraction also receives the ad view,
                                // fbAdMediaView as the media view and fbMediaView as the icon
                                // view.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(fbMediaView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                fbNativeAd.registerViewForInteraction(fbAdView, fbAdMediaView, fbMediaView, clickableViews);

                            }
                        } else {
                            // A load callback arriving when fbNativeAd is null is logged and
                            // handled like a failure, but without counting an attempt.
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(fbAdView);
                            showAdmobNative();
                        }
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // Loading is asynchronous, so every later step of the chain runs from the
                // listener.
                fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbAdListener).build());
            } else {
                bumpAttempts();
                showAdmobNative();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * which selects the target app. fb, wp and ig pin the intent to one package when that app is
     * found; any other value, such as all, leaves the intent open to every handler.
     */
    private void shareImage(View view, boolean isDownload, String which) {
        String contentText = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        // The text part is built by appHelper.buildShareText from the book, chapter, verse and
        // verse text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, contentText);
        shareIntent.setType("image/jpeg");
        try {
            switch (which) {
                case "fb":
                    if (appHelper.isFacebookInstalled(context)) {
                        if (analytics != null) {
                            analytics.trackEvent(context, "After", "Share image", "Facebook");
                        }
                        // Facebook packages are checked in this order and the first installed one
                        // is used; if none is installed, the intent stays unpinned.
                        if (appHelper.isPackageInstalled(context, "com.facebook.katana")) {
                            shareIntent.setPackage("com.facebook.katana");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.orca")) {
                            shareIntent.setPackage("com.facebook.orca");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.android")) {
                            shareIntent.setPackage("com.facebook.android");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.lite")) {
                            shareIntent.setPackage("com.facebook.lite");
                        }
                    }
                    break;
                case "wp":
                    if (appHelper.isWhatsappInstalled(context)) {
                        if (analytics != null) {
                            analytics.trackEvent(context, "After", "Share image", "Whatsapp");
                        }
                        shareIntent.setPackage("com.whatsapp");
                    }
                    break;
                case "ig":
                    if (appHelper.isInstagramInstalled(context)) {
                        if (analytics != null) {
                            analytics.trackEvent(context, "After", "Share image", "Instagram");
                        }
                        shareIntent.setPackage("com.instagram.android");
                    }
                    break;
            }
        } catch (ActivityNotFoundException ignored) {
        }
        String dialogTitle = context.getResources().getString(R.string.ebarrenWodpy);
        PackageManager packageManager = getPackageManager();
        // Checks whether any activity handles the intent as it stands, including any pinned
        // package.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The view is saved and attached as a JPEG only when a handler exists; with no handler,
        // the intent type is changed to plain text.
        if (activities.size() > 0) {
            Uri imageUri = buildShareUri(view, isDownload);
            if (imageUri != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        } else {
            shareIntent.setType("text/plain");
        }
        try {
            // The intent is wrapped in a chooser titled from resources; an
            // ActivityNotFoundException is swallowed.
            startActivity(Intent.createChooser(shareIntent, dialogTitle));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back logic, including the call-mode exit.
        onBackPressed();
        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request codes map 12 to all, 13 to fb, 14 to wp and 15 to ig. Sharing goes ahead with
        // isDownload false even when the permission was denied.
        analytics.trackEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 12:
                shareImage(rootLayout, false, "all");
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same code-to-target mapping as onPermissionsDenied.
        analytics.trackEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 12:
                shareImage(rootLayout, false, "all");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the screen was opened with from=call, call mode is switched off through appHelper
        // and every activity in the task is finished; otherwise only this one finishes.
        if (origin != null && origin.equals("call")) {
            appHelper.setCallMode(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        // Lollipop and later use one layout; older devices get the other one and legacyLayout is
        // set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.resur_prisone);
        } else {
            legacyLayout = true;
            setContentView(R.layout.peace_twjon);
        }
        ActionBar actionBar = getSupportActionBar();
        appHelper.applyWindowStyle(context, getWindow());
        rootLayout = findViewById(R.id.cwxzeaDeligh);
        adContainer = findViewById(R.id.yworkethZgvbj);
        verseView = findViewById(R.id.kalamothUnpro);
        citationView = findViewById(R.id.pturneCrooke);
        TextView appNameView = findViewById(R.id.xsanctuaLende);
        verseView.setText("");
        citationView.setText("");
        appNameView.setText("");
        // The app-name view ends up showing the package name.
        appNameView.setText(context.getPackageName());
        // These defaults stay in use until the posted sizing runnable picks layouts from the
        // container height.
        adLayoutRes = R.layout.jorda_unquen;
        fbAdLayoutRes = R.layout.might_continu;
        if (actionBar != null) {
            actionBar.hide();
        }
        if (analytics != null) {
            analytics.trackScreen(this, "After");
        }
        // Ads load only when the device is online and neither isPurchased nor noBanner is set in
        // prefs.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean adHidden = prefs.getBoolean("noBanner", false);
        String fontSizeDefault = context.getString(R.string.wavengeRemov);
        // The preference default is parsed from a string resource, so that resource must hold an
        // integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(fontSizeDefault));
        // ForwardAshdod.visitCount is reset to 0 each time this screen is created.
        ForwardAshdod.visitCount = 0;
        if (appHelper.isOnline(context) && !adHidden && !isPurchased) {
            // Configured ad network decides which ad source is tried first.
            int adNetwork = appHelper.getAdNetwork(context);
            // 0 clears the container and then starts with Facebook, like 1; 2 starts with the
            // AdMob native ad, 3 with the web banner and 4 with the AdMob banner. Any other value
            // loads no ad.
            switch (adNetwork) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    showFacebookNative();
                    break;
                case 1:
                    showFacebookNative();
                    break;
                case 2:
                    showAdmobNative();
                    break;
                case 3:
                    showWebBanner();
                    break;
                case 4:
                    showBannerAd();
                    break;
            }
        }
        // Fetched on every create, even when extras or saved state supply the verse.
        verseData = bibleDatabase.getBlessing();
        Bundle b = getIntent().getExtras();
        // Without extras, the verse comes from saved state if there is any; otherwise a blessing
        // row is used and fromCall is set as for a call launch.
        if (b == null) {
            if (savedInstanceState != null) {
                verseText = savedInstanceState.getString("v_text");
                bookName = savedInstanceState.getString("b_name");
                verseNumber = savedInstanceState.getInt("v_number");
                chapterNumber = savedInstanceState.getInt("c_number");
                bookId = savedInstanceState.getInt("b_id");
                chapterCount = savedInstanceState.getInt("ChapQuant");
                backgroundId = savedInstanceState.getInt("imgBg");
                referrer = savedInstanceState.getString("ref");
            } else {
                fromCall = true;
                // An empty row is fetched once more; the index reads below need at least five
                // entries.
                if (verseData.size() == 0) {
                    verseData = bibleDatabase.getBlessing();
                }
                verseText = verseData.get(4);
                bookName = verseData.get(3);
                verseNumber = Integer.parseInt(verseData.get(0));
                chapterNumber = Integer.parseInt(verseData.get(2));
                bookId = Integer.parseInt(verseData.get(1));
                backgroundId = appHelper.getImageBackground(context);
                chapterCount = bibleDatabase.getChapterCount(bookId);
            }
        } else {
            origin = b.getString("from");
            referrer = b.getString("ref");
            // A call launch reads the blessing row; if that row is empty, the verse fields keep
            // their default values.
            if (origin != null && origin.equals("call")) {
                fromCall = true;
                if (verseData.size() > 0) {
                    verseText = verseData.get(4);
                    bookName = verseData.get(3);
                    verseNumber = Integer.parseInt(verseData.get(0));
                    chapterNumber = Integer.parseInt(verseData.get(2));
                    bookId = Integer.parseInt(verseData.get(1));
                    backgroundId = appHelper.getImageBackground(context);
                    chapterCount = bibleDatabase.getChapterCount(bookId);
                }
            } else {
                // Outside a call, the background button gets an image chosen by legacyLayout, its
                // label is set from resources, and the verse comes from extras under the same keys
                // that onSaveInstanceState writes.
                ImageView back = findViewById(R.id.bmidianHolyday);
                TextView statement = findViewById(R.id.eroxneUprig);
                if (!legacyLayout) {
                    back.setImageResource(R.drawable.peopl_priest);
                } else {
                    back.setImageResource(R.drawable.ic_low_image);
                }
                statement.setText(R.string.nnjupwDefil);
                verseText = b.getString("v_text");
                bookName = b.getString("b_name");
                verseNumber = b.getInt("v_number");
                chapterNumber = b.getInt("c_number");
                bookId = b.getInt("b_id");
                chapterCount = b.getInt("ChapQuant");
                backgroundId = b.getInt("imgBg");
            }
        }
        // The ids are joined without separators: book 1, chapter 12, verse 3 give the package name
        // followed by _1123.
        shareKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        rootLayout.setBackground(appHelper.getBackgroundDrawable(context, backgroundId));
        // The background animates on create, and the verse view gets the same animation when its
        // text is set.
        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.theref_samari);
        rootLayout.startAnimation(rotation);
        // The verse is shown inside quotes; the citation reads like Genesis 1:1, built from
        // bookName, chapterNumber and verseNumber.
        final String verse = "\"" + verseText + "\"";
        citation = bookName + " " + chapterNumber + ":" + verseNumber;
        textSize = 15;
        // Text size and ad layouts are chosen after layout, once the container height is known.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Pick ad layouts and verse text size from the available container height (dp).
                int height = appHelper.pxToDp(context, adContainer.getHeight());
                // Example: a container measured at 200dp falls in the 190 to 250 band, so that
                // band's layouts are used and the base text size is 16 before
                // appHelper.fitTextSize adjusts it for the verse.
                if (height <= 150) {
                    adLayoutRes = R.layout.glorif_begott;
                    fbAdLayoutRes = R.layout.thirty_taketh;
                    textSize = 10;
                } else if (height > 150 && height <= 190) {
                    adLayoutRes = R.layout.jorda_unquen;
                    fbAdLayoutRes = R.layout.might_continu;
                    textSize = 14;
                } else if (height > 190 && height <= 250) {
                    adLayoutRes = R.layout.journe_neverth;
                    fbAdLayoutRes = R.layout.devour_sweet;
                    textSize = 16;
                } else if (height > 250 && height <= 350) {
                    adLayoutRes = R.layout.people_remembr;
                    fbAdLayoutRes = R.layout.alone_voice;
                    textSize = 18;
                } else if (height > 350 && height <= 450) {
                    adLayoutRes = R.layout.pharise_rememb;
                    fbAdLayoutRes = R.layout.hoijd_becaus;
                    textSize = 22;
                } else if (height > 450 && height <= 550) {
                    adLayoutRes = R.layout.pharise_rememb;
                    fbAdLayoutRes = R.layout.hoijd_becaus;
                    textSize = 24;
                } else {
                    textSize = 26;
                    adLayoutRes = R.layout.pharise_rememb;
                    fbAdLayoutRes = R.layout.hoijd_becaus;
                }
                // The text is set only here, so the verse and citation stay empty until this
                // runnable runs.
                verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.fitTextSize(textSize, verse));
                Animation rotation = AnimationUtils.loadAnimation(context, R.anim.theref_samari);
                verseView.startAnimation(rotation);
                verseView.setText(verse);
                citationView.setText(citation);
            }
        });
        // Tapping the verse or the citation opens its chapter at this verse through
        // appHelper.openChapter. The fields are read at click time, so a verse drawn later is the
        // one opened.
        verseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VerseThought.this.appHelper.openChapter(activity, VerseThought.this.bookName, VerseThought.this.chapterNumber, VerseThought.this.bookId, VerseThought.this.verseNumber, VerseThought.this.chapterCount, 1);
            }
        });
        citationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VerseThought.this.appHelper.openChapter(activity, VerseThought.this.bookName, VerseThought.this.chapterNumber, VerseThought.this.bookId, VerseThought.this.verseNumber, VerseThought.this.chapterCount, 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AdMob native ad, the banner and the WebView first, then cancels any pending
        // posted runnable and empties the container.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // The Facebook ad is destroyed and unregistered, then the field is cleared along with its
        // layout and listener.
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout = null;
        }
        if (fbAdListener != null) {
            fbAdListener = null;
        }
        // The two media views are destroyed last.
        if (fbMediaView != null) {
            fbMediaView.destroy();
        }
        if (fbAdMediaView != null) {
            fbAdMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The web banner is paused only while online, matching the check in onResume.
        if (appHelper.isOnline(context)) {
            if (bannerWebView != null) {
                bannerWebView.onPause();
            }
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }
        // A runnable that was posted but has not yet run is dropped, so it cannot act after the
        // activity leaves the foreground.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }

        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so that EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Builds the scale as text from prefs: fontSize 2 gives "1.2f", parsed as 1.2, and
        // fontSize 15 gives 1.15. Float.parseFloat accepts the trailing f, and the scale is
        // applied before super.onResume.
        String fontSizeInString = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeInString));
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (appHelper.isOnline(context)) {
            if (bannerWebView != null) {
                bannerWebView.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match what onCreate reads back when it has no extras.
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", referrer);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Click handler that dispatches on view id; each action is reached from two ids.
     */
    public void zdevicesDelig(View view) {
        switch (view.getId()) {
            case R.id.mcjgmiCluster:
            case R.id.beldestLeprosy:
                // Opens the home screen without finishing this one.
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.bsaveFortif:
            case R.id.dlawyersPearl:
                // These buttons share with isDownload true, while the permission callbacks pass
                // false.
                shareImage(rootLayout, true, "wp");
                break;
            case R.id.sburiedJesurun:
            case R.id.fdpzgIncen:
                shareImage(rootLayout, true, "ig");
                break;
            case R.id.ptprxeHolde:
            case R.id.sdeathSynag:
                shareImage(rootLayout, true, "all");
                break;
            case R.id.ashaphanTaken:
            case R.id.sknubFlatte:
                shareImage(rootLayout, true, "fb");
                break;
            case R.id.bmidianHolyday:
            case R.id.eroxneUprig:
                // The new background id comes straight from appHelper.getImageBackground and is
                // applied with the same animation used on create.
                rootLayout.setBackground(appHelper.getBackgroundDrawable(context, appHelper.getImageBackground(context)));
                Animation rotation = AnimationUtils.loadAnimation(context, R.anim.theref_samari);
                rootLayout.startAnimation(rotation);
                // Only a verse drawn from getBlessing is replaced. The citation, shareKey and
                // chapterCount are rebuilt as in onCreate, and the verse text is set without the
                // quotes onCreate adds and without resizing.
                if (fromCall) {
                    verseData = bibleDatabase.getBlessing();
                    if (verseData.size() > 0) {
                        verseText = verseData.get(4);
                        bookName = verseData.get(3);
                        verseNumber = Integer.parseInt(verseData.get(0));
                        chapterNumber = Integer.parseInt(verseData.get(2));
                        bookId = Integer.parseInt(verseData.get(1));
                        chapterCount = bibleDatabase.getChapterCount(bookId);
                        shareKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                        citation = bookName + " " + chapterNumber + ":" + verseNumber;
                        citationView.setText(citation);
                        verseView.setText(verseText);
                    }
                }
                break;
        }
    }

}
