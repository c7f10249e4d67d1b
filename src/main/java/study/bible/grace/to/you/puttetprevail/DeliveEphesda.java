/*
 * A screen that lists the verse rows returned by BibleContentProvider's favoritesUri through a
 * CursorLoader with id 112, and offers actions on each verse. For every row, the custom getView
 * decodes and renders the text, colours marked rows, and can add a comment and a note looked up in
 * bibleDatabase. A row's context menu and the colour bottom sheet act on one verse: bookmark, mark
 * colour, note, copy and share. Most of these actions end by restarting loader 112 so the list is
 * queried again. showMarkSheet saves the chosen verse in SharedPreferences before the sheet opens,
 * and lattendaXph reads it back when a sheet button is tapped, so those keys must stay in step.
 */
package study.bible.grace.to.you.puttetprevail;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapter.VerseCursorAdapter;

import notes.NoteStore;

import study.bible.grace.to.you.BaseActivity;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.HighlightedActivity;
import study.bible.grace.to.you.activities.SubscriptionActivity;
import study.bible.grace.to.you.tools.BibleContentProvider;
import study.bible.grace.to.you.tools.SettingsActivity;
import study.bible.grace.to.you.verse.VerseThought;

/**
 * Also acts as the LoaderManager callback for loader 112: onCreateLoader builds the query,
 * onLoadFinished hands the cursor to the adapter, and onLoaderReset detaches it.
 */
