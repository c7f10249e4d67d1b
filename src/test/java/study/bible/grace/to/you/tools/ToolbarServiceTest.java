/*
 * Tests ToolbarService's notification under Robolectric. startToolbar starts the service through
 * AppHelper, inflates the foreground notification's layout into a throwaway activity, and keeps
 * that view tree in the toolbar field. press then clicks one button and follows the chain it
 * starts, splash then home, building each screen in turn, and returns the screen home finally
 * opens; startToolbar must run before press. Two more tests cover turning the toolbar off when the
 * task is removed, and the notification-settings entry that applies night mode and forwards to
 * SettingsActivity.
 */
package study.bible.grace.to.you.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.SplashActivity;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.puttetprevail.FearedTidin;
import study.bible.grace.to.you.verse.VerseThought;

/** The toolbar notification, its buttons through the splash and home, and the settings redirect. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startToolbar and read by press.
     */
    private View toolbar;

    @Before
    public void setUp() throws InterruptedException {
        BibleContentProviderTest.awaitDatabase();
    }

    /** Starts the service as the toolbar switch does; lays out its notification. */
    private ServiceController<ToolbarService> startToolbar() {
        // Clears earlier starts, so the next started service is the one AppHelper has just asked
        // for.
        shadowOf(app).clearStartedServices();
        AppHelper.INSTANCE.startToolbarService(app);
        Intent start = shadowOf(app).getNextStartedService();
        // Built from the captured intent, as the system would deliver it, then started with flags
        // 0 and start id 1.
        ServiceController<ToolbarService> service = Robolectric.buildService(ToolbarService.class, start)
                .create().startCommand(0, 1);
        // The service is expected to have gone foreground with the toolbar notification.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // On a phone, below target 33 the system asks for the notification permission itself, and
        // below 34 startForeground needs no service type (Robolectric enforces neither).
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU);
        // RemoteViews need a real context and a parent to inflate into; a plain Activity serves as
        // both.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        toolbar = notification.contentView.apply(screen, new FrameLayout(screen));
        return service;
    }

    /** Clicks a button, follows the splash and home it opens; returns the screen home opens, or home. */
    private Intent press(int button) {
        // Clears earlier launches, so only this click's splash is read.
        shadowOf(app).clearNextStartedActivities();
        toolbar.findViewById(button).performClick();
        // Idling lets the click's pending intent deliver before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), screen(splash));
        // Setting up the splash is what starts home, carrying the button's choice along.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), screen(home));
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Home may start one more screen; when it starts none, home itself is the result.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? home : next;
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // Stored before the service starts: introShown true, and a dailyVerse string that the last
        // button must read back as book name John and verse 16.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("introShown", true)
                .putString("dailyVerse", "43|KJV|3|16|2|21|John|For God so loved the world").apply();
        startToolbar();
        // The first button ends at home itself; the others end at the screen home forwards to.
        assertEquals(HomeActivity.class.getName(), screen(press(R.id.xgfyrhArmy)));
        assertEquals(DeliveEphesda.class.getName(), screen(press(R.id.kstepsGznuh)));
        assertEquals(FearedTidin.class.getName(), screen(press(R.id.xfuaFigures)));
        assertEquals(VerseThought.class.getName(), screen(press(R.id.qjbhxWrappe)));
        assertEquals(SettingsActivity.class.getName(), screen(press(R.id.hfirstfExchang)));
        // The daily verse button must open VerseThought with the stored verse and from "daily".
        Intent daily = press(R.id.fmolochPain);
        assertEquals(VerseThought.class.getName(), screen(daily));
        assertEquals("John", daily.getStringExtra("b_name"));
        assertEquals(16, daily.getIntExtra("v_number", 0));
        assertEquals("daily", daily.getStringExtra("from"));
    }

    @Test
    public void removingTheTaskTurnsTheToolbarOff() {
        // The toolbar switch is stored as on, so the test can see onTaskRemoved turn it off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_toolbar", true).apply();
        ServiceController<ToolbarService> service = startToolbar();
        service.get().onTaskRemoved(new Intent());
        assertFalse(AppHelper.INSTANCE.isToolbarEnabled(app));
    }

    @Test
    public void notificationSettingsEntryAppliesNightModeAndOpensSettings() throws ClassNotFoundException {
        // modType 2 is the value the settings switch stores for night mode on.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("modType", 2).apply();
        // As the system's notification settings find the app's own screen for them.
        Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                .setPackage(app.getPackageName());
        // resolveActivity finds the activity the manifest registers for this category, and it must
        // be exported for the system to open it.
        ActivityInfo found = app.getPackageManager().resolveActivity(entry, 0).activityInfo;
        assertTrue(found.exported);
        // Built from the resolved class name, the way the system would start it, with the same
        // intent.
        Activity redirect = Robolectric.buildActivity(Class.forName(found.name).asSubclass(Activity.class), entry).setup().get();
        assertEquals(SettingsRedirectActivity.class, redirect.getClass());
        // The redirect must apply the stored night mode before forwarding.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent settings = shadowOf(redirect).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), screen(settings));
        // NO_HISTORY keeps the forwarded settings screen out of the back stack once the user
        // leaves it.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // Night mode is a static default, reset so later tests start from the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
