/*
 * Serves read-only Bible data to content resolvers. Each of eight URI paths under one authority
 * maps to a numeric code, and query turns that code into a call on the shared BibleDatabase,
 * opening the database first if it is closed. Book lists are split at an index read from a string
 * resource on every query, which yields an old half and a new half. Insert, update and delete
 * change nothing, and getType returns null.
 */
package study.bible.grace.to.you.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;

public class BibleContentProvider extends ContentProvider {

    /**
     * An object built by getInstance never has onCreate called by this code, so its database stays
     * null and its query returns null.
     */
    private static BibleContentProvider instance;
    BibleDatabase database;

    public final Uri booksUri = Uri.parse("content://study.bible.grace.to.you/books");
    public final Uri chaptersUri = Uri.parse("content://study.bible.grace.to.you/chaps");
    public final Uri versesUri = Uri.parse("content://study.bible.grace.to.you/vers");
    public final Uri favoritesUri = Uri.parse("content://study.bible.grace.to.you/favs");
    public final Uri notesUri = Uri.parse("content://study.bible.grace.to.you/nots");
    public final Uri highlightsUri = Uri.parse("content://study.bible.grace.to.you/high");
    public final Uri oldBooksUri = Uri.parse("content://study.bible.grace.to.you/books_old");
    public final Uri newBooksUri = Uri.parse("content://study.bible.grace.to.you/books_new");
    private final UriMatcher matcher;
    /**
     * Boundary between the old and new book ranges; query sets it from a resource each time and
     * exposes it through this static field.
     */
    public static int splitIndex;

    /**
     * The codes do not follow path order: high maps to 8, while books_old and books_new take 6 and
     * 7. All paths use the authority of booksUri.
     */
    public BibleContentProvider() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(booksUri.getAuthority(), "books", 1);
        matcher.addURI(booksUri.getAuthority(), "chaps", 2);
        matcher.addURI(booksUri.getAuthority(), "vers", 3);
        matcher.addURI(booksUri.getAuthority(), "favs", 4);
        matcher.addURI(booksUri.getAuthority(), "nots", 5);
        matcher.addURI(booksUri.getAuthority(), "high", 8);
        matcher.addURI(booksUri.getAuthority(), "books_old", 6);
        matcher.addURI(booksUri.getAuthority(), "books_new", 7);
    }

    public static synchronized BibleContentProvider getInstance() {
        if (instance == null) {
            instance = new BibleContentProvider();
        }
        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(this.getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int queryType = matcher.match(uri);
        // Parsed on every query, so the resource must hold an integer string.
        String indexStr = ForwardAshdod.getAppContext().getString(R.string.liniquitSprink);
        splitIndex = Integer.parseInt(indexStr);
        if (database != null && !database.isDatabaseOpen()) {
            database.openDatabase();
        }
        if (database != null) {
            switch (queryType) {
                case 1:
                    // Case 6 asks for books 0 to splitIndex and case 7 for splitIndex+1 to 100;
                    // with splitIndex 10, the new range starts at 11.
                    return database.getBookNames(0, 100);
                case 2:
                    // Chapter and verse queries pass the book id in sortOrder and the chapter
                    // number in selection rather than as SQL; a non-numeric value throws
                    // NumberFormatException.
                    return database.getChapters(Integer.parseInt(sortOrder));
                case 3:
                    int bookId = Integer.parseInt(sortOrder);
                    int chapNo = Integer.parseInt(selection);
                    return database.getChapterVerses(bookId, chapNo);
                case 4:
                    return database.getBookmarkedVerses();
                case 5:
                    return database.getNotes();
                case 6:
                    return database.getBookNames(0, splitIndex);
                case 7:
                    return database.getBookNames(splitIndex + 1, 100);
                case 8:
                    return database.getMarkedVerses();
            }
        }
        // An unmatched URI or a null database returns a null cursor.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
