/*
 * Tests the web page screen opened through AppHelper.openFeature with a feature code, building the
 * activity from the intent that call starts. Each code picks the action bar title and the page
 * loaded, which is the base address string followed by the code and a slash. The tests drive the
 * WebView's client directly to check in-site links, history-aware back, links handed to other apps
 * and visibility after a failed load. They also remove the network to check the offline message.
 */
package study.bible.grace.to.you.puttetprevail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.BibleContentProviderTest;

/** The store and video pages, opened as the menus open them (AppHelper.openFeature). */
@RunWith(RobolectricTestRunner.class)
public class PwayzJudgingTest {

    private Application app;

    @Before
    public void setUp() throws InterruptedException {
        BibleContentProviderTest.awaitDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    private PwayzJudging open(String code) {
        AppHelper.INSTANCE.openFeature(app, code);
        // openFeature starts the activity from the application context, so the intent is taken
        // from the application's shadow rather than from an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        PwayzJudging activity = Robolectric.buildActivity(PwayzJudging.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for any TextView whose whole text equals the given string.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void storePageLoadsWhenOnlineAndBackWalksHistory() {
        PwayzJudging activity = open("str");
        assertEquals(activity.getString(R.string.ptestifInnocen),
                ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
        WebView web = activity.findViewById(R.id.kendangBeneat);
        String page = activity.getString(R.string.gwildernOfferet) + "str/";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = page + "item";
        // An address inside the site returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, link));
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(link);
        // With two history entries, back steps the WebView back one page and keeps the screen
        // open; with no earlier page left, back finishes it.
        activity.onBackPressed();
        assertEquals(page, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPageOfflineShowsNoConnection() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection, so it loads nothing and shows
        // the offline message instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        PwayzJudging activity = open("vid");
        assertEquals(activity.getString(R.string.ipartakMagistr),
                ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.kendangBeneat)).getLastLoadedUrl());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.zhundreDesolat)));
    }

    @Test
    public void contactLinksGoToTheirApps() {
        PwayzJudging activity = open("str");
        WebView web = activity.findViewById(R.id.kendangBeneat);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Each link below is caught, returning true, and handed to another app; mailto goes
        // through a chooser wrapping a send intent whose address and subject are parsed out of the
        // link.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.com?subject=Hi"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:123"));
        // An sms link is passed on as the intent's data unchanged, while a map link turns the
        // place into the q parameter of a web maps address.
        assertEquals("sms:123", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "map:Jerusalem"));
        assertEquals("http://maps.google.com/maps?q=Jerusalem", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageHiddenAfterAFailedLoadShowsAgainWhenTheNextLoads() {
        PwayzJudging activity = open("str");
        WebView web = activity.findViewById(R.id.kendangBeneat);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = activity.getString(R.string.gwildernOfferet) + "str/";
        client.onPageStarted(web, page, null);
        // An error between start and finish leaves the page hidden once it finishes; the next load
        // without an error makes it visible again, so each finish sets visibility from whether
        // that load failed.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        client.onPageFinished(web, page);
        assertEquals(View.INVISIBLE, web.getVisibility());
        client.onPageStarted(web, page, null);
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
