/*
 * Tests the favourites screen and holds the shared helpers that the notes and highlights tests
 * import statically. openDatabase readies and opens the database, openFromHome opens a screen
 * through a home-menu click so it gets the intent home builds, and list waits for loaders before
 * forcing a tall layout. choose drives a row's "More" menu through the latest AlertDialog, while
 * reference, text, colour and message read the results back. Rows are read from child 1 because
 * child 0 is the header.
 */
package study.bible.grace.to.you.puttetprevail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.BibleContentProviderTest;

/** The favourites list; its static helpers serve the notes and highlights tests too. */
@RunWith(RobolectricTestRunner.class)
public class DeliveEphesdaTest {

    /**
     * The verse id that the tests expect to show as "John 3:16".
     */
    public static final String JOHN_3_16 = "78";
    private BibleDatabase db;
    private DeliveEphesda screen;

    @Before
    public void setUp() throws InterruptedException {
        db = openDatabase();
        // Toggling the bookmark on the just-opened data adds the favourite, so the list loads with
        // that one verse.
        db.toggleBookmark(JOHN_3_16);
        screen = openFromHome(R.id.menu_fav, DeliveEphesda.class).get();
    }

    /** This test's own copy of the shipped database, open. */
    public static BibleDatabase openDatabase() throws InterruptedException {
        BibleContentProviderTest.awaitDatabase();
        BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        return db;
    }

    public static <T extends AppCompatActivity> ActivityController<T> openFromHome(int menuId, Class<T> screen) {
        // Home is built from a bare intent, skipping the splash screen; the menu click then
        // produces the same intent a user's tap would.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(menuId);
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Waits until the list has its data and lays it out; child 0 is the header. */
    public static ListView list(AppCompatActivity screen) throws InterruptedException {
        // Polls up to 500 times at 10 ms while any loader is still running, idling each time; the
        // extra idle afterwards delivers the finished result to the adapter.
        for (int i = 0; i < 500 && LoaderManager.getInstance(screen).hasRunningLoaders(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.pbeareMidst);
        // The 1600-pixel height creates enough child rows for getChildAt to reach the rows the
        // tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Picks the item from the row's "More" menu; returns its title, null if not offered. */
    public static CharSequence choose(View row, int itemId) {
        row.findViewById(R.id.verse_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row menu is an AlertDialog whose adapter items are the MenuItems themselves, so ids
        // can be matched directly.
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                menu.clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return item.getTitle();
            }
        }
        // When the id is not offered, the menu is dismissed so that it is not left open for the
        // next call.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return null;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row's reference as it reads: the book, then the chapter and verse views. */
    public static String reference(View row) {
        ViewGroup line = (ViewGroup) row.findViewById(R.id.verse_book).getParent();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < line.getChildCount(); i++) {
            // A space follows only the first child, the book, and the later views are joined
            // directly, which gives "John 3:16".
            text.append(((TextView) line.getChildAt(i)).getText()).append(i == 0 ? " " : "");
        }
        return text.toString();
    }

    public static int colour(View row) {
        // Highlighted rows paint a solid ColorDrawable, so the colour is read as an int and
        // compared with resolveColor.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** The snackbar's text (one shows once the one before has gone). */
    public static String message(AppCompatActivity screen) {
        // One second of main-looper time lets an earlier snackbar finish so the latest one is the
        // one on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void favouriteOpensTheReaderSharesWithTheSubjectTextAndIsRemoved() throws InterruptedException {
        ListView list = list(screen);
        View row = list.getChildAt(1);
        assertEquals("John 3:16", reference(row));
        assertTrue(text(row, R.id.xbusinesGreat).startsWith("For God so loved the world"));
        // Tapping a row opens the reader at book 43, chapter 3, verse 16.
        row.performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(FirstfrReape.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(16, reader.getIntExtra("Ver", 0));

        choose(row, R.id.share);
        // The share goes through a chooser; its inner intent carries the "Bible verse" subject and
        // the quoted text followed by the reference.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bible verse", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\" John 3:16"));

        // Removal clears the bookmark in the database, leaves only the header (a count of 1) and
        // shows the empty-list snackbar.
        assertEquals("Remove from favorites", choose(row, R.id.fav));
        assertFalse(db.isBookmarked(JOHN_3_16));
        assertEquals(1, list(screen).getCount());
        assertEquals("No favorite verses yet", message(screen));
    }

    @Test
    public void colourSheetHighlightsTheVerse() throws InterruptedException {
        // An unmarked verse offers "Highlight", and picking blue in the colour sheet repaints the
        // row SoftBlue.
        assertEquals("Highlight", choose(list(screen).getChildAt(1), R.id.mark));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertEquals(AppHelper.INSTANCE.resolveColor(screen, "SoftBlue"), colour(list(screen).getChildAt(1)));
        assertEquals("Verse highlighted", message(screen));
    }

    @Test
    public void noteAddedHereComesBackOnAFreshList() throws InterruptedException {
        assertEquals("Add note", choose(list(screen).getChildAt(1), R.id.note));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.note_text)).setText("God's love");
        editor.findViewById(R.id.note_save).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeliveEphesda.class.getName(), back.getComponent().getClassName());
        // This screen has no onNewIntent: only a new instance reloads the list.
        assertEquals(0, back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Building a new instance from the returned intent is what reloads the list with the saved
        // note.
        DeliveEphesda again = Robolectric.buildActivity(DeliveEphesda.class, back).setup().get();
        assertEquals("God's love", text(list(again).getChildAt(1), R.id.verse_note));
    }

    @Test
    public void recycledRowDropsTheNoteOfTheVerseBefore() throws InterruptedException {
        // A second bookmark adds a second row, so position 2 exists for the recycling check below.
        db.toggleBookmark("79");
        db.saveNote(430, 3, 16, "God's love");
        DeliveEphesda again = openFromHome(R.id.menu_fav, DeliveEphesda.class).get();
        ListView list = list(again);
        View row = list.getChildAt(1);
        assertEquals("God's love", text(row, R.id.verse_note));
        // Passing the first row as convertView makes the adapter reuse it for John 3:17, whose
        // note must come back empty rather than keep the one shown before.
        View reused = list.getAdapter().getView(2, row, list);
        assertEquals("John 3:17", reference(reused));
        assertEquals("", text(reused, R.id.verse_note));
    }
}
