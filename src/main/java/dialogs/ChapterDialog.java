/*
 * Builds a five-column grid of chapter numbers 1 to chapterCount inside an AlertDialog titled with
 * the book name. A tap stores the chapter under "last" plus the book name and starts the reader
 * with book, chapter, chapter count and name extras. The shared instance keeps the dialog it last
 * showed so dismiss can close it.
 */
package dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import study.bible.grace.to.you.R;
import study.bible.grace.to.you.puttetprevail.FirstfrReape;
import study.bible.grace.to.you.tools.AppHelper;

/**
 * The chapters of the book being read. A tap opens that chapter in the reader and saves it as the
 * book's last chapter read.
 */
public class ChapterDialog {

    /**
     * One shared instance, so the dialog field holds whichever dialog show created most recently.
     */
    public static final ChapterDialog instance = new ChapterDialog();

    private AlertDialog dialog;

    /**
     * bookNumber is the book's _id, the reader's "Book" extra.
     */
    public void show(final Context context, final int bookNumber, final int chapterCount, final String bookName) {
        List<String> chapters = new ArrayList<>();
        // Chapters are numbered from 1. A chapterCount of 0 or less gives an empty grid.
        for (int i = 1; i <= chapterCount; i++) {
            chapters.add(String.valueOf(i));
        }
        int padding = AppHelper.INSTANCE.dpToPx(context, 8.0f);
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setHorizontalSpacing(padding);
        grid.setVerticalSpacing(padding);
        grid.setPadding(padding, padding, padding, padding);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.iscah_chezib, R.id.ocounteMaresh, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so the third cell (position 2) opens chapter 3.
                int chapter = position + 1;
                // Stored as a string under "last" plus the book name, the key
                // AppHelper.getLastChapter reads back.
                AppHelper.INSTANCE.getPreferences(context).edit().putString("last" + bookName, String.valueOf(chapter)).apply();
                Intent intent = new Intent(context, FirstfrReape.class);
                intent.putExtra("Book", bookNumber);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                // The dialog is closed before the reader starts, so it is not left showing over
                // the calling screen.
                dismiss();
                context.startActivity(intent);
            }
        });
        dialog = new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setTitle(bookName)
                .setView(grid)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
