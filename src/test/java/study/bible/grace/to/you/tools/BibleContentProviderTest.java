/*
 * Exercises BibleContentProvider through the ContentResolver against the shipped database, and
 * holds awaitDatabase, which the app's other tests call first. awaitDatabase makes sure the
 * BibleDatabase singleton belongs to this test's application and clears the AppCompat state
 * earlier tests left. It then waits for the AsyncTask serial queue to drain and for the main
 * looper to run what the setup posted. Each test queries the provider's Uri fields; for
 * favourites, notes and highlights it changes rows through BibleDatabase and reads them back
 * through the provider.
 */
package study.bible.grace.to.you.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.ForwardAshdod;

/** The provider answers each path with the shipped database, through the app's own setup. */
@RunWith(RobolectricTestRunner.class)
public class BibleContentProviderTest {

    private ContentResolver resolver;
    private BibleContentProvider uris;

    /**
     * Waits for the setup task that ForwardAshdod starts (copy of the shipped database into this
     * test's app): the static ready flag may still be set by an earlier test, so this waits for
     * the task itself.
     */
    public static void awaitDatabase() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton keeps the Application it was built with; a different one means it dates
        // from an earlier test.
        if (ReflectionHelpers.getField(BibleDatabase.getInstance(app), "context") != app) {
            // Statics outlive a test in the sandbox: set up this test's own database as the app's start does.
            ReflectionHelpers.setStaticField(BibleDatabase.class, "instance", null);
            BibleDatabase.getInstance(app).prepareDatabase();
        }
        // Screens earlier tests left open stay registered with AppCompat: a night-mode change would recreate them.
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // Reset after the clear, so no leftover screen is recreated and each test starts from the
        // system default.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        CountDownLatch queued = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, in order, so this no-op counts down only after
        // every task queued before it, the setup task included, has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        // Fails after 20 seconds rather than hanging the run.
        assertTrue("setup task ended", queued.await(20, TimeUnit.SECONDS));
        // Runs anything the task posted to the main thread before the ready flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("database ready", ForwardAshdod.databaseReady);
    }

    @Before
    public void setUp() throws InterruptedException {
        awaitDatabase();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Holds the Uri fields the tests query.
        uris = BibleContentProvider.getInstance();
    }

    private Cursor query(Uri uri, String selection, String sortOrder) {
        // Projection and selection arguments are null, and the selection and sort-order slots pass
        // through as given. A null result fails here rather than as a NullPointerException later.
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        assertTrue(cursor != null);
        return cursor;
    }

    private String column(Cursor cursor, String name) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, instead
        // of reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void booksAndSections() {
        Cursor all = query(uris.booksUri, null, null);
        // 66 books in all: 39 in the first section, ending with Malachi, and 27 in the second,
        // starting with Matthew.
        assertEquals(66, all.getCount());
        all.moveToFirst();
        assertEquals("Genesis", column(all, "nombre"));
        Cursor first = query(uris.oldBooksUri, null, null);
        assertEquals(39, first.getCount());
        first.moveToLast();
        assertEquals("Malachi", column(first, "nombre"));
        Cursor second = query(uris.newBooksUri, null, null);
        assertEquals(27, second.getCount());
        second.moveToFirst();
        assertEquals("Matthew", column(second, "nombre"));
    }

    @Test
    public void chaptersAndVerses() {
        // The sort-order slot carries the book here, and book 1 has two chapters in the shipped
        // database.
        assertEquals(2, query(uris.chaptersUri, null, "1").getCount());
        // Selection "3" and sort order "43" give 36 verses. Rows come in verse order, so position
        // 15 is verse 16.
        Cursor verses = query(uris.versesUri, "3", "43");
        assertEquals(36, verses.getCount());
        verses.moveToPosition(15);
        assertEquals("16", column(verses, "numero"));
        assertTrue(column(verses, "texto").startsWith("For God so loved the world"));
    }

    @Test
    public void favouritesNotesAndHighlightsFollowTheDatabase() {
        BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Opened before the direct calls below and released at the end.
        db.openDatabase();
        // The counts below assume that no favourite, note or highlight exists yet.
        assertEquals(0, query(uris.favoritesUri, null, null).getCount());
        // toggleBookmark returns true when it adds a bookmark. The provider then lists one
        // favourite, whose numero is "1".
        assertTrue(db.toggleBookmark("63"));
        assertTrue(db.isBookmarked("63"));
        Cursor favs = query(uris.favoritesUri, null, null);
        assertEquals(1, favs.getCount());
        favs.moveToFirst();
        assertEquals("1", column(favs, "numero"));

        // Mark 3 on row "64" adds one highlight.
        db.setMark("64", 3);
        Cursor high = query(uris.highlightsUri, null, null);
        assertEquals(1, high.getCount());

        db.saveNote(430, 3, 16, "God's love");
        // getNote returns the text followed by "|" and further fields, while the notas column
        // holds the text alone.
        assertTrue(db.getNote(430, 3, 16).startsWith("God's love|"));
        Cursor notes = query(uris.notesUri, null, null);
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("God's love", column(notes, "notas"));
        // Deleted by the id that getNoteId finds for the same book, chapter and verse, which
        // leaves no notes.
        db.deleteNote(db.getNoteId(430, 3, 16));
        assertEquals(0, query(uris.notesUri, null, null).getCount());
        db.release();
    }
}
