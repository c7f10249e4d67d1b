/*
 * A SimpleCursorAdapter that binds the given cursor columns to the given view ids as the base
 * class does; Listener declares no methods.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Book names of the home grid.
 */
public class BookAdapter extends SimpleCursorAdapter {

    public interface Listener {
    }

    public BookAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
