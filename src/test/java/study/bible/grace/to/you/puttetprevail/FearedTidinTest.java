/*
 * Tests the notes screen against a database that setUp seeds with one note, opening the screen
 * from the home menu through shared helpers. Rows are checked for the verse reference, the quoted
 * note and the date it was saved. The note editor dialog is driven to save and then to delete,
 * each time followed by the screen's reload and its message. The row menu's copy items and colour
 * sheet are checked through the clipboard and the database.
 */
package study.bible.grace.to.you.puttetprevail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static study.bible.grace.to.you.puttetprevail.DeliveEphesdaTest.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.R;

/** The notes list: each note with its date, the note editor's round trip, copying and the colour sheet. */
@RunWith(RobolectricTestRunner.class)
public class FearedTidinTest {

    private BibleDatabase db;
    private ActivityController<FearedTidin> controller;
    private FearedTidin screen;

    @Before
    public void setUp() throws InterruptedException {
        db = openDatabase();
        // The note is saved before the screen opens, so the first load already lists it, and its
        // date is the day the test runs, which the date check below relies on.
        db.saveNote(430, 3, 16, "God's love");
        controller = openFromHome(R.id.menu_notes, FearedTidin.class);
        screen = controller.get();
    }

    /** Takes the editor back to this screen as NoteStore asks; the message follows the reload. */
    private void back(String message) throws InterruptedException {
        // Delivering the editor's started intent as a new intent keeps the same activity, so the
        // screen field and its list stay valid for the checks that follow.
        controller.newIntent(shadowOf(screen).getNextStartedActivity());
        list(screen);
        assertEquals(message, message(screen));
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws when nothing has been copied, since there is then no primary clip to read.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void notesShowWithTheirDateAndTheEditorSavesAndDeletes() throws InterruptedException {
        View row = list(screen).getChildAt(1);
        assertEquals("John 3:16", reference(row));
        // The note shows once, in quotes.
        assertEquals("\"God's love\"", text(row, R.id.verse_note));
        assertNull(row.findViewById(R.id.ythemsParent));
        assertEquals("(" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()) + ")",
                text(row, R.id.xpurgeWisdo));

        assertEquals("Edit note", choose(row, R.id.note));
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText field = editor.findViewById(R.id.note_text);
        assertEquals("God's love", field.getText().toString());
        field.setText("Grace");
        editor.findViewById(R.id.note_save).performClick();
        back("Note saved");
        assertEquals("\"Grace\"", text(list(screen).getChildAt(1), R.id.verse_note));

        choose(list(screen).getChildAt(1), R.id.note);
        ShadowDialog.getLatestDialog().findViewById(R.id.note_delete).performClick();
        back("Note deleted");
        // After the delete the adapter holds one entry, so the note's row is gone.
        assertEquals(1, list(screen).getCount());
    }

    @Test
    public void verseMenuCopiesAndTheColourSheetAddsAFavourite() throws InterruptedException {
        View row = list(screen).getChildAt(1);
        choose(row, R.id.copy);
        assertTrue(clip().startsWith("\"For God so loved"));
        assertEquals("Copied", message(screen));
        // Each copy item overwrites the clipboard, so every check reads only the text of the item
        // chosen just before it.
        choose(row, R.id.copycom);
        assertTrue(clip().startsWith("See 1 John 4:9-10"));
        assertEquals("Copy note", choose(row, 7777));
        assertEquals("\"God's love\"", clip());

        choose(row, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.kstepsGznuh).performClick();
        assertTrue(db.isBookmarked(JOHN_3_16));
        assertEquals("Added to favorites", message(screen));
    }
}
