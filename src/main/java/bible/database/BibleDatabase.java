/*
 * Wraps a prepackaged SQLite Bible database. On first use it copies the database out of the app's
 * assets into the app's database directory and adds a "bless" table seeded from an SQL asset;
 * afterwards it serves verses, book names, chapter counts, comments, subheadings, notes,
 * bookmarks, colour marks and search results. Callers get the shared instance through getInstance
 * and then call prepareDatabase, which either sets the readiness flags at once or runs SetupTask
 * in the background. The connection is reference counted: openDatabase and release go in pairs,
 * and many query methods use the database field directly, so it must already be open. Several text
 * columns are passed through appHelper.decode with ForwardAshdod.decodeKey, and many lookups are
 * cached in SharedPreferences under per-book keys.
 */
package bible.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;
import java.util.concurrent.atomic.AtomicInteger;

import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.AnalyticsTracker;

/**
 * The helper's onCreate and onUpgrade are empty. The schema comes from the copied asset file, and
 * the connection in use is the one openDatabase opens on path, not the helper's own.
 */
public class BibleDatabase extends SQLiteOpenHelper {
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static BibleDatabase instance;
    private final AppHelper appHelper;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    /**
     * Counts openDatabase calls not yet matched by release. The connection is opened when the
     * count goes from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Null until the first openDatabase; may also hold a closed connection after release or close,
     * which is why callers check isOpen.
     */
    private SQLiteDatabase database;
    /**
     * Mirrors the "isUpgraded" preference. addBlessTable and getBlessing re-read it, because
     * SetupTask writes the preference from a background thread.
     */
    private boolean upgraded;
    private SharedPreferences prefs;
    private Context context;
    /**
     * Absolute path of bible.db in the app's database directory; stays null when getDatabasePath
     * gives null.
     */
    private String path;

    public BibleDatabase(Context context) {
        // Database version 1 with no cursor factory. Because the lifecycle hooks are empty, the
        // helper itself never builds tables.
        super(context, "bible.db", null, 1);
        this.context = context;
        this.appHelper = AppHelper.INSTANCE;
        this.prefs = appHelper.getPreferences(this.context);
        this.upgraded = prefs.getBoolean("isUpgraded", false);
        // The decode key is loaded once, at construction, into a static field that every decode
        // call in this class reads. A fixed fallback string is used when the preference is absent.
        ForwardAshdod.decodeKey = prefs.getString("etelmelaDiscr", "DEFAULT");
        File db_f = context.getDatabasePath("bible.db");
        if (db_f != null) {
            path = db_f.toString();
        }
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two instances. The context
     * from the first call is kept, and contexts passed later are ignored.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Gives true only when the file at path exists, is not a directory, and opens read-write
     * without an SQLiteException. An open failure is logged and reported as false.
     */
    private boolean isDatabaseValid() {
        SQLiteDatabase checkDB = null;
        try {
            final File dbFile = new File(path);
            if (!dbFile.exists() || dbFile.isDirectory()) {
                return false;
            } else {
                // A successful probe also writes locale, locking and version 1 into the file
                // before it is closed again.
                checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                checkDB.setLocale(Locale.getDefault());
                checkDB.setLockingEnabled(true);
                checkDB.setVersion(1);
            }
        } catch (SQLiteException e) {
            logger.trackEvent(context,
                    "DB Helper", "Db exists?", "Error: " + e);
        }
        if (checkDB != null) {
            checkDB.close();
        }
        // The result depends only on whether the open succeeded. The close above does not change
        // the reference.
        return (checkDB != null);
    }

    /**
     * Reads the whole stream as UTF-8 text in chunks of 2048 chars. The input stream is closed in
     * finally even when a read fails, and the IOException still propagates to the caller.
     */
    private static String readStream(InputStream is) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();
    }

