/*
 * Checks the daily verse alarm end to end under Robolectric. AppHelper.scheduleAlarm stores a time
 * and a frequency and sets an AlarmManager alarm; firing that alarm must post notification 3010
 * and set the reminders. Alarms are told apart by the action of the broadcast they carry: "1" for
 * the verse and "2" for the reminders. The boot, package-replaced and plain receivers must rebuild
 * both alarms from the stored choice alone, so the last test clears every alarm before calling
 * each receiver.
 */
package study.bible.grace.to.you.silengeshur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.BibleContentProviderTest;
import study.bible.grace.to.you.verse.VerseThought;

/** The daily verse alarm, its notification, the reminders and the receivers that set them again. */
@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

    /**
     * Passed as the receiver argument to each scheduleAlarm call in these tests.
     */
    private static final String RECEIVER = "silengeshur.PossessHimsel";
    private Context app;
    private AlarmManager alarms;
    private NotificationManager notifications;
    private final AppHelper helper = AppHelper.INSTANCE;

    @Before
    public void setUp() throws InterruptedException {
        // The verse posted on each alarm comes from the database, so its copy must be complete.
        BibleContentProviderTest.awaitDatabase();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The scheduled alarm whose broadcast carries this action. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Matches on the action of the intent saved in each alarm's PendingIntent. It returns null
        // when no alarm has that action, and callers test for that with != null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void cancelAll() {
        // Walks a copy of the list, since each cancel removes an alarm from the shadow's list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            alarms.cancel(alarm.operation);
        }
    }

    @Test
    public void verseAlarmPostsTheDailyVerseThatOpensTheVerseScreen() {
        // No reminders exist at the start, so the true value after the fire must come from the
        // alarm.
        assertFalse(helper.areRemindersScheduled(app));
        helper.scheduleAlarm(1, "7:30", app, "day", RECEIVER, 1, "verTime");
        ShadowAlarmManager.ScheduledAlarm verse = alarm("1");
        // The alarm is set in the future, never already due.
        assertTrue(verse.getTriggerAtMs() > System.currentTimeMillis());

        // Delivers the broadcast; idling then runs what the receiver posted before the
        // notification is read.
        shadowOf(alarms).fireAlarm(verse);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.areRemindersScheduled(app));
        // 3010 is the id the verse notification is posted under. Its tap intent must open
        // VerseThought, marked as coming from "daily".
        Notification notification = shadowOf(notifications).getNotification(3010);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VerseThought.class.getName(), open.getComponent().getClassName());
        assertEquals("daily", open.getStringExtra("from"));

        // getDailyVerse hands the stored verse back in the order the home menu and reader read.
        List<String> daily = helper.getDailyVerse(app);
        assertEquals(String.valueOf(open.getIntExtra("ChapQuant", 0)), daily.get(0));
        assertEquals(open.getStringExtra("v_text"), daily.get(1));
        assertEquals(String.valueOf(open.getIntExtra("b_id", 0)), daily.get(2));
        assertEquals(open.getStringExtra("b_name"), daily.get(3));
        assertEquals(String.valueOf(open.getIntExtra("v_number", 0)), daily.get(4));
        assertEquals(String.valueOf(open.getIntExtra("c_number", 0)), daily.get(5));
        // Index 6 is left unchecked; index 7 pairs with the imgBg extra.
        assertEquals(String.valueOf(open.getIntExtra("imgBg", 0)), daily.get(7));
    }

    @Test
    public void receiverActionsSetTheRemindersAndOnlyActionOnePostsTheVerse() {
        // The receiver is called directly rather than through an alarm, so each action can be
        // tried on its own.
        PossessHimsel receiver = new PossessHimsel();
        // Action "3" sets the reminders, including alarm "2", which repeats once a day.
        receiver.onReceive(app, new Intent("3"));
        assertTrue(helper.areRemindersScheduled(app));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("2").getIntervalMs());
        // Action "2" posts no notification.
        receiver.onReceive(app, new Intent("2"));
        assertEquals(0, shadowOf(notifications).size());
        // Action "1" posts nothing while the bless table has not been set up ("isUpgraded").
        SharedPreferences prefs = helper.getPreferences(app);
        prefs.edit().putBoolean("isUpgraded", false).commit();
        receiver.onReceive(app, new Intent("1"));
        assertEquals(0, shadowOf(notifications).size());
        // No verse is stored under dailyVerse either.
        assertNull(prefs.getString("dailyVerse", null));
    }

    @Test
    public void bootAndUpdateSetTheAlarmsAgain() {
        // Nothing chosen yet: after a boot the verse comes at the default 8:00, daily.
        new UncleaGoing().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The Calendar is reused below to read the second trigger time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm("1").getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("1").getIntervalMs());
        // Boot sets the reminder alarm as well as the verse alarm.
        assertTrue(alarm("2") != null);

        // A weekly choice survives an update through each of the other receivers.
        helper.scheduleAlarm(1, "6:15", app, "week", RECEIVER, 1, "verTime");
        // After every alarm is cleared, anything found next was rebuilt by the receiver from the
        // stored choice: weekly, at 6:15.
        cancelAll();
        new BelovedPlagu().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // 7 * INTERVAL_DAY is 604,800,000 ms, one week.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm("1").getIntervalMs());
        assertTrue(alarm("2") != null);
        cancelAll();
        // CattleAlways is expected to act on any action string.
        new CattleAlways().onReceive(app, new Intent("any"));
        at.setTimeInMillis(alarm("1").getTriggerAtMs());
        // The stored time 6:15 comes back as hour 6, minute 15.
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        assertTrue(alarm("2") != null);
    }
}
