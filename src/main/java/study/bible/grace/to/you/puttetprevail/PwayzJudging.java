/*
 * Shows a web page in an embedded WebView, picking the page from the "whoUrl" extra and loading a
 * base address from a string resource followed by that code and a slash. onCreate sets the action
 * bar title, the progress bar, the WebView settings and two clients, then loads the page only when
 * the device is online. The WebViewClient callbacks share the loadFailed flag, so a page that
 * reported an error is kept hidden. Links with special schemes are handed to other apps instead of
 * being loaded. Back navigation walks the WebView history before leaving, and the lifecycle
 * callbacks pause, resume and destroy the WebView along with the activity.
 */
package study.bible.grace.to.you.puttetprevail;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import study.bible.grace.to.you.BaseActivity;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;

public class PwayzJudging extends BaseActivity {
    private TextView titleView;
    private WebView webView;
    /**
     * Page code from the "whoUrl" extra; while it is null nothing is loaded and the message
     * snackbar is shown instead.
     */
    private String pageCode;
    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it to decide
     * whether the finished page is shown.
     */
    private boolean loadFailed;

    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView first, so back only closes the
        // activity once there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.persian_bemoan);

        final ProgressBar progressBar = findViewById(R.id.tcanaaniThrown);
        // The bar starts hidden and is shown only while a page loads, between onPageStarted and
        // onPageFinished.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        webView = findViewById(R.id.kendangBeneat);

        appHelper.applyWindowStyle(context, getWindow());

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            @SuppressLint("InflateParams")
            View cView = LayoutInflater.from(this).inflate(R.layout.forev_heathe, null);
            titleView = cView.findViewById(R.id.nmyselfAbomina);
            actionBar.setCustomView(cView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Resets the shared static visitCount on ForwardAshdod each time this screen is created.
        ForwardAshdod.visitCount = 0;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            pageCode = extras.getString("whoUrl");

            if (pageCode != null) {

                // Default title for any code other than "vid" or "str"; for example "abc" keeps
                // this title but is still tracked and loaded.
                int titleText = R.string.jspottedNouris;

                switch (pageCode) {
                    case "vid":
                        titleText = R.string.ipartakMagistr;
                        break;
                    case "str":
                        titleText = R.string.ptestifInnocen;
                        break;
                    default:
                        break;
                }

                if (analytics != null) {
                    analytics.trackScreen(this, pageCode);
                }

                titleView.setText(getResources().getString(titleText));
            }
        }

        // Uses hardware layers from KitKat on and software layers on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();

        // JavaScript alert, confirm and prompt dialogs are cancelled at once and reported as
        // handled, so no dialog appears and the page gets the cancel result (confirm gives false,
        // prompt gives null).
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress arrives as 0 to 100 and is copied straight into the bar.
                progressBar.setProgress(newProgress);
            }
        });

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                // A failed load still ends in onPageFinished; the flag keeps the WebView invisible
                // so its error content is not shown.
                if (loadFailed) {
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared here so an error from an earlier page does not hide the new one; an
                // error on this page sets it again before onPageFinished runs.
                loadFailed = false;
                webView.requestFocus();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String mailTo) {
                if (MailTo.isMailTo(mailTo)) {
                    MailTo mt = MailTo.parse(mailTo);
                    // A missing recipient, subject or body becomes an empty string, so the chooser
                    // always gets non-null extras.
                    String emailAddress = "";
                    if (mt.getTo() != null) {
                        emailAddress = mt.getTo();
                    }
                    String mailSubject = "";
                    if (mt.getSubject() != null) {
                        mailSubject = mt.getSubject();
                    }
                    String mailBody = "";
                    if (mt.getBody() != null) {
                        mailBody = mt.getBody();
                    }

                    Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                    sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                    sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                    sendEmailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
                    sendEmailIntent.setType("message/rfc822");

                    try {
                        startActivity(Intent.createChooser(sendEmailIntent, "Send email using:"));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (mailTo.startsWith("tel:")) {
                    Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(mailTo));
                    try {
                        startActivity(tel);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (mailTo.startsWith("sms:") || mailTo.startsWith("smsto:")) {
                    Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(mailTo));
                    try {
                        startActivity(sms);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (mailTo.startsWith("whatsapp:")) {
                    // Whatsapp links are consumed without opening anything
                    return true;
                } else if (mailTo.startsWith("map:")) {
                    // Drops the four-character "map:" prefix and uses the rest as the query, so
                    // "map:Paris" opens the maps address ending in q=Paris.
                    String locationInfo = "http://maps.google.com/maps?q=" + mailTo.substring(4);
                    Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse(locationInfo));
                    try {
                        startActivity(maps);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        boolean isOnline = appHelper.isOnline(context);

        // Without a connection or a page code, show a message instead of loading
        if (!isOnline || pageCode == null) {
            CharSequence connectionMessage = getResources().getText(R.string.zhundreDesolat);
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(connectionMessage), "LONG", 0);
        } else {
            // For example, a code of "vid" loads the base string followed by "vid/".
            webView.loadUrl(context.getResources().getString(R.string.gwildernOfferet) + pageCode + "/");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // Frees the WebView's resources; it must not be used after this call.
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the activity directly instead of stepping back through the
            // WebView history.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            // Pauses WebView processing while the activity is in the background; onResume starts
            // it again.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }
}