    /**
     * Overwrites whatever is at path with the asset bible.db, copying 1024 bytes at a time. Any
     * IOException is logged and rethrown as an Error, which ends the background task abnormally.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream mInput = context.getAssets().open("bible.db");
            // Creates the databases directory, which may not exist yet on a fresh install; without
            // it the FileOutputStream cannot be created.
            new File(path).getParentFile().mkdirs();
            OutputStream mOutput = new FileOutputStream(path);
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
            mOutput.close();
            mInput.close();
        } catch (IOException e) {
            logger.trackEvent(context,
                    "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Runs at most once per install, guarded by the "isUpgraded" preference. It creates the bless
     * table and fills it from bless.sql, then sets the preference in finally, even after an
     * IOException, so the step is not attempted again.
     */
    private void addBlessTable() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                // Counted open; the matching release is in the finally block below.
                openDatabase();
                database.beginTransactionNonExclusive();
                // The sent column is the delivery counter that getBlessing sorts by and
                // increments. book, chapter and verse locate the verse in module numbering.
                String bless_table = "CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);";
                database.execSQL(bless_table);
                InputStream inStream = context.getResources().getAssets().open("bless.sql");
                String blessSql = readStream(inStream);
                // Each line of the asset is run as its own statement, so each line must hold
                // exactly one complete SQL statement.
                Scanner scanner = new Scanner(blessSql);
                while (scanner.hasNextLine()) {
                    String blessInsert = scanner.nextLine();
                    database.execSQL(blessInsert);
                }
                scanner.close();
            } catch (IOException e) {
                logger.trackEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                // The commit sits in finally, so the table and any inserts already run before an
                // IOException are kept.
                database.setTransactionSuccessful();
                database.endTransaction();
                release();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Uses the database field without opening it, so the connection must already be open. Returns
     * null when the comentarios table is absent or no row starts at the given chapter and verse,
     * since only the chapter_number_from and verse_number_from columns are matched.
     */
    public String getComment(int bookNumber, int chapNum, int verNum) {
        String output = null;
        Cursor c;
        if (tableExists(database, "comentarios")) {
            c = database.rawQuery(
                    "SELECT text FROM comentarios" +
                            " WHERE book_number = " + bookNumber + " AND chapter_number_from" +
                            " = " + chapNum + " AND verse_number_from = " + verNum, null);
            if (c != null && c.moveToFirst()) {
                output = appHelper.decode(c.getString(0), ForwardAshdod.decodeKey);
            }
            if (c != null) {
                c.close();
            }
        }
        return output;
    }

    /**
     * Looks up by libros.book_number, the module numbering, not by _id as getBookName does. The
     * decoded name is cached, so a cache hit skips both the query and the decode. On a miss it
     * opens the connection if it is closed.
     */
    public String getBookNameByNumber(int bookNumber) {
        String bookName = prefs.getString("emarveloRevelat_" + bookNumber, null);
        Cursor c;
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                c = database.rawQuery(
                        "SELECT nombre FROM libros" +
                                " WHERE book_number = " + bookNumber, null);
                if (c != null && c.moveToFirst()) {
                    bookName = appHelper.decode(c.getString(0), ForwardAshdod.decodeKey);
                    prefs.edit().putString("emarveloRevelat_"
                            + bookNumber, bookName).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return bookName;
    }

    /**
     * Returns rows whose bis flag is 1, positioned on the first row. texto comes back as stored,
     * not decoded, and the caller must close the cursor.
     */
    public Cursor getBookmarkedVerses() {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor cursor = database.query("versiculos", columns, "bis = 1", null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Upsert keyed on (book_number, chapter, verse). getNoteId returns 0 when no note exists,
     * which selects the insert; otherwise that row is updated in place. Either way, date is set to
     * the current time formatted as "yyyy-MM-dd HH:mm:ss".
     */
    public void saveNote(int bookNumber, int chapter, int verse, String noteText) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = new Date();
        int noteId = getNoteId(bookNumber, chapter, verse);
        ContentValues contentValues = new ContentValues();
        contentValues.put("book_number", bookNumber);
        contentValues.put("chapter", chapter);
        contentValues.put("verse", verse);
        contentValues.put("text", noteText);
        contentValues.put("date", sdf.format(d));
        if (noteId == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, contentValues);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", contentValues, "_id = " + noteId, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Grouping by capitulo gives one row per distinct chapter of the book, which is identified by
     * libros._id in versiculos.libro.
     */
    public Cursor getChapters(int book) {
        String[] columns = new String[]{"_id", "capitulo"};
        Cursor cursor = database
                .query("versiculos", columns, "libro"
                        + " = " + book, null, "capitulo", null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * The book's number in the module numbering (libros.book_number), as stored with the daily verse.
     */
    public String getVersion(int book) {
        // Returns "0" when the book is not found. For example, a book whose book_number is 10
        // yields "10".
        return String.valueOf(getBookNumber(book));
    }

    /**
     * Maps libros._id to libros.book_number, caching the result under a per-_id key. A stored 0
     * reads as "not cached", so a miss, or a book_number of 0, triggers the query again on every
     * call and returns 0.
     */
    public int getBookNumber(int book) {
        int bookNumber;
        bookNumber = prefs.getInt("ogoezmMeasu_" + book, 0);
        if (bookNumber == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor c = database.rawQuery(
                        "SELECT book_number FROM libros" +
                                " WHERE _id = " + book, null);
                if (c != null && c.moveToFirst()) {
                    bookNumber = c.getInt(0);
                    prefs.edit().putInt("ogoezmMeasu_" + book, bookNumber).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return bookNumber;
    }

    /**
     * The inverse of getBookNumber: book_number to _id, with its own cache prefix and the same
     * rule that 0 means not cached and not found.
     */
    public int getBookId(int bookNumber) {
        int book = prefs.getInt("oloavesFirst_" + bookNumber, 0);
        if (book == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor c = database.rawQuery(
                        "SELECT _id FROM libros" +
                                " WHERE book_number = " + bookNumber, null);
                if (c != null && c.moveToFirst()) {
                    book = c.getInt(0);
                    prefs.edit().putInt("oloavesFirst_" + bookNumber, book).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return book;
    }

    public Cursor getVerse(int bookNumber, int chapNum, int verNum) {
        // versiculos.libro holds libros._id, so the module book number is translated first. For
        // example, if book_number 10 maps to _id 1, the query filters on libro = 1.
        int book = getBookId(bookNumber);
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        // texto is returned undecoded, and the cursor is left on its first row for the caller to
        // read and close.
        Cursor cursor = database.query(
                "versiculos", columns, "libro = " + book +
                        " AND " + "capitulo" + " = " + chapNum +
                        " AND " + "numero" + " = " + verNum,
                null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Any non-zero mark counts, so verses carrying any mark value are returned, not just those
     * marked 1.
     */
    public Cursor getMarkedVerses() {
        String[] columns = new String[]{"_id",
                "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor cursor = database.query(
                "versiculos",
                columns, "mark != 0", null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The fast path needs a valid file and the upgraded flag read at construction. Otherwise
     * SetupTask copies the file or adds the bless table off the main thread and sets the same two
     * readiness flags when it finishes. isDatabaseValid itself still runs on the calling thread.
     */
    public void prepareDatabase() {
        if (isDatabaseValid() && upgraded) {
            prefs.edit().putBoolean("pdeborPyqrs", true).apply();
            ForwardAshdod.databaseReady = true;
        } else {
            SetupTask copyTask = new SetupTask(this);
            copyTask.execute();
        }
    }

    /**
     * Copies the chapter into an in-memory MatrixCursor with texto already decoded, so callers get
     * plain text and the underlying query cursor can be closed here. A chapter with no verses
     * yields an empty cursor.
     */
    public Cursor getChapterVerses(int book, int chapter) {
        // Reloads the preferences handle before use.
        prefs = appHelper.getPreferences(context);
        // Same column order as the query below, so the rows line up when copied.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor cursor = database.query(
                "versiculos",
                columns, "libro" + " = " + book +
                        " AND " + "capitulo" + " = " + chapter, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String verse = appHelper.decode(cursor.getString(cursor.getColumnIndexOrThrow("texto")), ForwardAshdod.decodeKey);
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int versNum = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                int chapNum = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                int bookNum = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                int bibMark = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
                matrixCursor.addRow(new Object[]{_id, versNum,
                        chapNum, bookNum, verse, bibMark, mark});
                cursor.moveToNext();
            }
            cursor.close();
        }
        return matrixCursor;
    }

    /**
     * The table is created if missing, so the query below does not fail on a database file without
     * cabezales. Returns the decoded subheading, or null when none matches.
     */
    public String getSubheading(int bookNumber, int chapNum, int verNum) {
        String subheading_table = "CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);";
        database.execSQL(subheading_table);
        String output = null;
        Cursor c;
        c = database.rawQuery(
                "SELECT subheading FROM cabezales" +
                        " WHERE book_number = " + bookNumber + " AND chapter" +
                        " = " + chapNum + " AND verse = " + verNum, null);
        if (c != null && c.moveToFirst()) {
            output = appHelper.decode(c.getString(0), ForwardAshdod.decodeKey);
        }
        if (c != null) {
            c.close();
        }
        return output;
    }

    /**
     * Closes the connection that openDatabase opened as well as anything the helper opened;
     * openCount is left unchanged.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * BETWEEN is inclusive: start 1 and end 39 return _id 1 through 39. nombre is returned
     * undecoded. The result is null when the connection could not be opened.
     */
    public Cursor getBookNames(int start, int end) {
        Cursor cursor = null;
        String[] columns = new String[]{"_id", "nombre"};
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        if (database != null && database.isOpen()) {
            cursor = database.query(
                    "libros", columns, "_id" +
                            " BETWEEN " + start + " AND " + end, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    /**
     * Only the call that moves the count from 0 to 1 opens the file; later calls just increment.
     * WAL journaling lets reads proceed while a write is in progress. On SQLiteException the
     * failure is logged, the count stays incremented and the field keeps its previous value.
     */
    public void openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            // Opening new database
            try {
                database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.trackEvent(context,
                        "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    /**
     * False both when no connection was ever opened and when the last one has been closed.
     */
    public boolean isDatabaseOpen() {
        boolean isopen = true;
        if (database != null) {
            isopen = database.isOpen();
        } else
            isopen = false;
        return isopen;
    }

    /**
     * Toggle. When isMarked is false, the given mark is written and true is returned; otherwise
     * mark is reset to "0" and false is returned. Because isMarked tests for "1" only, a stored
     * mark of 3 reads as unmarked, so setMark(id, 2) writes 2 and returns true.
     */
    public boolean setMark(String verseId, int mark) {
        boolean hasMark = false;
        ContentValues values = new ContentValues();
        if (!isMarked(verseId)) {
            hasMark = true;
            values.put("mark", mark);
        } else {
            hasMark = false;
            values.put("mark", "0");
        }
        try {
            database.beginTransaction();
            database.update(
                    "versiculos", values, "_id = ?", new String[]{verseId});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return hasMark;
    }

    /**
     * Returns [numero, libro, capitulo, book name, decoded text] for one verse from bless and
     * bumps its sent count, so verses take turns. The list is empty when database is null or bless
     * is missing; in the missing case the table is built for later calls.
     */
    public ArrayList<String> getBlessing() {
        String[] columns;
        Cursor verseInfo = null;
        ArrayList<String> versePack = new ArrayList<String>();
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (database != null) {
            if (upgraded && tableExists(database, "bless")) {
                try {
                    // The lowest sent count wins, and RANDOM() breaks ties: with sent values 0, 0
                    // and 1, one of the two 0 rows is picked.
                    Cursor cursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Positions follow the CREATE TABLE order (id, book, chapter, verse,
                        // sent). book is the module number, and getVerse converts it to
                        // libros._id.
                        verseInfo = getVerse(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
                        if (verseInfo != null && verseInfo.moveToFirst()) {
                            versePack.add(verseInfo.getString(verseInfo.getColumnIndexOrThrow("numero")));
                            versePack.add(verseInfo.getString(verseInfo.getColumnIndexOrThrow("libro")));
                            versePack.add(verseInfo.getString(verseInfo.getColumnIndexOrThrow("capitulo")));
                            // libro holds libros._id, which is the key getBookName expects.
                            versePack.add(getBookName(Integer.parseInt(verseInfo.getString(verseInfo.getColumnIndexOrThrow("libro")))));
                            versePack.add(appHelper.decode(verseInfo.getString(
                                    verseInfo.getColumnIndexOrThrow("texto")), ForwardAshdod.decodeKey));
                            ContentValues values = new ContentValues();
                            // Writes sent + 1 for the chosen row, so a row sent 0 times moves
                            // behind the others still at 0.
                            values.put("sent", cursor.getInt(4) + 1);
                            columns = new String[]{String.valueOf(cursor.getInt(0))};
                            try {
                                database.beginTransaction();
                                database.update("bless", values, "id=?", columns);
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }
                    if (verseInfo != null) {
                        verseInfo.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Retries when no verse was found. ForwardAshdod.blessingRetries is a static
                // counter that this method increments but never resets, so at most 9 retries
                // happen in total across calls.
                if (versePack.isEmpty()) {
                    ForwardAshdod.blessingRetries++;
                    if (ForwardAshdod.blessingRetries < 10) {
                        versePack = getBlessing();
                    }
                }
            } else if (!tableExists(database, "bless")) {
                addBlessTable();
            }
        }
        return versePack;
    }

    /**
     * Unlike the other verse queries, this one omits the mark column. The cursor starts on its
     * first row, and texto is not decoded.
     */
    public Cursor getVerseById(int id) {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis"};
        Cursor cursor = database.query(
                "versiculos", columns, "_id = " + id, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * True only when the stored mark reads exactly "1". An unknown id gives false.
     */
    public boolean isMarked(String verseId) {
        boolean mark = false;
        String[] columns = new String[]{"mark"};
        String[] args = new String[]{verseId};
        Cursor cursor = database.query(
                "versiculos", columns, "_id "
                        + "= ?", args, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String value = cursor.getString(0);
            mark = value.equals("1");
        }
        if (cursor != null) {
            cursor.close();
        }
        return mark;
    }

    /**
     * The phrase is matched as literal text, ignoring case. Only
     * verses that change are kept, and $0 wraps the exact matched text.
     */
    public Cursor searchVerses(int book, int chapter, String phrase) {
        // Masking with 0xffffff drops the alpha byte, so a colour of 0xFFFF0000 becomes "ff0000"
        // for the HTML colour attributes.
        String fore = Integer.toHexString(ContextCompat.getColor(context, R.color.searchHighlightText) & 0xffffff);
        String back = Integer.toHexString(ContextCompat.getColor(context, R.color.searchHighlightBackground) & 0xffffff);
        int hits = 0;
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        // Matching runs on the decoded text from getChapterVerses, not on the stored column.
        Cursor cursor = getChapterVerses(book, chapter);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String verse = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                // Wraps every occurrence. For example, phrase "lord" in "The LORD is" gives "The
                // <span…><font…>LORD</font></span> is", with the original case kept.
                String newtext = verse.replaceAll("(?i)" + Pattern.quote(phrase),
                        "<span style='background-color: #" + back + "'><font color='#" + fore + "'>$0</font></span>");
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int versNum = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                int chapNum = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                int bookNum = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                int bibMark = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
                // An unchanged string means the phrase did not occur, so that verse is left out.
                if (!newtext.equals(verse)) {
                    matrixCursor.addRow(new Object[]{_id, versNum,
                            chapNum, bookNum, newtext, bibMark, mark});
                    hits++;
                }
                cursor.moveToNext();
            }
            // With no hits the returned cursor is already closed, so callers must check isClosed
            // before reading it.
            if (hits == 0) {
                matrixCursor.close();
            }
        }
        return matrixCursor;
    }

    /**
     * Gives 0 when no connection has been opened. The caller must have the connection open for a
     * real count.
     */
    public int countBooks() {
        int booksTotal = 0;
        if (database != null) {
            Cursor cursor = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (cursor != null && cursor.moveToFirst()) {
                booksTotal = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return booksTotal;
    }

    /**
     * Flips bis between "1" and "0" and returns the new state: true means the verse is now
     * bookmarked.
     */
    public boolean toggleBookmark(String verseId) {
        boolean isBookmarked = false;
        ContentValues values = new ContentValues();
        if (!isBookmarked(verseId)) {
            isBookmarked = true;
            values.put("bis", "1");
        } else {
            values.put("bis", "0");
        }
        try {
            database.beginTransaction();
            database.update(
                    "versiculos", values, "_id = ?", new String[]{verseId});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return isBookmarked;
    }

    /**
     * True only when bis reads exactly "1"; an unknown id gives false.
     */
    public boolean isBookmarked(String verseId) {
        boolean bookmarked = false;
        String[] columns = new String[]{"bis"};
        String[] args = new String[]{verseId};
        Cursor cursor = database.query(
                "versiculos",
                columns, "_id = ?", args, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String value = cursor.getString(0);
            bookmarked = value.equals("1");
        }
        if (cursor != null) {
            cursor.close();
        }
        return bookmarked;
    }

    /**
     * Keyed by libros._id. Its cache prefix differs from getBookNameByNumber's, because the two
     * numberings can map the same number to different books.
     */
    public String getBookName(int book) {
        String bookName = prefs.getString("wcharitHerdsme_" + book, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor c = database.rawQuery(
                        "SELECT nombre FROM libros" +
                                " WHERE _id = " + book, null);
                if (c != null && c.moveToFirst()) {
                    bookName = appHelper.decode(c.getString(0), ForwardAshdod.decodeKey);
                    prefs.edit().putString("wcharitHerdsme_" + book, bookName).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return bookName;
    }

    /**
     * Builds one row per note, ordered by note _id, joining in the verse through getVerse. _id and
     * the verse columns come from versiculos; notas holds the note text and date holds
     * appHelper.formatDate output in parentheses. Each note must point at an existing verse,
     * because the verse cursor is read without checking that it has a row.
     */
    public Cursor getNotes() {
        Cursor notes = null;
        String[] tags = new String[]{"_id",
                "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"};
        String notesVerse;
        MatrixCursor matrixCursor = new MatrixCursor(tags);
        String[] columns = new String[]{"_id", "book_number", "chapter", "verse", "text", "date"};
        Cursor cursor = database.query(
                "notas", columns, null, null, null, null, "_id");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                notes = getVerse(cursor.getInt(cursor.getColumnIndexOrThrow("book_number")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("chapter")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("verse")));
                int _id = notes.getInt(notes.getColumnIndexOrThrow("_id"));
                int verse = notes.getInt(notes.getColumnIndexOrThrow("numero"));
                int chapNum = notes.getInt(notes.getColumnIndexOrThrow("capitulo"));
                int bookNum = notes.getInt(notes.getColumnIndexOrThrow("libro"));
                String vText = notes.getString(notes.getColumnIndexOrThrow("texto"));
                int bibMark = notes.getInt(notes.getColumnIndexOrThrow("bis"));
                int mark = notes.getInt(notes.getColumnIndexOrThrow("mark"));
                // Each per-note verse cursor is closed inside the loop, so only the notes cursor
                // stays open.
                notes.close();
                notesVerse = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                date = "(" + appHelper.formatDate(date) + ")";
                matrixCursor.addRow(new Object[]{_id, verse, chapNum,
                        bookNum, vText, bibMark, mark, notesVerse, date});
                cursor.moveToNext();
            }
            cursor.close();
        }
        return matrixCursor;
    }

    /**
     * Counts distinct capitulo values for libros._id, caching the count under a per-book key. A
     * stored 0 means not cached, so a book with no verses is counted again on every call.
     */
    public int getChapterCount(int book) {
        int chapterCount = prefs.getInt("winghCorinth_" + book, 0);
        if (chapterCount == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor c = database.rawQuery(
                        "SELECT count(DISTINCT " +
                                "capitulo" + ") FROM " +
                                "versiculos" +
                                " WHERE libro = " + book, null);
                if (c != null && c.moveToFirst()) {
                    chapterCount = c.getInt(0);
                    prefs.edit().putInt("winghCorinth_" + book, chapterCount).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return chapterCount;
    }

    /**
     * Returns the _id of the first matching note, or 0 when none exists; saveNote relies on that
     * 0.
     */
    public int getNoteId(int bookNumber, int chapter, int verse) {
        int noteId = 0;
        Cursor cursor = database.rawQuery("SELECT _id FROM notas" +
                " WHERE book_number = " + bookNumber + " AND chapter" +
                " = " + chapter + " AND verse = " + verse, null);
        if (cursor != null && cursor.moveToFirst()) {
            noteId = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return noteId;
    }

    /**
     * Checks sqlite_master against the connection passed in rather than the field. True when any
     * schema entry has that table name.
     */
    public boolean tableExists(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Closes the connection only when the last outstanding openDatabase is released. Earlier calls
     * just decrement the count.
     */
    public void release() {
        if (openCount.decrementAndGet() == 0) {
            // Closing database
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Returns text, date and _id joined by "|", or null when there is no note. For example, note 7
     * with text "Read again" gives "Read again|" + date + "|7".
     */
    public String getNote(int bookNumber, int chapter, int verse) {
        String note = null;
        Cursor cursor = database.rawQuery("SELECT _id,text,date FROM notas" +
                " WHERE book_number = " + bookNumber + " AND chapter" +
                " = " + chapter + " AND verse = " + verse, null);
        if (cursor != null && cursor.moveToFirst()) {
            note = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return note;
    }

    /**
     * Deletes by the note's own _id inside a transaction. An id with no row deletes nothing.
     */
    public void deleteNote(int noteId) {

        try {
            database.beginTransaction();
            database.delete(
                    "notas", "_id = " + noteId, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs first-run setup off the main thread and reaches the outer instance's fields directly.
     */
    private class SetupTask extends AsyncTask<Void, Void, Void> {

        private SetupTask(BibleDatabase primary) {
            WeakReference<BibleDatabase> weakRef = new WeakReference<>(primary);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A fresh copy from assets gets isUpgraded set to true directly, so addBlessTable does
            // not run on it. A valid existing file gets only the bless table step.
            if (!isDatabaseValid()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                addBlessTable();
            }
            return null;
        }

        /**
         * Runs on the main thread after setup. Once "bookTotal" has been cached as non-zero, later
         * runs skip the count.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            prefs.edit().putBoolean("pdeborPyqrs", true).apply();
            ForwardAshdod.databaseReady = true;
            if (prefs.getInt("bookTotal", 0) == 0) {
                // countBooks uses the field without opening it, so it is wrapped in a counted open
                // and release.
                openDatabase();
                prefs.edit().putInt("bookTotal", countBooks()).apply();
                release();
            }
        }
    }
}