public class DeliveEphesda extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Background colour of unmarked rows. getView paints unmarked rows with it, and
     * onCreateContextMenu compares a row's background against it to tell marked rows from unmarked
     * ones.
     */
    private int defaultColor;
    private ListView listView;
    private int fontSize;
    /**
     * Passed to the adapter together with toViewIds as parallel arrays, so each column name sits
     * at the same index as the view id it fills.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViewIds = {R.id.xbusinesGreat, R.id.owherewiStoic, R.id.rmarveFoursqu};
    /**
     * The open colour bottom sheet, or null. onPause, onDestroy and lattendaXph each dismiss,
     * cancel and null it, so a new sheet is always built from scratch in showMarkSheet.
     */
    private BottomSheetDialog sheetDialog;
    /**
     * List position to scroll to after start-up, taken from the "Ver" extra. It stays 0 when the
     * extra is missing, and 0 means no scroll.
     */
    private int initialPosition;
    /**
     * Full-screen overlay with a spinner that covers the content until onLoadFinished hides it.
     */
    private RelativeLayout loadingView;
    private VerseCursorAdapter adapter;
    private ViewGroup rootView;
    /**
     * Always this activity, set in onCreate. It is used as the LoaderManager owner and for the
     * isFinishing check before showing the sheet.
     */
    private AppCompatActivity context;
    private TextView titleView;
    /**
     * The adapter's cursor, last read in getView or onContextItemSelected and closed in onDestroy.
     */
    private Cursor cursor;
    /**
     * Set once the note editor has been opened from this screen. onDestroy closes NoteStore only
     * when it is true.
     */
    private boolean notesChanged;

    /**
     * Holder of the row most recently bound in getView. It is cleared in onDestroy.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;

    @Override
    public void onPause() {
        // Drops the sheet whenever the activity leaves the foreground. A sheet therefore never
        // survives a pause, and lattendaXph falls back to the saved preferences rather than to a
        // dialog reference.
        super.onPause();
        if (sheetDialog != null) {
            sheetDialog.dismiss();
            sheetDialog.cancel();
            sheetDialog = null;
        }
    }

    /**
     * Saves the verse being marked to SharedPreferences and opens the colour bottom sheet on the
     * UI thread. position is the ListView position, header row included, and lattendaXph later
     * uses it to find the row view to animate. Each key written here is read back by lattendaXph
     * under the same name, so renaming a key on only one side breaks the hand-off.
     */
    public void showMarkSheet(final String idVerse, final int position, final int colorV, final String verseVNumbre, final String vText, final String nombreLibro, final int cap, final int idLib) {

        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", idVerse);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", colorV);

                editor.putInt("ver_capitulo", cap);
                editor.putInt("ver_id_libro", idLib);

                editor.putString("owherewiStoicber", verseVNumbre);
                editor.putString("ver_text", vText);
                editor.putString("ver_nombre_libro", nombreLibro);

                // apply writes to disk in the background but updates the in-memory values at once,
                // so lattendaXph sees them even if a button is tapped right away.
                editor.apply();

                // Use custom layout for Lollipop and up
                int layoutResId =
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                ? R.layout.myjfa_declare
                                : R.layout.devil_famili;

                // Inflated with no parent because setContentView on the dialog supplies the
                // container.
                View view = getLayoutInflater().inflate(layoutResId, null);

                sheetDialog = new BottomSheetDialog(DeliveEphesda.this);
                sheetDialog.setContentView(view);

                // The dialog is always created and stored, but it is shown only while the activity
                // is still alive. This keeps a window from being attached to an activity that is
                // finishing.
                if (context != null && !context.isFinishing()) {
                    sheetDialog.show();
                }
            }
        });
    }

    /**
     * Builds the per-row menu. Visibility and titles come from resource flags, from the texts the
     * row currently shows, and from the bookmark and mark state of the verse.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hunger_northw, menu);

        MenuItem item_fav = menu.findItem(R.id.fav);
        MenuItem item_color = menu.findItem(R.id.mark);
        MenuItem item_whatsapp = menu.findItem(R.id.whats);
        MenuItem item_nota = menu.findItem(R.id.note);
        MenuItem item_cometario = menu.findItem(R.id.copycom);
        MenuItem item_escuchar = menu.findItem(R.id.listen);
        // The menu is registered on listView, so menuInfo is an AdapterContextMenuInfo. The target
        // row is expected to be a LinearLayout whose tag is the VerseViewHolder set by the
        // adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout parent = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) parent.getTag();
        TextView commentView = viewHolder.comment;
        TextView nota = viewHolder.note;

        // info.id is the adapter's row id for the touched item. It serves as the verse id for the
        // bookmark lookup, as it does in onContextItemSelected.
        String v_id = String.valueOf(info.id);
        String commentText = String.valueOf(commentView.getText());
        String noteText = String.valueOf(nota.getText());


        // Change Strings
        item_escuchar.setVisible(false);
        // A value of "0" in this resource turns the comment feature off. getView loads comments
        // only when the same resource is "1".
        if (getResources().getString(R.string.jdominiDeceiv).equals("0")) {
            item_cometario.setVisible(false);
        }
        // A row with no visible comment, or one whose comment text equals the esightSpeakin
        // string, gets no copy-comment entry either.
        if (commentText.equals("") || commentText.contentEquals(appContext.getResources().getText(R.string.esightSpeakin))) {
            item_cometario.setVisible(false);
        }
        // Notes follow the same on/off resource pattern as comments, using wfrogsYeahm.
        if (getResources().getString(R.string.wfrogsYeahm).equals("0")) {
            item_nota.setVisible(false);
        } else {
            // A note that is empty or equals the grendeExhorte text counts as no note, so the item
            // keeps its default title and no copy entry is added.
            if (noteText.equals("") || noteText.contentEquals(appContext.getResources().getText(R.string.grendeExhorte))) {
                // no hay notas
            } else {
                // notes: rename the note item and offer copying the note
                item_nota.setTitle(getResources().getText(R.string.wshoveTroops));
                // Menu id 7777 is the copy-note action that onContextItemSelected handles; 9 sets
                // its order within the menu.
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.deidawHelpers));
            }
        }
        // The WhatsApp entry appears only when appHelper reports WhatsApp as installed.
        item_whatsapp.setVisible(appHelper.isWhatsappInstalled(appContext));
        // An already bookmarked verse gets the alternative title for the bookmark item.
        if (bibleDatabase.isBookmarked(v_id)) {
            item_fav.setTitle(getResources().getText(R.string.rkuoeySituat));

        }
        // getView sets every row background with setBackgroundColor, so the background is a
        // ColorDrawable. A colour equal to defaultColor means the verse is unmarked, and the mark
        // item gets one of its two titles accordingly.
        ColorDrawable viewColor = (ColorDrawable) parent.getBackground();
        if (viewColor.getColor() == defaultColor) {
            item_color.setTitle(getResources().getText(R.string.sqmdgkDeeds));
        } else {
            item_color.setTitle(getResources().getText(R.string.ibelongeInquisi));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in this method. The decode key must be set before the loader can deliver
        // rows, the header must be added before setAdapter, and the adapter is created with no
        // cursor until onLoadFinished swaps one in.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entered_streng);
        ForwardAshdod.visitCount = 0;
        context = this;
        appHelper.applyWindowStyle(appContext, getWindow());

        // The action bar shows an up arrow and a custom title view instead of the default title.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.forev_heathe, null);

            titleView = customView.findViewById(R.id.nmyselfAbomina);
            ab.setCustomView(customView);
            ab.setDisplayShowCustomEnabled(true);
        }
        // analytics may be null, and every tracking call in this class is guarded the same way.
        if (analytics != null) {
            analytics.trackScreen(this, "Favorites");
        }
        // Cargar configuraciones
        titleView.setText(getResources().getString(R.string.eperishInterpr));
        // The default font size comes from a string resource parsed as an int, so that resource
        // must hold plain integer text. onResume turns the value into a scale factor.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.wavengeRemov)));
        // getView decodes every verse with ForwardAshdod.decodeKey, so the key is loaded before
        // the loader starts. "DEFAULT" is used when nothing is saved.
        ForwardAshdod.decodeKey = prefs.getString("etelmelaDiscr", "DEFAULT");

        // Start loading the list
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        // Read from the same colour resource as the loading overlay's background.
        defaultColor = getResources().getColor(R.color.xwsmMiriam);

        rootView = findViewById(android.R.id.content);
        Bundle  b = getIntent().getExtras();
        if (b != null) {
            // Bundle.getInt returns 0 when "Ver" is absent, which the check below treats as no
            // scroll.
            initialPosition = b.getInt("Ver");
        }

        listView = findViewById(R.id.pbeareMidst);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // Highlight selected



        // Crear y centrar progressbar
        loadingView = new RelativeLayout(this);
        loadingView.setBackgroundColor(getResources().getColor(R.color.xwsmMiriam));
        // Use Indeterminate progressbar
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The spinner is also set as the list's empty view.
        listView.setEmptyView(progressBar);
        // Center the progress bar in the container
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE );
        loadingView.addView(progressBar,params);

        // Add loadingView to the root layout
        rootView.addView(loadingView);

        // Add header
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.eperishInterpr));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.siniquMoon));
        header.setPadding(appHelper.dpToPx(appContext, 15.0F), appHelper.dpToPx(appContext, 15.0F), 0, appHelper.dpToPx(appContext, 15.0F));
        header.setGravity(Gravity.START);

        // Asegurarse de los LayoutParams correctos
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        header.setLayoutParams(layoutParams);

        // The header is added before setAdapter. Passing false makes it non-selectable, and this
        // header is the reason onContextItemSelected subtracts 1 from the position.
        listView.addHeaderView(header, null, false);
        // end header
        //--------------------------------------
        adapter = new VerseCursorAdapter(
                context,
                R.layout.kindly_bread,
                null,
                fromColumns,
                toViewIds,
                0,0
        ) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                cursor = getCursor();
                View view = super.getView(position, convertView, parent);
                // The adapter stores a VerseViewHolder as the row tag, which the context menu code
                // also relies on.
                currentHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                TextView vers = currentHolder.verseText;
                TextView verNum = currentHolder.verseNumber;

                TextView chap = currentHolder.chapter;
                TextView bookTitle = currentHolder.bookName;
                TextView commentView = currentHolder.comment;
                TextView nota = currentHolder.note;
                ImageView overflowButton = currentHolder.overflowButton;
                ImageView facebookButton = currentHolder.facebookButton;

                // These reads rely on super.getView having just bound the raw column values. The
                // chapter text is read before it gets its ":" suffix, so parseInt below sees a
                // plain number.
                String chapterText = chap.getText().toString();
                String verseNumberText = verNum.getText().toString();
                // Verse text is stored encoded and is decoded with the key loaded in onCreate. The
                // result may contain HTML, which is rendered with Html.fromHtml below.
                String verseText = appHelper.decode(vers.getText().toString(), ForwardAshdod.decodeKey);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // Variables used for click event listeners
                final int chapterNumber = Integer.parseInt(chapterText);
                final int verseNumber = Integer.parseInt(verseNumberText);
                // The libro column gives the book number used for the title, the chapter count and
                // openChapter. The bookid derived from it through getBookNumber is what the
                // comment and note lookups use.
                final int bookNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookid = bibleDatabase.getBookNumber(bookNumber);
                final String title = bibleDatabase.getBookName(bookNumber);
                vers.setText(Html.fromHtml(verseText));
                bookTitle.setText(title);
                // Shows the chapter as "N:". For example, chapter 3 displays as "3:", and
                // onContextItemSelected strips the colon again before using the number.
                chap.setText(String.format("%s:",chapterText));

                // Highlight marked verses
                int numMark = Integer.parseInt(mark);
                if (!mark.equals("0")) {
                    view.setBackgroundColor(appHelper.resolveColor(appContext, appHelper.getColorName(numMark)));
                    // With modType 2 (the default is 1), marked rows also get alternate tints for
                    // the icons and the reference texts.
                    if (prefs.getInt("modType", 1) == 2) {
                        facebookButton.setColorFilter(appContext.getResources().getColor(R.color.pqwkayCarmel));
                        overflowButton.setColorFilter(appContext.getResources().getColor(R.color.ijehoiaJkbu));
                        chap.setTextColor(appContext.getResources().getColor(R.color.ijehoiaJkbu));
                        verNum.setTextColor(appContext.getResources().getColor(R.color.ijehoiaJkbu));
                        bookTitle.setTextColor(appContext.getResources().getColor(R.color.ijehoiaJkbu));
                    }

                } else {
                    // Rows are recycled, so the unmarked branch resets the background and every
                    // tint. Otherwise a reused view would keep the colours of a previously marked
                    // verse.
                    view.setBackgroundColor(defaultColor);
                    facebookButton.setColorFilter(appContext.getResources().getColor(R.color.acainPsqug));
                    overflowButton.setColorFilter(appContext.getResources().getColor(R.color.siniquMoon));
                    chap.setTextColor(appContext.getResources().getColor(R.color.pqwkayCarmel));
                    verNum.setTextColor(appContext.getResources().getColor(R.color.pqwkayCarmel));
                    bookTitle.setTextColor(appContext.getResources().getColor(R.color.pqwkayCarmel));
                }

                // Comments load only when this resource equals "1". The view is hidden and cleared
                // otherwise, and also when the database returns null.
                String keyModulo = getResources().getString(R.string.jdominiDeceiv);
                //Cargar comentarios
                if (keyModulo.equals("1")) {
                    String com =  bibleDatabase.getComment(bookid, chapterNumber, verseNumber);

                    if (com != null) {
                        commentView.setVisibility(View.VISIBLE);
                        Spanned html = Html.fromHtml(com);
                        commentView.setText(html);
                    } else {
                        commentView.setVisibility(View.GONE);
                        commentView.setText(""); // Clear previous text
                    }
                } else {

                    commentView.setVisibility(View.GONE);
                    commentView.setText(""); // Clear previous text
                }

                //Cargar notas
                keyModulo = getResources().getString(R.string.wfrogsYeahm);
                if (keyModulo.equals("1")) {
                    String not = bibleDatabase.getNote(bookid, chapterNumber, verseNumber);
                    if (not != null) {
                        nota.setVisibility(View.VISIBLE);
                        // Only the text before the first "|" is shown. For example, a stored note
                        // "Pray daily|extra" displays as "Pray daily".
                        String[] array = not.split("\\|");
                        String txt = array[0];
                        nota.setText(txt);
                    } else {
                        nota.setVisibility(View.GONE);
                        nota.setText(""); // Clear previous text
                    }
                } else {
                    nota.setVisibility(View.GONE);
                    nota.setText(""); // Clear previous text
                }

                // Abrir capítulo
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) { appHelper.openChapter(appContext, title, chapterNumber, bookNumber, verseNumber, bibleDatabase.getChapterCount(bookNumber), 0);
                    }
                });

                overflowButton.setOnClickListener(new View.OnClickListener() {
                    // The overflow icon opens the same context menu that onCreateContextMenu
                    // builds for a long press.
                    public void onClick(View view) { openContextMenu(view);

                    }
                });

                facebookButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Add book name to text that goes into fb
                        String fb_text = appHelper.buildShareText(appContext,"FB",title, chapterText,verseNumberText,verseText);

                        if (analytics != null) { analytics.trackEvent(appContext, "Verse", "Menu", "Facebook"); }

                        // The link points to this app's store page, with the package name used
                        // both as the id and as the referrer term. The context menu's Facebook
                        // action builds the same link.
                        ShareLinkContent.Builder contentBuilder = new
                                ShareLinkContent.Builder()
                                .setQuote(fb_text) // text
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                        + getPackageName())); // url

                        ShareLinkContent content = contentBuilder.build();

                        ShareDialog share = new ShareDialog(DeliveEphesda.this);
                        share.show(content);
                    }
                });

                return view;
            }
        };
        // Set only after the header is in place, so the header is part of the list from the start.
        listView.setAdapter(adapter);
        // Register the ListView for Context menu
        registerForContextMenu(listView);

        // Set the listener on the listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Restarting loader 112 queries the list again.
                LoaderManager.getInstance(context).restartLoader(112, null, DeliveEphesda.this);
            }
        });

        if (initialPosition != 0) {
            // Posted so the selection is applied after the list has been attached and laid out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialPosition);
                }
            });
        }



    }

    @Override
    public void onDestroy() {
        // Teardown order: detach the cursor from the adapter, close the stored cursor, unhook the
        // adapter, then release the holder, NoteStore and the sheet.
        super.onDestroy();

        // Clear adapter first
        if (adapter != null) {
            adapter.swapCursor(null);
        }

        // Close cursor
        if (cursor != null) {
            cursor.close();
        }

        // Remove adapter reference from listview
        if (listView != null) {
            listView.setAdapter(null);
        }

        // Clear any held views
        if (currentHolder != null) {
            currentHolder = null;
        }

        // NoteStore is closed only if this screen opened the note editor.
        if (notesChanged) {
            NoteStore.instance.close();
        }

        // Clear dialog if showing
        if (sheetDialog != null) {
            sheetDialog.dismiss();
            sheetDialog.cancel();
            sheetDialog = null;
        }
    }


    /**
     * Handles the chosen context menu item for one verse. It first moves the adapter cursor to
     * that verse's row, then reads the verse details from the row's holder views.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position =  info.position;

        cursor = adapter.getCursor();
        // List positions include the header row. For example, the first verse has list position 1,
        // which maps to cursor row 0.
        cursor.moveToPosition(position-1); // Skip the header row
        // When the cursor is empty the method falls through to the superclass.
        if (cursor.getCount() != 0 && cursor != null) {
            LinearLayout oddView = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) oddView.getTag();
            TextView verseNumberView = viewHolder.verseNumber;
            TextView verseView = viewHolder.verseText;
            TextView commentView = viewHolder.comment;
            TextView nota = viewHolder.note;
            TextView chap = viewHolder.chapter;
            TextView book = viewHolder.bookName;

            // The adapter row id of the touched item, used as the verse id for bookmarks, marks
            // and notes.
            String verseID = String.valueOf(info.id);
            String verseNum = String.valueOf(verseNumberView.getText());
            // Removes the ":" that getView appended, so "3:" becomes "3".
            String chapterNum = String.valueOf(chap.getText()).replace(":","");
            // This is the displayed text, already decoded and rendered from HTML.
            String verseText = String.valueOf(verseView.getText());
            String bookTitle = String.valueOf(book.getText());
            String comentario = String.valueOf(commentView.getText());
            String noteText = String.valueOf(nota.getText());

            // Variables used for sharing and click event listeners
            Intent intent;
            // buildShareText formats the same reference three times, once for each channel tag:
            // "FB", "Other" and "WA".
            String facebook_text = appHelper.buildShareText(appContext,"FB",bookTitle,chapterNum,verseNum,verseText);
            String new_text = appHelper.buildShareText(appContext,"Other",bookTitle,chapterNum,verseNum,verseText);
            String w_text = appHelper.buildShareText(appContext,"WA",bookTitle,chapterNum,verseNum,verseText);

            int itemId = item.getItemId();
            if (itemId == R.id.fav) {

                // toggleBookmark's result picks which of the two snackbar messages is shown.
                if (bibleDatabase.toggleBookmark(verseID)) {
                    appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.camalekZobah)),"SHORT",  1);
                } else {
                    appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.rsaidNiwd)),"SHORT",  1);
                }
                // The list is requeried so it reflects the changed bookmark.
                LoaderManager.getInstance(context).restartLoader(112, null, DeliveEphesda.this);
                return true;
            } else if (itemId == R.id.share) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ypdhyHinges));
                intent.putExtra(Intent.EXTRA_TEXT, new_text);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.ebarrenWodpy)));
                return true;
            } else if (itemId == R.id.whats) {
                // Nothing happens if WhatsApp is not installed, and a failed launch is ignored.
                // The item is reported as handled either way.
                if (appHelper.isWhatsappInstalled(appContext)) {
                    try {
                        if (analytics != null) {
                            analytics.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_TEXT, w_text);
                        intent.setType("text/plain");
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        return true;
                    }
                }
                return true;
            } else if (itemId == R.id.face) {
                if (analytics != null) { analytics.trackEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent.Builder contentBuilder = new
                        ShareLinkContent.Builder()
                        .setQuote(facebook_text) // text
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                + getPackageName())); // url
                ShareLinkContent content = contentBuilder.build();
                ShareDialog share = new ShareDialog(DeliveEphesda.this);
                share.show(content);
                return true;

            } else if (itemId == R.id.note) {
                // The verse id must parse as an int to serve as the note id.
                int noteId = Integer.parseInt(verseID);

                NoteStore.instance.editNote(context,noteId, 1);
                //Refresh listview for notes mark
                notesChanged = true;
                return true;

            } else if (itemId == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // When no clipboard service is available, the copy is skipped but the item still
                // counts as handled.
                if (null == clipboard) {
                    return true;
                }

                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), new_text);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.esightSpeakin)),"SHORT",  0);
                return true;

            } else if (itemId == R.id.copycom) {
                // An empty comment copies nothing, yet the item still counts as handled.
                if (!comentario.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    if (null == clipboard) {
                        return true;
                    }

                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comentario);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.esightSpeakin)),"SHORT",  0);
                }
                return true;
            } else if (itemId == 7777) {
                // Copies the note text shown in the row (handles the 7777 item added in
                // onCreateContextMenu).
                ClipboardManager note = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (null == note) {
                    return true;
                }

                ClipData note_array = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                note.setPrimaryClip(note_array);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.esightSpeakin)),"SHORT",  0);
                return true;

            } else if (itemId == R.id.mark) {
                // The local cursor shadows the field, but both refer to the adapter's cursor,
                // which is already on this verse's row.
                Cursor cursor = adapter.getCursor();
                ColorDrawable viewColor = (ColorDrawable) oddView.getBackground();
                // get what was previously selected to pass it to animator
                int priorColor = viewColor.getColor();
                // Check if it already had a color
                int markColumn = cursor.getColumnIndexOrThrow("mark");
                String marked = cursor.getString(markColumn);
                // Get the book id
                int bookColumn = cursor.getColumnIndexOrThrow("libro");
                int bookId = Integer.parseInt(cursor.getString(bookColumn));

                // If unselected (0) launch color selecter.
                if (marked.equals("0")) {
                    showMarkSheet(verseID, position, priorColor, verseNum, verseText, bookTitle, Integer.parseInt(chapterNum), bookId);
                } else { // remove mark
                    // Mark 0 clears the colour. The row then fades from its current colour to
                    // defaultColor over 300 ms.
                    bibleDatabase.setMark(verseID, 0);
                    // Now animate and update colors
                    appHelper.animateBackground(appContext, oddView, priorColor, defaultColor, 300, 0);
                    appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.ggrcpjMakest)),"SHORT",  3);

                }
                // Refresh list-view
                LoaderManager.getInstance(context).restartLoader(112, null, DeliveEphesda.this);
                return true;
            } else if (itemId == R.id.share_as_img) {
                if (analytics != null) { analytics.trackEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                Cursor newcursor = adapter.getCursor();
                int bookColumn = newcursor.getColumnIndexOrThrow("libro");
                // Reads libro through the cursor field, which at this point is the same adapter
                // cursor as newcursor.
                int bookId = Integer.parseInt(cursor.getString(bookColumn));
                int verseNumb1 = Integer.parseInt(verseNum);
                int chapterNumber1 = Integer.parseInt(chapterNum);
                Intent share2 = new Intent(appContext, VerseThought.class);
                share2.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
                share2.putExtra("v_text", verseText);
                share2.putExtra("b_name", bookTitle);
                share2.putExtra("v_number", verseNumb1);
                share2.putExtra("c_number", chapterNumber1);
                share2.putExtra("b_id", bookId);
                share2.putExtra("imgBg", appHelper.getImageBackground(appContext));
                share2.putExtra("ref", "Verses");
                share2.putExtra("from", "verse");
                // Gives each launch a distinct action string, derived from the current time.
                share2.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(share2);
                return true;
            }
        }

        // Reached when the cursor is empty or the item id is not handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * Handles a tap on a bottom-sheet button, identified by view id. The verse it acts on comes
     * from the keys showMarkSheet saved, not from the dialog. The sheet is closed first, and every
     * branch ends in one shared reload of the list.
     */
    public void lattendaXph(View view) { // bottom sheet actions
        if (sheetDialog != null) {
            sheetDialog.dismiss();
            sheetDialog.cancel();
            sheetDialog = null;
        }

        // If nothing was saved, these defaults are used: verse id "1", position 0, the default
        // colour as the prior colour, and chapter and book 0.
        final String verseId = prefs.getString("ver_id_color", "1");
        String verseNum = prefs.getString("owherewiStoicber", "1");
        String vText = prefs.getString("ver_text", "");
        String nombreLibro = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int colorV = prefs.getInt("ver_prior_color", defaultColor);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int idLib = prefs.getInt("ver_id_libro", 0);


        // Finds the on-screen row for the saved list position so the colour change can be animated
        // on it.
        View theView = appHelper.getChildAt(position, listView);

        // Share text for the copy and share buttons, built from the saved reference.
        String new_text = appHelper.buildShareText(appContext,"Other",nombreLibro, String.valueOf(chapter), verseNum,vText);

        int viewId = view.getId();
        if (viewId == R.id.gray) {
            // When setMark reports success, the row fades from its prior color to the new one.
            // Otherwise it is animated back from the new color to colorV, so the row shows the
            // stored state. Every color branch below follows this pattern and must pass the same
            // name to getMarkColor and resolveColor.
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftGray"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftGray"), 300,0);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)),"SHORT",  3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftGray"), colorV, 300,0);
            }
        } else if (viewId == R.id.blue) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftBlue"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftBlue"), 300,0);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)),"SHORT",  3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftBlue"), colorV, 300,0);
            }
        } else if (viewId == R.id.pink) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftPink"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftPink"), 300,0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftPink"), colorV, 300,0);
            }

        } else if (viewId == R.id.skyblue) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftSkyblue"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftSkyblue"), 300,0);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)),"SHORT",  3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftSkyblue"), colorV, 300,0);
            }
        } else if (viewId == R.id.marineblue) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftMarineblue"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftMarineblue"), 300,0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftMarineblue"), colorV, 300,0);
            }
        } else if (viewId == R.id.yellow) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftYellow"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftYellow"), 300,0);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)),"SHORT",  3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftYellow"), colorV, 300,0);
            }
        } else if (viewId == R.id.orange) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftOrange"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftOrange"), 300,0);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)),"SHORT",  3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftOrange"), colorV, 300,0);
            }
        } else if (viewId == R.id.violet) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftViolet"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftViolet"), 300,0);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)),"SHORT",  3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftViolet"), colorV, 300,0);
            }
        } else if (viewId == R.id.green) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftGreen"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftGreen"), 300,0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftGreen"), colorV, 300,0);
            }
        } else if (viewId == R.id.brown) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftBrown"))) {
                appHelper.animateBackground(appContext, theView, colorV, appHelper.resolveColor(appContext, "SoftBrown"), 300,0);
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)),"SHORT",  3);
            } else {
                appHelper.animateBackground(appContext, theView, appHelper.resolveColor(appContext, "SoftBrown"), colorV, 300,0);
            }
        } else if (viewId == R.id.kstepsGznuh) { //fav
            // Bookmark button: same toggle and messages as the context menu's bookmark item.
            if (analytics != null){ analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            if (bibleDatabase.toggleBookmark(verseId)) {
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.camalekZobah)),"SHORT",  1);
            } else {
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.rsaidNiwd)),"SHORT", 1);
            }
        } else if (viewId == R.id.abriberJocrw) { //note
            if (analytics != null){ analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }

            // Note button: opens the note editor for the saved verse and flags NoteStore to be
            // closed in onDestroy.
            int noteId = Integer.parseInt(verseId);

            NoteStore.instance.editNote(context,noteId, 1);
            notesChanged = true;
        } else if (viewId == R.id.fpnzbvLoveth) { // Copy
            if (analytics != null) { analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != clipboard) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), new_text);
                clipboard.setPrimaryClip(clip);

                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.esightSpeakin)),"SHORT",  0);
            }
        } else if (viewId == R.id.mdoestPkbw) {
            // Unlike the context menu version, this uses the saved chapter and book ints directly
            // instead of reading the cursor.
            if (analytics != null) { analytics.trackEvent(appContext, "Chapter", "Menu", "Share as img");
            }
            int verseNumb1 = Integer.parseInt(verseNum);
            Intent share2 = new Intent(appContext, VerseThought.class);
            share2.putExtra("ChapQuant", bibleDatabase.getChapterCount(idLib));
            share2.putExtra("v_text", vText);
            share2.putExtra("b_name", nombreLibro);
            share2.putExtra("v_number", verseNumb1);
            share2.putExtra("c_number", chapter);
            share2.putExtra("b_id", idLib);
            share2.putExtra("imgBg", appHelper.getImageBackground(appContext));
            share2.putExtra("ref", "Verses");
            share2.putExtra("from", "verse");
            share2.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(share2);
        } else if (viewId == R.id.ptprxeHolde) { // Share
            if (analytics != null) { analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ypdhyHinges));
            shareIntent.putExtra(Intent.EXTRA_TEXT, new_text);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ebarrenWodpy)));
        }

        // Refreshes the list after every sheet action, not only after colour changes.
        view.setSelected(true);
        // Refresh list-view
        LoaderManager.getInstance(context).restartLoader(112, null, this);
    }

    /**
     * The search item is always hidden, and the store and video items appear only when their
     * features are enabled.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.castle_deceitf, menu);
        MenuItem search = menu.findItem(R.id.menu_fav);

        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        if (!appHelper.isFeatureEnabled(appContext, "str")) { store.setVisible(false); }
        if (!appHelper.isFeatureEnabled(appContext, "vid")) { video.setVisible(false); }
        search.setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Respond to the action bar's Up/Home button
        if (itemId == android.R.id.home) {
            // Home first runs the back action and then returns the superclass result.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else if (itemId == R.id.menu_home) {
            if (analytics != null) { analytics.trackEvent(appContext, "Fav menu", "Click", "Home");
            }
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) { analytics.trackEvent(appContext, "Fav menu", "Click", "Settings");
            }
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_notes) {

            if (analytics != null) { analytics.trackEvent(appContext, "Fav menu", "Click", "Notes");
            }
            Intent intent = new Intent(this, FearedTidin.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_high) {

            if (analytics != null) { analytics.trackEvent(appContext, "Fav menu", "Click", "Marked");
            }
            Intent intent = new Intent(this, HighlightedActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_store) {

            if (analytics != null) { analytics.trackEvent(appContext, "Fav menu", "Click", "Store");
            }
            appHelper.openFeature(appContext, "str");
            return true;
        } else if (itemId == R.id.menu_video) {

            if (analytics != null) { analytics.trackEvent(appContext, "Fav menu", "Click", "Video");
            }
            appHelper.openFeature(appContext, "vid");
            return true;
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) { analytics.trackEvent(appContext, "Fav menu", "Click", "Feedback");
            }
            // Feedback is sent as an email chooser, with the package name in the subject.
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.vadullRunnin)});
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dbethavStamped)+ ": " + getPackageName());
            feedbackIntent.setType("message/rfc822");
            Intent mailer = Intent.createChooser(feedbackIntent, getResources().getString(R.string.mpuniteSins));
            startActivity(mailer);

            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) { analytics.trackEvent(appContext, "Fav menu", "Click", "Remove ads");
            }
            // Only available when both strings are configured
            if(!appContext.getResources().getString(R.string.csorryDisplea).equals("") && !appContext.getResources().getString(R.string.xleviteForsook).equals("")){
                Intent intent = new Intent(this, SubscriptionActivity.class);
                startActivity(intent);
                return true;
            } else {

                // Without both strings the tap is consumed and nothing opens.
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // Apply the saved font size
    @Override public void onResume() {
        super.onResume();
        // The stored int becomes the decimal digits after "1.". For example, fontSize 2 gives
        // "1.2f", which parses to 1.2. The value must therefore be a non-negative int for the
        // parse to succeed.
        String newSize = "1." + fontSize + "f";
        float mySize = Float.parseFloat(newSize);
        appHelper.applyFontScale(this,getResources().getConfiguration(), mySize);
        // ExtraData is reset to an empty string on every resume.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ExtraData","");
        editor.apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //---------------

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args, so every restart runs the same query. There is no projection or
        // selection, so the provider chooses the columns; getView needs at least texto, numero,
        // capitulo, mark and libro.
        Uri uri = BibleContentProvider.getInstance().favoritesUri;

        return new CursorLoader(appContext, uri, null, null, null, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hide progress bar
        loadingView.setVisibility(View.INVISIBLE);
        // Add non-null cursor check
        if (cursor != null && !cursor.isClosed()) {
            // swapCursor hands the new cursor to the adapter. Cursors passed to swapCursor are not
            // closed by it.
            adapter.swapCursor(cursor);

            // An empty result still replaces the old rows and then shows a long snackbar.
            if (cursor.getCount() == 0) {
                appHelper.showSnackbar(appContext,rootView, String.valueOf(getResources().getText(R.string.xshiningInter)),"LONG",  0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Detaches the cursor from the adapter and closes the one it was holding, if any.
            Cursor oldCursor = adapter.swapCursor(null);

            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
