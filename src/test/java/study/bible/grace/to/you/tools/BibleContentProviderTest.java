package study.bible.grace.to.you.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.ForwardAshdod;

/**
 * The start of every test: this test's app with its own copy of the shipped database. The provider
 * is tested through the screens that load from it (home tabs, chapter grid, reader, the lists).
 */
public class BibleContentProviderTest {

    /**
     * Waits for the setup task that ForwardAshdod starts (copy of the shipped database into this
     * test's app): the static ready flag may still be set by an earlier test, so this waits for
     * the task itself.
     */
    public static void awaitDatabase() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        if (ReflectionHelpers.getField(BibleDatabase.getInstance(app), "context") != app) {
            // Statics outlive a test in the sandbox: set up this test's own database as the app's start does.
            ReflectionHelpers.setStaticField(BibleDatabase.class, "instance", null);
            BibleDatabase.getInstance(app).prepareDatabase();
        }
        // Screens earlier tests left open stay registered with AppCompat: a night-mode change would recreate them.
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue("setup task ended", queued.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("database ready", ForwardAshdod.databaseReady);
    }
}
