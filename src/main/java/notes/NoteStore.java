package notes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.HighlightedActivity;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.puttetprevail.FearedTidin;
import study.bible.grace.to.you.puttetprevail.FirstfrReape;

/**
 * The note editor of a verse. After a save or a delete it returns to the screen named by origin
 * (0 reader, 1 favourites, 2 notes, 3 highlights) with "From" = 1 (saved) or 2 (deleted), which
 * the reader's and the notes list's onNewIntent report and reload. The favourites and highlights
 * lists have no onNewIntent: they are started anew, which reloads them.
 */
public class NoteStore {

    public static final NoteStore instance = new NoteStore();

    private static final Class<?>[] origins = {
            FirstfrReape.class,
            DeliveEphesda.class,
            FearedTidin.class,
            HighlightedActivity.class
    };

    private Dialog dialog;

    /**
     * context must be an activity, as the dialog needs its window.
     */
    public void editNote(final Context context, int verseId, final int origin) {
        final BibleDatabase database = BibleDatabase.getInstance(context);
        Cursor verse = database.getVerseById(verseId);
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        final int bookNumber = database.getBookNumber(verse.getInt(verse.getColumnIndexOrThrow("libro")));
        verse.close();
        // "text|date|id", or null when the verse has no note yet.
        final String note = database.getNote(bookNumber, chapter, number);

        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.note_dialog, null);
        final EditText noteText = dialogLayout.findViewById(R.id.note_text);
        Button saveButton = dialogLayout.findViewById(R.id.note_save);
        Button deleteButton = dialogLayout.findViewById(R.id.note_delete);
        if (note != null) {
            noteText.setText(note.split("\\|")[0]);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database.saveNote(bookNumber, chapter, number, noteText.getText().toString());
                close();
                returnTo(context, origin, 1);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database.deleteNote(database.getNoteId(bookNumber, chapter, number));
                close();
                returnTo(context, origin, 2);
            }
        });
        dialog.setContentView(dialogLayout);
        dialog.show();
    }

    private void returnTo(Context context, int origin, int from) {
        Intent intent = new Intent(context, origins[origin]);
        intent.putExtra("From", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (origin == 0 || origin == 2) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
