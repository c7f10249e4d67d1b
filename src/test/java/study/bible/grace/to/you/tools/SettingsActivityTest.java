/*
 * Drives SettingsActivity under Robolectric, one test per group of preferences, after the shared
 * database setup. open builds the screen from an intent or from none. click finds a preference by
 * key in the PreferenceFragmentCompat held in android.R.id.content, clicks it, and drains the main
 * looper so its effects land before the asserts. Results are read from the app preferences, the
 * shadow AlarmManager, started services and activities, toasts and dialogs. The night mode default
 * is process-wide, so tearDown resets it as well as destroying the screen.
 */
package study.bible.grace.to.you.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.HighlightedActivity;
import study.bible.grace.to.you.activities.SubscriptionActivity;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.puttetprevail.FearedTidin;

/** Each setting, list and button of the settings screen reaches its result. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences from AppHelper, where toolbar, modType and the permission flags
     * land.
     */
    private SharedPreferences bible;
    /**
     * Set by open and destroyed in tearDown; it stays null when a test never opens the screen.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() throws InterruptedException {
        BibleContentProviderTest.awaitDatabase();
        bible = AppHelper.INSTANCE.getPreferences(app);
    }

    @After
    public void tearDown() {
        // Guarded because a test may fail before open.
        if (controller != null) controller.destroy();
        // Night mode is a static default that outlives the test, so a test that leaves
        // MODE_NIGHT_YES would change later screens.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Drains work the fragment posted during setup, so its preferences exist before the tests
        // look them up.
        idle();
    }

    private PreferenceFragmentCompat fragment() {
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private void click(String key) {
        // findPreference returns null for an unknown key, which fails here with a
        // NullPointerException.
        fragment().findPreference(key).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Removes the intent it returns, so each call sees the next screen started.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void openFromMenuToolbarAndNightMode() {
        // Settings is reached as a user reaches it, through the home menu, so the intent tested is
        // the one home builds.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // Drops anything home started during setup, so the next intent read is the one from the
        // menu.
        shadowOf(home.get()).clearNextStartedActivities();
        shadowOf(home.get()).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(home.get()).getNextStartedActivity();
        // Destroyed first, so the night-mode change below has no home screen to recreate.
        home.destroy();
        open(settings);

        // Clears services started earlier, so the next one read is the toolbar's.
        shadowOf(app).clearStartedServices();
        // Each click flips the switch: the first starts ToolbarService and stores toolbar 1, the
        // second stops it and stores 2.
        click("pref_toolbar");
        assertEquals(ToolbarService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, bible.getInt("toolbar", 0));
        click("pref_toolbar");
        assertEquals(ToolbarService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, bible.getInt("toolbar", 0));

        // modType 2 pairs with MODE_NIGHT_YES and 1 with MODE_NIGHT_NO, and the switch must show
        // the new state.
        click("pref_night_mode");
        assertEquals(2, bible.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(((TwoStatePreference) fragment().findPreference("pref_night_mode")).isChecked());
        click("pref_night_mode");
        assertEquals(1, bible.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void dailyVerseFrequencyAndTime() {
        open(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ListPreference frequency = fragment().findPreference("pref_daily_verses");

        // Frequency values: "1" is weekly (7 * INTERVAL_DAY, 604,800,000 ms), "2" leaves no alarm,
        // and "0" is daily (86,400,000 ms).
        frequency.setValue("1");
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
        frequency.setValue("2");
        assertNull(alarms.getNextScheduledAlarm());
        frequency.setValue("0");
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);

        // btnDateFilter opens a TimePickerDialog. Confirming 18:05 stores "18:5", with the minute
        // not padded, in the default preferences under verTime.
        click("btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("18:5", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
        // The next alarm must land at 18:05 local time, compared as minutes of the day: 18 * 60 +
        // 5 = 1085.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(18 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    @Test
    public void textSizeSubscribeAndMenu() {
        open(null);
        // Text size opens a dialog, not another screen.
        click("pref_text_size");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click("pref_subscribe");
        assertEquals(SubscriptionActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Pairs of menu id and the screen that id must start. nextStarted pops each intent, so no
        // pair sees another pair's result.
        Object[][] menu = {{R.id.menu_home, HomeActivity.class}, {R.id.menu_fav, DeliveEphesda.class},
                {R.id.menu_high, HighlightedActivity.class}, {R.id.menu_notes, FearedTidin.class},
                {R.id.menu_ads, SubscriptionActivity.class}};
        for (Object[] item : menu) {
            assertTrue(shadowOf(controller.get()).clickMenuItem((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), nextStarted().getComponent().getClassName());
        }
        // Feedback goes through a chooser rather than a fixed screen.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_feedback);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void audioListsFillWhenTheEngineStarts() {
        // The engine shadow must know the US language and one voice before the screen starts it,
        // since the lists are filled from what the engine reports.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, Voice.QUALITY_NORMAL,
                Voice.LATENCY_NORMAL, false, Collections.<String>emptySet()));
        open(null);
        ListPreference voices = fragment().findPreference("pref_audio_voices");
        ListPreference languages = fragment().findPreference("pref_audio_lang");

        // The init callback is called by hand with SUCCESS, the point at which the lists fill.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The language list must hold "en" and select it. The voice list must show one entry built
        // from the voice's locale and name: "en_US (Sfg Local)".
        assertTrue(Arrays.asList(languages.getEntryValues()).contains("en"));
        assertEquals("en", languages.getValue());
        assertEquals(Arrays.<CharSequence>asList("en_US (Sfg Local)"), Arrays.asList(voices.getEntries()));
        // Back from another screen, the engine is running again.
        controller.pause().resume();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void permissionSwitchesRequestAndDenialTurnsThemOff() {
        // Set before the screen opens, together with a resolvable autostart screen: the state in
        // which the autostart switch must be visible.
        bible.edit().putInt("find", 1).putInt("state", 1).apply();
        // The first autostart intent's target is registered with MAIN and DEFAULT, so the package
        // manager can resolve it.
        ComponentName autostart = AppHelper.INSTANCE.autostartIntents.get(0).getComponent();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(autostart, filter);
        open(null);
        ShadowActivity screen = shadowOf(controller.get());
        assertTrue(fragment().findPreference("pref_perm_autostart").isVisible());

        // Each row pairs a switch key with the permission its request must name.
        String[][] perms = {{"pref_perm_location", android.Manifest.permission.ACCESS_COARSE_LOCATION},
                {"pref_perm_state", android.Manifest.permission.READ_PHONE_STATE}};
        for (String[] perm : perms) {
            // The first click shows the mqzveyTribes toast; only the second click starts the
            // system request.
            click(perm[0]);
            assertEquals(app.getString(R.string.mqzveyTribes), ShadowToast.getTextOfLatestToast());
            click(perm[0]);
            // The request goes out as a result-returning intent, and its names extra lists the
            // permission first.
            Intent ask = screen.getNextStartedActivityForResult().intent;
            assertEquals(perm[1], ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
            // Answers with the request intent carrying a denied result, as the system would after
            // a refusal. The switch must turn off and the rflanksSynagog toast must show.
            screen.receiveResult(ask, Activity.RESULT_OK, new Intent(ask).putExtra(
                    "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
            idle();
            assertFalse(((TwoStatePreference) fragment().findPreference(perm[0])).isChecked());
            assertEquals(app.getString(R.string.rflanksSynagog), ShadowToast.getTextOfLatestToast());
        }

        // Two clicks again: the second opens the overlay settings screen, and a cancelled return
        // leaves the switch off.
        click("pref_perm_overlay");
        click("pref_perm_overlay");
        Intent overlay = screen.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        screen.receiveResult(overlay, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(((TwoStatePreference) fragment().findPreference("pref_perm_overlay")).isChecked());

        // The autostart switch opens the registered screen directly and stores chinesePermission
        // 1.
        click("pref_perm_autostart");
        assertEquals(autostart, nextStarted().getComponent());
        assertEquals(1, bible.getInt("chinesePermission", 0));
    }
}
