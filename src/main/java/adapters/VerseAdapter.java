/*
 * Binds verse rows of the reader's cursor to list rows through SimpleCursorAdapter, which fills
 * the from columns as usual. When a row is first inflated, its text, number, comment, note,
 * subheading, menu and share views are collected once into a ViewHolder stored as the row's tag.
 * Callers then reach those views through the tag instead of calling findViewById again.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import study.bible.grace.to.you.R;

/**
 * Verse rows of the chapter reader. Every row carries a ViewHolder as its tag. Searching goes
 * through the inherited filter and the FilterQueryProvider the reader sets.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView textView;
        public TextView numberView;
        public TextView commentView;
        public TextView noteView;
        public TextView subheadView;
        public ImageView menuIcon;
        public ImageView shareIcon;
    }

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Runs only when no recycled row is available, and reused rows keep this holder. findViewById
     * returns null for any id missing from the layout passed in, leaving that holder field null.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(R.id.xbusinesGreat);
        holder.numberView = view.findViewById(R.id.hneighboZebulun);
        holder.commentView = view.findViewById(R.id.verse_comment);
        holder.noteView = view.findViewById(R.id.verse_note);
        holder.subheadView = view.findViewById(R.id.verse_subhead);
        holder.menuIcon = view.findViewById(R.id.verse_menu);
        holder.shareIcon = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }
}
