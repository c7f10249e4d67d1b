/*
 * Drives the home screen through the real launcher path: splash() starts the launcher activity and
 * hands back whatever it opens, and launch() marks the intro as shown so that this path ends on
 * HomeActivity. Each test then acts on the live screen and reads the result. Started intents come
 * from the application shadow, preferences from the "BiblePreferences" file, and alarms and
 * dialogs from Robolectric shadows. The grid helper polls because the book list reaches its final
 * count only after queued main-looper work has run.
 */
package study.bible.grace.to.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.onboarding.permission.IntroActivity;
import study.bible.grace.to.you.activities.HighlightedActivity;
import study.bible.grace.to.you.activities.SplashActivity;
import study.bible.grace.to.you.activities.SubscriptionActivity;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.puttetprevail.FearedTidin;
import study.bible.grace.to.you.puttetprevail.PwayzJudging;
import study.bible.grace.to.you.puttetprevail.RequiMoney;
import study.bible.grace.to.you.tools.BibleContentProviderTest;
import study.bible.grace.to.you.tools.SettingsActivity;
import study.bible.grace.to.you.verse.VerseThought;

/** The home screen's jobs, each started from the launcher (splash, then home). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws InterruptedException {
        // The database must be ready before any activity starts, because the splash screen holds
        // back while it is not ready.
        BibleContentProviderTest.awaitDatabase();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity (with the toolbar's action, if any); returns what it opens. */
    private Intent splash(String action) {
        // The launch intent is the same one the device launcher sends, so each test enters through
        // SplashActivity rather than straight into HomeActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("Action", action);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Draining the looper lets the splash screen post its forward step; if it is still
        // waiting, getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private ActivityController<HomeActivity> launch(String action) {
        // Without this flag the splash screen opens IntroActivity instead of home, as the first
        // test shows.
        prefs.edit().putBoolean("introShown", true).apply();
        return Robolectric.buildActivity(HomeActivity.class, splash(action)).setup();
    }

    private GridView grid(HomeActivity home, int count) throws InterruptedException {
        GridView grid = home.findViewById(R.id.book_grid);
        // Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each time so
        // posted adapter updates land; the assertion afterwards reports the count actually
        // reached.
        for (int i = 0; i < 1000 && grid.getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getCount());
        return grid;
    }

    private String bookAt(GridView grid, int position) {
        // Asks the adapter for a fresh view instead of reading a laid-out child, so a position off
        // screen, such as Malachi at 38, can still be read.
        return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    private void swipe(GridView grid, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // A down, a midpoint move and an up over 40 ms at a fixed y: going from 300 to 20 is a
        // leftward swipe and from 20 to 300 a rightward one.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    private Intent next() {
        // The application shadow records starts from every activity, so this also catches intents
        // launched by the splash or from dialogs.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashWaitsForTheDatabaseThenOpensTheIntroOnTheFirstRun() {
        // A static flag the splash screen checks; with it false, the splash screen must not
        // forward at all.
        ForwardAshdod.databaseReady = false;
        Intent early = splash(null);
        // The flag is set back before the assertion so that a failure here cannot leave it false
        // for later tests.
        ForwardAshdod.databaseReady = true;
        assertNull(early);
        // No introShown preference is set in this test, so after the splash screen's delayed check
        // the first run goes to IntroActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(IntroActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void tabsSwipesAndBooksAreKeptForTheNextLaunch() throws InterruptedException {
        HomeActivity home = launch(null).get();
        // Counts traced below: all 66 books, the second tab's 39, a left swipe to the 27 of the
        // next list, two right swipes back to 39 and 66, then the third tab's 27.
        GridView grid = grid(home, 66);
        assertEquals("Genesis", bookAt(grid, 0));
        home.findViewById(R.id.tab_two).performClick();
        grid = grid(home, 39);
        assertEquals("Malachi", bookAt(grid, 38));
        swipe(grid, 300, 20);
        grid = grid(home, 27);
        assertEquals("Matthew", bookAt(grid, 0));
        swipe(grid, 20, 300);
        grid = grid(home, 39);
        swipe(grid, 20, 300);
        grid = grid(home, 66);
        home.findViewById(R.id.tab_three).performClick();
        grid = grid(home, 27);

        // Tapping John (book 43) opens its chapters.
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        Intent book = next();
        assertEquals(RequiMoney.class.getName(), book.getComponent().getClassName());
        assertEquals(43, book.getIntExtra("Book", 0));
        assertEquals("John", book.getStringExtra("BookName"));

        // A second launch must restore the third tab (27 books), and after 600 ms the selection on
        // John's position 3, both saved from the run above.
        home = launch(null).get();
        grid = grid(home, 27);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(3, grid.getSelectedItemPosition());
    }

    @Test
    public void menuOpensEachScreen() {
        HomeActivity home = launch(null).get();
        // Each pair is a menu id and the activity class it must open; clickMenuItem returning true
        // means the item was handled.
        Object[][] screens = {{R.id.menu_daily, VerseThought.class}, {R.id.menu_random, VerseThought.class},
                {R.id.menu_fav, DeliveEphesda.class}, {R.id.menu_notes, FearedTidin.class},
                {R.id.menu_high, HighlightedActivity.class}, {R.id.menu_settings, SettingsActivity.class},
                {R.id.menu_ads, SubscriptionActivity.class}, {R.id.menu_store, PwayzJudging.class}};
        for (Object[] screen : screens) {
            assertTrue(shadowOf(home).clickMenuItem((Integer) screen[0]));
            Intent intent = next();
            assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
        }
        shadowOf(home).clickMenuItem(R.id.menu_video);
        assertEquals("vid", next().getStringExtra("whoUrl"));

        // A stored daily verse goes along to the verse screen.
        prefs.edit().putString("dailyVerse", "43|1|3|16|2|21|John|For God so loved the world").apply();
        // The test expects the last pipe field as v_text and 16 as v_number, with "daily" marking
        // the source.
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        Intent daily = next();
        assertEquals("For God so loved the world", daily.getStringExtra("v_text"));
        assertEquals(16, daily.getIntExtra("v_number", 0));
        assertEquals("daily", daily.getStringExtra("from"));

        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=study.bible.grace.to.you", next().getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_more);
        assertEquals(app.getString(R.string.gafflicBurden), next().getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_share);
        // Share and feedback go through a chooser, so the real intent sits in its EXTRA_INTENT
        // extra.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.bpreachVeril), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.tseasonsTrustet)));
        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.vadullRunnin), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private int page(HomeActivity home) {
        // The page colour is the solid background of the grid's parent, which lets the day and
        // night themes be compared as two ints.
        return ((ColorDrawable) ((View) home.findViewById(R.id.book_grid).getParent()).getBackground()).getColor();
    }

    @Test
    public void nightModeIsSavedAndTheScreenRecreated() {
        ActivityController<HomeActivity> controller = launch(null);
        HomeActivity home = controller.get();
        int day = page(home);
        shadowOf(home).clickMenuItem(R.id.menu_night);
        shadowOf(Looper.getMainLooper()).idle();
        // modType 2 stands with MODE_NIGHT_YES and 1 with MODE_NIGHT_NO; the controller holds a
        // new instance because the activity is recreated.
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertNotSame(home, controller.get());
        assertNotEquals(day, page(controller.get()));
        // The options menu is rebuilt on the recreated activity to check that the night item now
        // shows its other title.
        RoboMenu menu = new RoboMenu(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        assertEquals(app.getString(R.string.ogatherDevice), menu.findItem(R.id.menu_night).getTitle());

        shadowOf(controller.get()).clickMenuItem(R.id.menu_night);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(day, page(controller.get()));
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity home = launch(null).get();
        // The back dialog is shown again each pass and each of the three buttons must close it;
        // after the last one, yes, the activity is finishing.
        for (int button : new int[]{R.id.no, R.id.close_button, R.id.yes}) {
            home.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertTrue(home.isFinishing());

        home = launch(null).get();
        home.onBackPressed();
        // The dialog's more button opens the same link as the menu's more item and also ends the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(app.getString(R.string.gafflicBurden), next().getDataString());
        assertTrue(home.isFinishing());
    }

    private String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchesScheduleTheAlarmOnceAndShowThePrompts() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        launch(null);
        // The first launch stores isAlarm = 1 and schedules an alarm whose PendingIntent carries
        // action "1", and it shows no dialog.
        assertEquals(1, prefs.getInt("isAlarm", 0));
        boolean verseAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            verseAlarm |= "1".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(verseAlarm);
        assertNull(ShadowDialog.getLatestDialog());
        // Every launch counts a run: the second launch shows the tool prompt, the third the rating
        // prompt, leaving numRun at 3.
        launch(null);
        assertEquals(app.getString(R.string.tool_message), latestMessage());
        launch(null);
        assertEquals(app.getString(R.string.rate_message), latestMessage());
        assertEquals(3, prefs.getInt("numRun", 0));
    }

    @Test
    public void toolbarScreenOpensOnceOnResume() {
        // The "Action" extra passes through the splash screen to home, which opens the notes
        // screen and empties ExtraData, so a pause and resume opens nothing more.
        ActivityController<HomeActivity> home = launch("Notes");
        assertEquals(FearedTidin.class.getName(), next().getComponent().getClassName());
        assertEquals("", prefs.getString("ExtraData", null));
        home.pause().resume();
        assertNull(next());
    }
}
