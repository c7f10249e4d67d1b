/*
 * Binds chapter rows of a cursor to cells through SimpleCursorAdapter. When a cell is first
 * inflated, its number text view is looked up once and kept in a ChapterViewHolder set as the
 * view's tag, so later code reads the holder instead of searching the cell again.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import study.bible.grace.to.you.R;

/**
 * Chapter cells of a book. Every cell carries a ChapterViewHolder as its tag.
 */
public class ChapterCursorAdapter extends SimpleCursorAdapter {

    public static class ChapterViewHolder {
        public TextView textView;
    }

    public ChapterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The base class inflates the layout. Recycled cells skip newView and keep the holder made
        // here.
        View view = super.newView(context, cursor, parent);
        ChapterViewHolder holder = new ChapterViewHolder();
        holder.textView = view.findViewById(R.id.ocounteMaresh);
        view.setTag(holder);
        return view;
    }
}
