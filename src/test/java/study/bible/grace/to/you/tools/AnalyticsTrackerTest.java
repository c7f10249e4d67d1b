/*
 * Checks that opening a screen and calling AnalyticsTracker.trackEvent both produce
 * FirebaseAnalytics log lines, read through Robolectric's ShadowLog. firebaseEvents keeps the
 * first word of each message as the event name.
 */
package study.bible.grace.to.you.tools;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import study.bible.grace.to.you.activities.SubscriptionActivity;

/** Screens and events reach the analytics backends the application starts. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private static List<String> firebaseEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Takes the text before the first space; a message with no space is kept whole.
            events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    @Test
    public void screensAndEventsAreLogged() throws InterruptedException {
        // The screen built below needs the database to be ready.
        BibleContentProviderTest.awaitDatabase();
        // Drops lines left by earlier work, so only this test's events are read.
        ShadowLog.clear();
        // Opening SubscriptionActivity is expected to log a screen_view event.
        Robolectric.buildActivity(SubscriptionActivity.class).setup();
        AnalyticsTracker.INSTANCE.trackEvent(RuntimeEnvironment.getApplication(), "Daily Verse", "Open", "Home");
        // The category is the event name, with blanks turned into underscores.
        assertTrue(firebaseEvents().contains("screen_view"));
        assertTrue(firebaseEvents().contains("Daily_Verse"));
    }
}
