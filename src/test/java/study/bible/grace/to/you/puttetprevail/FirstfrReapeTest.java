/*
 * Tests the chapter reader by opening it with the extras the chapter grid uses, then waiting until
 * its verse loader has delivered a cursor. The tests cover verse rows with subheadings, comments
 * and notes, and display toggles that persist across reopenings. They also cover chapter and book
 * navigation by arrows, swipe and chapter grid, the search filter, text size, reading aloud, the
 * per-verse menu and colour sheet, the exit dialog and the banner. Checks go through the list
 * adapter's views, Robolectric's shadows of started activities, dialogs, clipboard and speech
 * engine, and the shared database.
 */
package study.bible.grace.to.you.puttetprevail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import adapters.VerseAdapter;
import bible.database.BibleDatabase;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.BibleContentProviderTest;
import study.bible.grace.to.you.verse.VerseThought;
import utils.VerseLinkMovement;

/** The chapter reader, opened as the chapter grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class FirstfrReapeTest {

    private Application app;
    private BibleDatabase db;
    /**
     * Holds the screen most recently built by open, so a test can deliver a new intent to that
     * same activity.
     */
    private ActivityController<FirstfrReape> controller;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        BibleContentProviderTest.awaitDatabase();
        db = BibleDatabase.getInstance(app);
        // The test opens the shared database itself, after the content provider's setup has
        // finished, so it can seed notes and check bookmarks directly.
        db.openDatabase();
    }

    /** Idles the main looper until the background work (loaders, database setup) has been delivered. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 500 times with a 10 ms sleep, about 5 seconds in all, idling the main looper
        // after each sleep so that results posted back to it get delivered; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent chapter(int book, int chap, int count, String name) {
        // ChapQuant is taken as the book's last chapter: with 2 given for Genesis, next from
        // chapter 2 moves on to book 2.
        return new Intent(RuntimeEnvironment.getApplication(), FirstfrReape.class).putExtra("Book", (Integer) book)
                .putExtra("Chap", (Integer) chap).putExtra("ChapQuant", (Integer) count).putExtra("BookName", name);
    }

    private FirstfrReape open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(FirstfrReape.class, intent).setup();
        loaded(controller.get());
        return controller.get();
    }

    private static void loaded(FirstfrReape a) throws InterruptedException {
        // The list counts as ready only once the adapter holds a cursor and no loader is still
        // running, so a reload started by a toggle is waited out rather than the old cursor being
        // read.
        waitFor(() -> ((VerseAdapter) list(a).getAdapter()).getCursor() != null
                && !LoaderManager.getInstance(a).hasRunningLoaders());
    }

    private static ListView list(FirstfrReape a) {
        return a.findViewById(android.R.id.list);
    }

    private static VerseAdapter.ViewHolder row(FirstfrReape a, int pos) {
        // Asks the adapter for a fresh view with no recycled view, so any position can be checked,
        // including rows that are not laid out on screen.
        return (VerseAdapter.ViewHolder) list(a).getAdapter().getView(pos, null, list(a)).getTag();
    }

    /** The first row's highlight as the list has (re)loaded it. */
    private static String mark(FirstfrReape a) {
        // Reads the cursor row behind position 0, so it reflects the database as of the latest
        // load rather than what a row view last drew.
        Cursor row = (Cursor) list(a).getAdapter().getItem(0);
        return row.getString(row.getColumnIndexOrThrow("mark"));
    }

    /** Opens a shown row's verse menu by its menu icon and clicks the item; false when it is not offered. */
    private static boolean verseMenu(FirstfrReape a, int pos, int itemId) {
        ((VerseAdapter.ViewHolder) list(a).getChildAt(pos).getTag()).menuIcon.performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Items are matched by id rather than by position, because the set of items offered can
        // change, as with the whats item further down.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
                // Idles so that work the item posts to the main looper has run before the caller
                // checks its result.
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        // An unoffered item leaves the menu open, so it is dismissed here before the caller goes
        // on.
        ShadowDialog.getLatestDialog().dismiss();
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that stops descending once the view itself matches; the first match
        // in child order wins, and null comes back when there is none.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private static boolean dimmed(FirstfrReape a, int arrow) {
        // An arrow counts as dimmed when its colour filter equals one built from that colour in
        // SRC_ATOP mode; filter equality compares colour and mode, so another tint or no filter
        // reads as not dimmed.
        return new PorterDuffColorFilter(a.getColor(R.color.lnoisedEnduret), PorterDuff.Mode.SRC_ATOP)
                .equals(((android.widget.ImageView) a.findViewById(arrow)).getColorFilter());
    }

    @Test
    public void versesWithSubheadingsCommentsNotesAndKeptToggles() throws InterruptedException {
        db.saveNote(430, 3, 16, "God's love");
        FirstfrReape a = open(chapter(43, 3, 1, "John"));
        // John 3 has 36 verses, one row each.
        assertEquals(36, list(a).getAdapter().getCount());
        assertEquals("Jesus and Nicodemus", row(a, 0).subheadView.getText().toString());
        // Position 15 is verse 16, since positions start at 0.
        VerseAdapter.ViewHolder v16 = row(a, 15);
        assertEquals("16", v16.numberView.getText().toString());
        assertEquals(View.VISIBLE, v16.commentView.getVisibility());
        assertEquals(1, ((Spanned) v16.commentView.getText()).getSpans(0, 999, URLSpan.class).length);
        assertTrue(v16.commentView.getMovementMethod() instanceof VerseLinkMovement);
        assertEquals("God's love", v16.noteView.getText().toString());

        // The two buttons and the menu item each change what rows show; loaded waits out the
        // reload they trigger before fresh rows are read.
        a.findViewById(R.id.comments).performClick();
        a.findViewById(R.id.numbers).performClick();
        shadowOf(a).clickMenuItem(R.id.note);
        loaded(a);
        v16 = row(a, 15);
        assertEquals(View.GONE, v16.commentView.getVisibility());
        assertEquals(View.GONE, v16.noteView.getVisibility());
        // Numbers go INVISIBLE rather than GONE, so their view keeps its space in the row while
        // the comment and note drop out.
        assertEquals(View.INVISIBLE, v16.numberView.getVisibility());

        // A new screen on the same chapter still hides comments, so the toggle is stored beyond
        // one activity; the comen menu item turns them back on.
        FirstfrReape again = open(chapter(43, 3, 1, "John"));
        assertEquals(View.GONE, row(again, 15).commentView.getVisibility());
        shadowOf(again).clickMenuItem(R.id.comen);
        loaded(again);
        assertEquals(View.VISIBLE, row(again, 15).commentView.getVisibility());
    }

    @Test
    public void chapterNavigation() throws InterruptedException {
        FirstfrReape a = open(chapter(1, 1, 2, "Genesis"));
        // Genesis 1 is the first chapter of the first book, so prev is dimmed and clicking it
        // starts nothing.
        assertTrue(dimmed(a, R.id.prev));
        assertFalse(dimmed(a, R.id.next));
        a.findViewById(R.id.prev).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.next).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("Chap", 0));

        // From chapter 2 of a book given ChapQuant 2, next starts book 2 under its own name
        // instead of a chapter 3.
        FirstfrReape second = open(chapter(1, 2, 2, "Genesis"));
        second.findViewById(R.id.next).performClick();
        Intent exodus = shadowOf(second).getNextStartedActivity();
        assertEquals(2, exodus.getIntExtra("Book", 0));
        assertEquals("Exodus", exodus.getStringExtra("BookName"));
        ListView list = list(second);
        // A drag from x 50 to 280 at a steady y of 100 is a rightward swipe, which moves back one
        // chapter, to 1.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 280, 100, 0));
        assertEquals(1, shadowOf(second).getNextStartedActivity().getIntExtra("Chap", 0));
        // Tapping the custom title opens the chapter grid; clicking item 1 of that grid starts
        // chapter 2.
        second.getSupportActionBar().getCustomView().performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 1, 1);
        assertEquals(2, shadowOf(second).getNextStartedActivity().getIntExtra("Chap", 0));

        // Book 66 with its only chapter open is the end of the Bible, so its next arrow is dimmed.
        assertTrue(dimmed(open(chapter(66, 1, 1, "Revelation")), R.id.next));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with this id is posted first so that the check below can see the Daily
        // open clear it.
        notifications.notify(3010, new Notification());
        // The screen posts the scroll to its first layout: let the verses load before that.
        controller = Robolectric.buildActivity(FirstfrReape.class, chapter(43, 3, 1, "John").putExtra("Ver", 16)
                .putExtra("Daily", 1)).create().start();
        loaded(controller.get());
        FirstfrReape john = controller.postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(3010));
        // Ver 16 puts the selection on position 15, the zero-based row of verse 16.
        assertEquals(15, list(john).getSelectedItemPosition());
    }

    @Test
    public void searchFiltersAndHighlights() throws InterruptedException {
        FirstfrReape a = open(chapter(1, 1, 2, "Genesis"));
        // The search item is found through the action bar's menu view, and expanding it reloads
        // the list, which loaded waits out.
        MenuItem item = find(a.getWindow().getDecorView(), ActionMenuView.class).getMenu().findItem(R.id.bbecometMoabi);
        item.expandActionView();
        loaded(a);
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("firmament", false);
        // Seven verses of Genesis 1 contain firmament; waitFor is needed because each query change
        // reloads the list asynchronously.
        waitFor(() -> list(a).getAdapter().getCount() == 7);
        // While a filter is active, the empty view serves as a heading shown above the matches
        // rather than as an empty notice.
        TextView heading = a.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, heading.getVisibility());
        assertEquals("Verses of this chapter that match", heading.getText().toString());
        Spanned text = (Spanned) row(a, 0).textView.getText();
        // The first matching row carries a background span in the highlight colour over exactly
        // the matched word.
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertEquals(a.getColor(R.color.searchHighlightBackground), span.getBackgroundColor());
        assertEquals("firmament", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        // The phrase is plain text, not a pattern.
        search.setQuery("light (", false);
        waitFor(() -> list(a).getAdapter().getCount() == 0);
        search.setQuery("", false);
        // Clearing the query brings back all 31 verses of Genesis 1.
        waitFor(() -> list(a).getAdapter().getCount() == 31);
    }

    @Test
    public void textSize() throws InterruptedException {
        FirstfrReape a = open(chapter(1, 1, 2, "Genesis"));
        a.findViewById(R.id.text).performClick();
        SeekBar bar = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        bar.setProgress(5);
        // The stop-tracking callback is invoked by hand, as a finished drag would invoke it; the
        // chosen step is stored under fontSize in BiblePreferences.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(5, a.getSharedPreferences("BiblePreferences", 0).getInt("fontSize", 0));
        // Saving starts the screen again, and opening that intent shows the stored 5 applied as a
        // font scale of 1.5.
        FirstfrReape reopened = open(shadowOf(a).getNextStartedActivity());
        assertEquals(1.5f, reopened.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void listen() throws InterruptedException {
        // The stored speed 12 and voice 7 are expected to reach the engine as rate 120 and pitch
        // 70; the engine's voice is expected to be the name given first in the voices string.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_lang", "es")
                .putString("pref_audio_voices", "voiceA;es_ES;400;200;false;[x,y]")
                .putInt("pref_audio_speed", 12).putInt("pref_audio_voice", 7).commit();
        FirstfrReape a = open(chapter(19, 23, 1, "Psalms"));
        a.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech begins only once init reports success, which the test triggers by hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Psalms 23", spoken.get(0));
        assertEquals("The Lord Is My Shepherd", spoken.get(1));
        // Eight utterances: the reference heading, the subheading, then the six verses of Psalm
        // 23.
        assertEquals(8, spoken.size());
        assertEquals(new Locale("es"), shadowOf(tts).getCurrentLanguage());
        assertEquals("voiceA", shadowOf(tts).getCurrentVoice().getName());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(120, params.getInt("rate"));
        assertEquals(70, params.getInt("pitch"));
        // With the engine up, a verse is read at once.
        verseMenu(a, 1, R.id.listen);
        spoken = shadowOf(tts).getSpokenTextList();
        // The verse read from the menu follows the eight chapter items: its reference at index 8,
        // its text at 9.
        assertEquals("Psalms 23 2", spoken.get(8));
        assertTrue(spoken.get(9).startsWith("He maketh me to lie down"));

        open(chapter(19, 23, 1, "Psalms")).findViewById(R.id.sound).performClick();
        // A failed init shows the first string of that array as a toast.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(a.getResources().getStringArray(R.array.ctenthHelper)[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verseMenuAndColourSheet() throws InterruptedException {
        FirstfrReape a = open(chapter(1, 1, 2, "Genesis"));
        ListView list = list(a);
        // Clicking a row opens the colour sheet; yellow stores mark 7 for the verse, and clicking
        // the row again, with no colour picked, takes the mark back to 0.
        list.performItemClick(list.getChildAt(0), 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        waitFor(() -> "7".equals(mark(a)));
        list.performItemClick(list.getChildAt(0), 0, 1);
        waitFor(() -> "0".equals(mark(a)));
        // The fav item toggles: the first call bookmarks verse id 1, the second removes the
        // bookmark.
        verseMenu(a, 0, R.id.fav);
        assertTrue(db.isBookmarked("1"));
        verseMenu(a, 0, R.id.fav);
        assertFalse(db.isBookmarked("1"));

        verseMenu(a, 0, R.id.note);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.note_text)).setText("In the beginning");
        note.findViewById(R.id.note_save).performClick();
        // The editor comes back by starting this screen again, delivered here as a new intent to
        // the same activity.
        controller.newIntent(shadowOf(a).getNextStartedActivity());
        waitFor(() -> "In the beginning".contentEquals(((VerseAdapter.ViewHolder) list.getChildAt(0).getTag()).noteView.getText()));

        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        verseMenu(a, 0, R.id.copy);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("\"In the beginning God"));
        verseMenu(a, 0, R.id.copycom);
        assertEquals("See John 1:1-3 and Hebrews 11:3.", clip.getPrimaryClip().getItemAt(0).getText().toString());
        verseMenu(a, 0, R.id.share);
        // Share goes through a chooser, and the text intent wrapped inside it names the verse.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:1"));
        verseMenu(a, 0, R.id.share_as_img);
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(VerseThought.class.getName(), image.getComponent().getClassName());
        // Sharing as an image opens VerseThought with v_number set to the verse number.
        assertEquals(1, image.getIntExtra("v_number", 0));
        // INTERNET is granted at install on a device; the share dialog checks it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        verseMenu(a, 0, R.id.face);
        assertEquals("com.facebook.FacebookActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The whats item is left out of the menu until a package with that name is installed;
        // after that it starts an intent aimed at that package.
        assertFalse(verseMenu(a, 0, R.id.whats));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        assertTrue(verseMenu(a, 0, R.id.whats));
        assertEquals("com.whatsapp", shadowOf(a).getNextStartedActivity().getPackage());
    }

    @Test
    public void exitDialogOnTenthBack() throws InterruptedException {
        FirstfrReape a = open(chapter(1, 1, 2, "Genesis"));
        // backPresses is a static field on ForwardAshdod, so its count carries across screens;
        // starting it at 8 still lets this first press simply finish the screen.
        ForwardAshdod.backPresses = 8;
        a.onBackPressed();
        assertTrue(a.isFinishing());
        FirstfrReape b = open(chapter(1, 1, 2, "Genesis"));
        b.findViewById(R.id.sound).performClick();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // This press brings up the exit dialog instead of finishing the screen.
        b.onBackPressed();
        // Back released speech: after cancelling the dialog, sound starts a new engine.
        ShadowDialog.getLatestDialog().cancel();
        b.findViewById(R.id.sound).performClick();
        assertNotSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
        b.onBackPressed();
        assertFalse(b.isFinishing());
        // Choosing no resets the shared count to 0 and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals(0, ForwardAshdod.backPresses);
        assertTrue(b.isFinishing());
    }

    @Test
    public void adsFallBackToWebBanner() throws InterruptedException {
        FirstfrReape a = open(chapter(1, 1, 2, "Genesis"));
        // With neither preference set, the banner web view loads the remote banner page.
        assertEquals("https://example.com/a/study.bible.grace.to.you.banner.html",
                shadowOf((WebView) a.findViewById(R.id.tthouTrava)).getLastLoadedUrl());
        for (String key : new String[] {"noBanner", "isPurchased"}) {
            // Each pass clears noBanner and then sets the pass's key; the editor keeps the last
            // put for a key, so the first pass ends with noBanner true and the second with only
            // isPurchased true.
            app.getSharedPreferences("BiblePreferences", 0).edit().putBoolean("noBanner", false).putBoolean(key, true).commit();
            FirstfrReape free = open(chapter(1, 1, 2, "Genesis"));
            // Either preference alone keeps the banner from loading and hides its container.
            assertNull(shadowOf((WebView) free.findViewById(R.id.tthouTrava)).getLastLoadedUrl());
            assertEquals(View.GONE, free.findViewById(R.id.reliezeSteadf).getVisibility());
        }
    }
}
