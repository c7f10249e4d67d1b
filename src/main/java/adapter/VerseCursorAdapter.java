package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import study.bible.grace.to.you.R;

/**
 * Verse rows of the favourites, highlights and notes lists. Every row carries a VerseViewHolder
 * as its tag; the "from" columns are bound as usual, before the callers' getView reads them.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public static class VerseViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapter;
        public TextView bookName;
        public TextView comment;
        public TextView note;
        public ImageView overflowButton;
        public ImageView facebookButton;
    }

    /**
     * kind names the list: 0 favourites, 1 highlights, 2 notes. The rows are built the same way
     * for all three.
     */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int kind) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.verseText = view.findViewById(R.id.xbusinesGreat);
        holder.verseNumber = view.findViewById(R.id.owherewiStoic);
        holder.chapter = view.findViewById(R.id.rmarveFoursqu);
        holder.bookName = view.findViewById(R.id.verse_book);
        holder.comment = view.findViewById(R.id.verse_comment);
        holder.note = view.findViewById(R.id.verse_note);
        holder.overflowButton = view.findViewById(R.id.verse_menu);
        holder.facebookButton = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }
}
