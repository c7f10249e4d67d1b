/*
 * Drives the chapter grid screen RequiMoney under Robolectric once
 * BibleContentProviderTest.awaitDatabase has the shipped database ready. The open helper starts
 * the screen with book 1 and the name Genesis, waits for the grid to fill, then lays it out so
 * that child views exist. Each test then taps the grid, the title or the menu and reads the
 * intents the screen starts. The stored last chapter, the ad retry counter and the log are
 * process-wide, so tests set or clear them before the step they check.
 */
package study.bible.grace.to.you.puttetprevail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.HighlightedActivity;
import study.bible.grace.to.you.activities.SubscriptionActivity;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.BibleContentProviderTest;
import study.bible.grace.to.you.tools.SettingsActivity;
import study.bible.grace.to.you.verse.VerseThought;

/** The chapter grid of a book, opened as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class RequiMoneyTest {

    @Before
    public void setUp() throws InterruptedException {
        // Every test needs the database copy to be complete, because the grid's chapter count
        // comes from it.
        BibleContentProviderTest.awaitDatabase();
    }

    /**
     * Builds the screen the way the home screen would start it, with Book and BookName extras, and
     * returns it resumed, filled and laid out.
     */
    private ActivityController<RequiMoney> open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequiMoney.class);
        intent.putExtra("Book", 1);
        intent.putExtra("BookName", "Genesis");
        ActivityController<RequiMoney> controller = Robolectric.buildActivity(RequiMoney.class, intent).setup();
        GridView grid = controller.get().findViewById(R.id.ntrumpJdnur);
        // The grid fills only after work that the main looper must deliver, so each pass sleeps 10
        // ms and drains the looper. After 500 passes, roughly 5 seconds of sleeping, it stops, and
        // the caller's count check then fails.
        for (int i = 0; i < 500 && grid.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without measure and layout the GridView creates no child views, and getChildAt(0) in the
        // tests would return null.
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        return controller;
    }

    @Test
    public void gridMarksLastChapterAndTapOpensReader() throws InterruptedException {
        // Stores chapter 2 as the last one read for Genesis. With two chapters at positions 0 and
        // 1, the grid should check position 1.
        AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("lastGenesis", "2").commit();
        RequiMoney activity = open().get();
        GridView grid = activity.findViewById(R.id.ntrumpJdnur);
        // The shipped database holds two chapters for book 1, as BibleContentProviderTest also
        // checks.
        assertEquals(2, grid.getCount());
        assertEquals(1, grid.getCheckedItemPosition());
        TextView first = (TextView) grid.getChildAt(0);
        assertEquals("1", first.getText().toString());

        // Tapping position 0 must open the reader on chapter 1, pass the chapter count 2 along,
        // and record chapter 1 as the new last chapter.
        grid.performItemClick(first, 0, grid.getItemIdAtPosition(0));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstfrReape.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
        assertEquals("1", AppHelper.INSTANCE.getLastChapter(activity, "Genesis"));
    }

    @Test
    public void titleTapAsksForInterstitialAndReloadsOnStop() throws InterruptedException {
        ActivityController<RequiMoney> controller = open();
        // The title is a custom action bar view that shows the book name and takes the tap.
        TextView title = (TextView) controller.get().getSupportActionBar().getCustomView();
        assertEquals("Genesis", title.getText().toString());
        // The retry counter is static and the log is shared across tests, so both start from zero
        // here, before the tap.
        ForwardAshdod.interstitialRetryCount = 0;
        ShadowLog.clear();
        title.performClick();
        // Stopping the screen is where the test expects it to ask again; idling runs whatever load
        // callbacks were posted, and the counts below depend on them.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        int failures = 0;
        // Counts FirebaseAnalytics log lines that start with "Admob" and mention "Failed". At
        // least two failed loads must be tracked, and the static counter must pass 3.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("Admob") && item.msg.contains("Failed")) {
                failures++;
            }
        }
        assertTrue("no-fill tracked and retried: " + failures, failures >= 2);
        assertTrue(ForwardAshdod.interstitialRetryCount > 3);
    }

    @Test
    public void menuItemsOpenTheirScreens() throws InterruptedException {
        RequiMoney activity = open().get();
        // ids and screens are parallel arrays, so ids[i] must start screens[i]. menu_store and
        // menu_video both open PwayzJudging.
        int[] ids = {R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_daily,
                R.id.menu_settings, R.id.menu_ads, R.id.menu_store, R.id.menu_video};
        Class<?>[] screens = {HomeActivity.class, DeliveEphesda.class, FearedTidin.class, HighlightedActivity.class,
                VerseThought.class, SettingsActivity.class, SubscriptionActivity.class, PwayzJudging.class, PwayzJudging.class};
        Intent next = null;
        for (int i = 0; i < ids.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(ids[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // After the loop, next holds the intent from menu_video, the only one checked for the
        // whoUrl extra "vid".
        assertEquals("vid", next.getStringExtra("whoUrl"));
    }

    @Test
    public void opensWithoutExtras() {
        // Without the Book and BookName extras, the screen must still finish setup and show its
        // action bar.
        assertTrue(Robolectric.buildActivity(RequiMoney.class).setup().get().getSupportActionBar().isShowing());
    }
}
