/*
 * Runs the onboarding IntroActivity under Robolectric the way the splash launches it on first run,
 * then walks its pager page by page and clicks each page's action to check what it requests or
 * starts. setUp waits for the database, makes starting an unresolvable screen throw, and registers
 * the system screens for the phone-state request and overlay settings. startIntro fills the shared
 * intro and pager fields, so every test calls it before showPage or clickAction. Each test ends by
 * checking what a later launch of the splash, or the shared preferences, now hold.
 */
package app.onboarding.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.SplashActivity;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.BibleContentProviderTest;

/** The onboarding pages as the splash opens them on the first run, and each page's action. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Both fields are set by startIntro and stay null until a test calls it.
     */
    private IntroActivity intro;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, since the splash and intro start right after this.
        BibleContentProviderTest.awaitDatabase();
        // As on a phone, starting a screen that no package holds throws; the system's own screens are there.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With checkActivities on, the permission dialog's intent must resolve or requesting the
        // permission would throw.
        phoneHas(pm.buildRequestPermissionsIntent(new String[] {Manifest.permission.READ_PHONE_STATE}));
        phoneHas(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName())));
    }

    /** Lets the screen that the intent opens exist on the phone. */
    private static void phoneHas(Intent target) {
        // The package and class names only need to exist so the intent resolves; answerPermission
        // later treats the started intent as the dialog.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = "Screen";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(target, info);
    }

    private Intent splashStarts() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Idling the main looper runs work the splash posted, so its start of the next screen has
        // happened before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private void startIntro() {
        // The intro gets the exact intent the splash built, so any extras it carries reach the
        // intro as on a phone.
        intro = Robolectric.buildActivity(IntroActivity.class, splashStarts()).setup().get();
        pager = intro.findViewById(R.id.intro_pager);
    }

    /** Clicks Continue until the pager shows the page, and returns that page's view. */
    private View showPage(int page) {
        // Each click on the pager's sibling at index 1, the Continue button, moves one page; a
        // page at or behind the current one needs no click.
        while (pager.getCurrentItem() < page) {
            ((ViewGroup) pager.getParent()).getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the page the pager shows has its user-visible hint set, so that fragment's view is
        // returned; if none has it, the result is null.
        for (Fragment fragment : intro.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        return null;
    }

    private void clickAction(View page) {
        // getNextStartedActivity removes each intent it returns, so this empty loop drains earlier
        // starts and afterwards only this click's starts remain.
        while (shadowOf(intro).getNextStartedActivity() != null) {
            // the screens earlier pages opened
        }
        page.findViewById(R.id.qmanWcisn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunShowsEachPageThenHomeAndNotAgain() {
        startIntro();
        // The three arrays are indexed by page, so entry i of each belongs to page i; pages 4 and
        // 5 share a description.
        int[] titles = {R.string.omiuqjCross, R.string.hcourseDisease, R.string.jarrogaGlori, R.string.gexperieGiveth,
                R.string.yzqproDfzkw, R.string.xzcxgMortal, R.string.fbeginnHeathen};
        int[] descriptions = {R.string.qzimranRewards, R.string.acourtSkilful, R.string.ylifteLebano, R.string.lperidTwili,
                R.string.eputtethClose, R.string.eputtethClose, R.string.cbrookWoulde};
        int[] images = {R.drawable.commit_borrow, R.drawable.found_befor, R.drawable.childr_morrow,
                R.drawable.boards_before, R.drawable.apothe_repro, R.drawable.vmqun_satisfy, R.drawable.sayin_other};
        for (int i = 0; i < 7; i++) {
            View page = showPage(i);
            assertEquals(intro.getString(titles[i]), ((TextView) page.findViewById(R.id.pabateQyjft)).getText().toString());
            assertEquals(intro.getString(descriptions[i]), ((TextView) page.findViewById(R.id.description)).getText().toString());
            ImageView image = page.findViewById(R.id.ymeasureDrawet);
            // Two loads of one resource give different Drawable objects, so their shared constant
            // state is compared instead.
            assertSame(intro.getDrawable(images[i]).getConstantState(), image.getDrawable().getConstantState());
            // The first page hides its action button and every later page shows it.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, page.findViewById(R.id.qmanWcisn).getVisibility());
            // the page kept pending on the application (phone state, page 2) is replayed as the next page shows
            if (i == 2) {
                assertNull(shadowOf(intro).getLastRequestedPermission());
            } else if (i == 3) {
                assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
                assertEquals(R.string.gexperieGiveth, ((ForwardAshdod) intro.getApplication()).getPendingPermission());
            }
        }

        ((ViewGroup) pager.getParent()).getChildAt(1).performClick();
        // A click on Continue from the last page leaves the pager and starts Home, tagged with the
        // extra "Ref".
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
        // A second launch of the splash skips the intro, so finishing it must have been stored.
        assertEquals(HomeActivity.class.getName(), splashStarts().getComponent().getClassName());
    }

    @Test
    public void phoneStateRequestDeniedThenGranted() {
        startIntro();
        clickAction(showPage(2));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // A denial shows the rflanksSynagog toast.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(intro.getString(R.string.rflanksSynagog), ShadowToast.getTextOfLatestToast());

        // Cleared so the assertNull below reflects only the granted answer.
        ShadowToast.reset();
        clickAction(showPage(2));
        // Kept to compare by identity later: if no new request is made, the last request stays
        // this same object.
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // The answer alone leaves later permission checks unchanged; the grant on the application
        // makes them report granted.
        shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertNull(ShadowToast.getLatestToast());
        // Analytics events are read back from the log tag; the newest one must carry the granted
        // label.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertTrue(events.get(events.size() - 1).msg.contains("Label=Granted"));
        // once granted, the page asks no more
        clickAction(showPage(2));
        assertSame(request, shadowOf(intro).getLastRequestedPermission());
    }

    /** Answers the permission dialog as the system does (the result goes through the activity to the page). */
    private void answerPermission(int result) {
        // The permission request was started as an activity, so the next started intent is the
        // dialog this result answers.
        Intent dialog = shadowOf(intro).getNextStartedActivity();
        shadowOf(intro).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        // Idling lets the result reach the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayAutostartAndMiuiScreens() {
        startIntro();
        // Page 3's action opens the overlay settings for this package, and a cancelled result
        // shows the same toast as a denial.
        clickAction(showPage(3));
        Intent overlay = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + intro.getPackageName(), overlay.getDataString());
        shadowOf(intro).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals(intro.getString(R.string.rflanksSynagog), ShadowToast.getTextOfLatestToast());

        // Two stores are checked: AppHelper's preferences hold counters, the default preferences
        // hold the setting flags.
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(intro);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(intro);
        View autostart = showPage(4);
        clickAction(autostart);
        // No autostart intent resolves yet, so nothing starts and the flag stays false.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(defaults.getBoolean("pref_perm_autostart", false));
        // Entry 3 is registered along with entry 1 so the check below shows the earlier entry is
        // started and the later one is not.
        for (int i : new int[] {3, 1}) {
            phoneHas(AppHelper.INSTANCE.autostartIntents.get(i));
        }
        clickAction(autostart);
        // only the first screen that resolves is started
        assertEquals(AppHelper.INSTANCE.autostartIntents.get(1).getComponent(), shadowOf(intro).getNextStartedActivity().getComponent());
        assertNull(shadowOf(intro).getNextStartedActivity());
        // The counter goes from its default 0 to 1 after one successful start.
        assertEquals(1, prefs.getInt("chinesePermission", 0));
        assertTrue(defaults.getBoolean("pref_perm_autostart", false));

        // The MIUI editor opens only on a phone that has it.
        View background = showPage(5);
        clickAction(background);
        // Without the MIUI editor registered, the click starts nothing and the flag stays false.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(defaults.getBoolean("pref_perm_startinbg", false));
        phoneHas(new Intent("miui.intent.action.APP_PERM_EDITOR").setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        clickAction(background);
        Intent miui = shadowOf(intro).getNextStartedActivity();
        assertEquals("com.miui.permcenter.permissions.PermissionsEditorActivity", miui.getComponent().getClassName());
        // The editor is told this app's package name in the "extra_pkgname" extra.
        assertEquals(intro.getPackageName(), miui.getStringExtra("extra_pkgname"));
        assertEquals(1, prefs.getInt("xiaomiPermission", 0));
        assertTrue(defaults.getBoolean("pref_perm_startinbg", false));
    }

    @Test
    public void lastPageNeverStopsAsking() {
        startIntro();
        View last = showPage(6);
        // The last page's action button has its own text, zqpbhwEpyhj.
        assertEquals(intro.getString(R.string.zqpbhwEpyhj), ((TextView) last.findViewById(R.id.qmanWcisn)).getText().toString());
        clickAction(last);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirming the dialog stores "neverPermissions".
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHelper.INSTANCE.getPreferences(intro).getBoolean("neverPermissions", false));
        // After confirming and leaving with back, a new launch of the splash goes straight to
        // Home.
        intro.onBackPressed();
        assertEquals(HomeActivity.class.getName(), splashStarts().getComponent().getClassName());
    }
}
