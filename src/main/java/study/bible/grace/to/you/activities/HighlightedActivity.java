/*
 * Shows the rows served at the provider's highlights URI, which are verses that carry a "mark"
 * value, in a ListView fed by a CursorLoader with id 112. onCreate sets up the toolbar, a loading
 * overlay, a list header and an anonymous VerseCursorAdapter. That adapter's getView decodes each
 * verse and colours the row from its "mark" column. onLoadFinished swaps the loaded cursor into
 * the adapter and hides the overlay. The row context menu reads its values from the row's
 * VerseViewHolder, and actions that change data (bookmark, unmark) restart loader 112 so the list
 * is rebuilt. onDestroy detaches the cursor and closes NoteStore if a note was edited.
 */
package study.bible.grace.to.you.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import adapter.VerseCursorAdapter;
import notes.NoteStore;

import study.bible.grace.to.you.BaseActivity;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.puttetprevail.FearedTidin;
import study.bible.grace.to.you.tools.BibleContentProvider;
import study.bible.grace.to.you.tools.SettingsActivity;
import study.bible.grace.to.you.verse.VerseThought;

public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Read from the "fontSize" preference in onCreate and turned into a font scale string in
     * onResume.
     */
    private int fontSize;
    /**
     * Background for unmarked rows. onCreateContextMenu compares a row's background against this
     * value to choose the mark item's title, so getView must use exactly this colour for unmarked
     * rows.
     */
    private int defaultColor;
    private VerseCursorAdapter cursorAdapter;
    /**
     * Holder of the most recently built row, overwritten by every getView call and cleared in
     * onDestroy.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder = null;
    /**
     * Shared by getView and onContextItemSelected, which both reassign it to the adapter's current
     * cursor. The context handler positions it on the chosen row before reading "libro".
     */
    private Cursor currentCursor = null;
    /**
     * Queried by the loader and passed to notifyChange after a mark is cleared.
     */
    private final Uri contentUri = BibleContentProvider.getInstance().highlightsUri;

    /**
     * Handed side by side with columnIds to VerseCursorAdapter, so the two arrays must be kept in
     * step.
     */
    String[] columnNames = {"texto", "numero", "capitulo"};
    int[] columnIds = {R.id.xbusinesGreat, R.id.owherewiStoic, R.id.rmarveFoursqu};
    /**
     * Taken from the "Ver" extra. 0 means no initial scroll. The value is used directly as a list
     * position, where position 0 is the header.
     */
    private int initialVerse;
    private ListView listView;
    private ViewGroup rootView;
    /**
     * Holds this activity so that anonymous listeners and handlers can reach its LoaderManager.
     */
    private AppCompatActivity loaderOwner;
    private TextView headerView;
    /**
     * Set after a note edit; onDestroy closes NoteStore only when it is true.
     */
    private boolean noteChanged;
    /**
     * Full-screen overlay holding the progress bar, made invisible once the first load finishes.
     */
    private RelativeLayout loadingLayout;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Runs the action chosen in the menu built by onCreateContextMenu. It returns true for handled
     * items and defers to super for anything else, including the case of an empty cursor.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // info.position counts the list header as position 0.
        int rowId = info.position;


        currentCursor = cursorAdapter.getCursor();
        // Subtracting one skips the header, so list row 1 maps to cursor position 0. The
        // share_as_img branch depends on this alignment when it reads "libro".
        currentCursor.moveToPosition(rowId - 1);

        if (currentCursor.getCount() == 0 || currentCursor == null)
            return super.onContextItemSelected(item);

        // Most values come from the row's views, not the cursor, so they are what getView
        // displayed: decoded text, the resolved book name, and the chapter with a trailing ":".
        LinearLayout target = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder verseHolder = (VerseCursorAdapter.VerseViewHolder) target.getTag();

        TextView tVNumber = verseHolder.verseNumber;
        TextView tVText = verseHolder.verseText;
        TextView tVCom = verseHolder.comment;
        TextView tVRef = verseHolder.note;
        TextView tVChap = verseHolder.chapter;
        TextView tVBook = verseHolder.bookName;

        String id = String.valueOf(info.id);
        String vNumber = String.valueOf(tVNumber.getText());
        // Strips the ":" that getView appends. For example, "3:" becomes "3", so the
        // Integer.parseInt in share_as_img can succeed.
        String chapNumber = String.valueOf(tVChap.getText()).replace(":", "");
        String text = String.valueOf(tVText.getText());
        String book = String.valueOf(tVBook.getText());
        String comment = String.valueOf(tVCom.getText());
        String verseRef = String.valueOf(tVRef.getText());

        // All three share texts are built for every selection, each with its own channel key
        // ("FB", "Other", "WA"), before the branch is known.
        String whatsText = appHelper.buildShareText(context, "FB", book, chapNumber, vNumber, text);
        String otherText = appHelper.buildShareText(context, "Other", book, chapNumber, vNumber, text);
        String whatsAppText = appHelper.buildShareText(context, "WA", book, chapNumber, vNumber, text);


        if(menuItemIndex == R.id.fav){
            // toggleBookmark's boolean result selects which of the two snackbar messages is shown;
            // the loader restart then refreshes the rows.
            if(bibleDatabase.toggleBookmark(id)){
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().
                        getText(R.string.camalekZobah)),"SHORT", 1);
            }else{
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().
                        getText(R.string.rsaidNiwd)),"SHORT", 1);
            }
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        }
        else if(menuItemIndex == R.id.share){

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ypdhyHinges));
            shareIntent.putExtra(Intent.EXTRA_TEXT, otherText);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().
                    getString(R.string.ebarrenWodpy)));

        }else if(menuItemIndex == R.id.whats){
            // The intent is only sent when the app is installed. If no activity accepts it, the
            // exception is caught and nothing is shown.
            if (appHelper.isWhatsappInstalled(context)) {
                try {
                    if (analytics != null)
                        analytics.trackEvent(context, "Chapter", "Menu", "Whatsapp");


                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsAppText);
                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {

                }
            }

        }
        else if(menuItemIndex == R.id.face){

            if (analytics != null)
                analytics.trackEvent(context, "Chapter", "Menu", "Facebook");

            // The share dialog receives the verse as a quote plus a Play Store link whose referrer
            // parameters carry the package name.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(whatsText)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                            "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(linkContent);


        }
        else if(menuItemIndex == R.id.note){
            // The row id is the verse id passed to the note editor. The flag makes onDestroy close
            // NoteStore later.
            NoteStore.instance.editNote(context, Integer.parseInt(id), 3);
            noteChanged = true;
        }
        else if(menuItemIndex == R.id.copy){

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), otherText);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().
                        getText(R.string.esightSpeakin)), "SHORT", 0);
            }

        }
        else if(menuItemIndex == R.id.copycom){

            // An empty comment view means no comment is shown for this row, so nothing is copied.
            if(!comment.equals("")){

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(context, rootView, String.valueOf(getResources().
                            getText(R.string.esightSpeakin)), "SHORT", 0);
                }

            }

        }
        else if(menuItemIndex == 7777){
            // item added in onCreateContextMenu for copying the cross reference

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the displayed cross reference, which is the first "|"-separated part that
            // getView put into the note view.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseRef);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().
                        getText(R.string.esightSpeakin)), "SHORT", 0);
            }

        }
        else if (menuItemIndex == R.id.mark){
            // Mark 0 is the unmarked value, as getView treats it. Notifying observers of
            // contentUri and restarting the loader rebuilds the list from the changed data.
            bibleDatabase.setMark(id, 0);
            appHelper.showSnackbar(context, rootView, String.valueOf(getResources().
                    getText(R.string.ggrcpjMakest)), "SHORT", 0);
            context.getContentResolver().notifyChange(contentUri, null);
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        }
        else if(menuItemIndex == R.id.share_as_img){

            if (analytics != null)
                analytics.trackEvent(context, "Chapter", "Menu", "Share with img");

            // Reads the row's raw book id from the cursor positioned earlier. It feeds both the
            // chapter count and the "b_id" extra.
            int bId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

            Intent shareImgIntent = new Intent(context, VerseThought.class);

            shareImgIntent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bId));
            shareImgIntent.putExtra("v_text", text);
            shareImgIntent.putExtra("b_name", book);
            shareImgIntent.putExtra("v_number", Integer.parseInt(vNumber));
            shareImgIntent.putExtra("c_number", Integer.parseInt(chapNumber));
            shareImgIntent.putExtra("b_id", bId);
            shareImgIntent.putExtra("imgBg", appHelper.getImageBackground(context));
            shareImgIntent.putExtra("ref", "Verses");
            shareImgIntent.putExtra("from", "verse");
            shareImgIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(shareImgIntent);

        }
        else{
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the screen in dependency order. The decode key is set before the loader starts,
     * because getView needs it. The list header and adapter are attached before the first rows
     * arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.themsel_taberna);
        loaderOwner = this;

        appHelper.applyWindowStyle(context, getWindow());


        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setDisplayShowHomeEnabled(true);
            toolbar.setDisplayShowTitleEnabled(false);

            LayoutInflater mInflater = LayoutInflater.from(this);
            View view = mInflater.inflate(R.layout.forev_heathe, null);
            // headerView is assigned only inside this branch, and the setText call below uses it.
            headerView = view.findViewById(R.id.nmyselfAbomina);


            toolbar.setCustomView(view);

            toolbar.setDisplayShowCustomEnabled(true);

        }

        ForwardAshdod.visitCount = 0;

        if (analytics != null) {
            analytics.trackScreen(this, "Highlighted");
        }

        String viewsTitle = getResources().getString(R.string.yfeebleBaptize);
        headerView.setText(viewsTitle);


        // The fallback font size comes from a resource string parsed as an int.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wavengeRemov)));
        // Stored in a static field because the adapter's getView decodes every verse text with it.
        // "DEFAULT" is used when the preference is absent.
        ForwardAshdod.decodeKey = prefs.getString("etelmelaDiscr", "DEFAULT");

        // forceLoad starts the query immediately. Id 112 is the same id every restartLoader call
        // in this class uses.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        defaultColor = getResources().getColor(R.color.xwsmMiriam);


        rootView = findViewById(android.R.id.content);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            initialVerse = bundle.getInt("Ver");
        }

        listView = findViewById(R.id.pbeareMidst);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The overlay covers the whole content view on top of the list until onLoadFinished makes
        // it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.xwsmMiriam));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);


        // The same progress bar is registered as the list's empty view and then placed inside the
        // overlay below.
        listView.setEmptyView(progressBar);

        // The spinner is 100 by 100 pixels, centred in the overlay.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(progressBar, lp);
        rootView.addView(loadingLayout);
        // Non-selectable list header (addHeaderView with false). It takes position 0, which shifts
        // every data row's position by one.
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.yfeebleBaptize));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.siniquMoon));
        header.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0,  appHelper.dpToPx(context, 15));
        header.setGravity(Gravity.START);

        // ListView header views need AbsListView.LayoutParams. A newly created TextView has none,
        // so the else branch normally builds them.
        AbsListView.LayoutParams header_layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
        if (header_layoutParams != null) {
            // set new parameters
            header_layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            header_layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            // no LayoutParams was set to the header before
            header_layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
            );
        }
        header.setLayoutParams(header_layoutParams);

        listView.addHeaderView(header, null, false);

        // Starts with a null cursor; onLoadFinished swaps in the real one.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.kindly_bread, null, columnNames, columnIds, 2, 1) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // super binds the mapped columns. The code below then reads this row's "mark",
                // "bis" and "libro" from the cursor, relying on it sitting on this row after the
                // call.
                View v = super.getView(position, convertView, parent);

                currentHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
                currentCursor = getCursor();

                TextView tVText = currentHolder.verseText;
                TextView tVNumber = currentHolder.verseNumber;
                TextView tVChapter = currentHolder.chapter;
                TextView tVBook = currentHolder.bookName;
                TextView tVCom = currentHolder.comment;
                TextView tVRef = currentHolder.note;
                ImageView iVMarkerView = currentHolder.overflowButton;
                ImageView iVShareBtn = currentHolder.facebookButton;

                String chapter = tVChapter.getText().toString();
                String vNumber = tVNumber.getText().toString();
                // The bound "texto" value is still encoded. It is decoded here and rendered as
                // HTML further down.
                String text =  appHelper.decode(tVText.getText().toString(), ForwardAshdod.decodeKey);


                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String certain = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

                // Parsed before the ":" suffix is added below. For example, "5" is parsed to 5 and
                // then displayed as "5:".
                int chapNum = Integer.parseInt(chapter);
                int vNumInt = Integer.parseInt(vNumber);


                // "libro" is the raw book id. getBookNumber converts it to the index that
                // getComment and getNote expect.
                int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                final int bookIndex = bibleDatabase.getBookNumber(bookId);
                final String bookName = bibleDatabase.getBookName(bookId);

                tVText.setText(Html.fromHtml(text));
                tVBook.setText(bookName);
                tVChapter.setText(String.format("%s:", chapter));

                // A mark of "0" means unmarked, and any other value is an index passed to
                // getColorName. The unmarked branch resets every color because list rows are
                // recycled.
                if(!mark.equals("0")){
                    v.setBackgroundColor(appHelper.resolveColor(context, appHelper.getColorName(Integer.parseInt(mark))));

                    // Only modType 2 (default 1) recolours the icons and labels of marked rows.
                    if(prefs.getInt("modType", 1) ==  2){

                        iVShareBtn.setColorFilter(context.getResources().getColor(R.color.pqwkayCarmel));
                        iVMarkerView.setColorFilter(context.getResources().getColor(R.color.ijehoiaJkbu));

                        tVChapter.setTextColor(context.getResources().getColor(R.color.ijehoiaJkbu));
                        tVNumber.setTextColor(context.getResources().getColor(R.color.ijehoiaJkbu));
                        tVBook.setTextColor(context.getResources().getColor(R.color.ijehoiaJkbu));


                    }

                }else{
                    v.setBackgroundColor(defaultColor);
                    iVShareBtn.setColorFilter(context.getResources().getColor(R.color.acainPsqug));
                    iVMarkerView.setColorFilter(context.getResources().getColor(R.color.siniquMoon));

                    tVChapter.setTextColor(context.getResources().getColor(R.color.pqwkayCarmel));
                    tVNumber.setTextColor(context.getResources().getColor(R.color.pqwkayCarmel));
                    tVBook.setTextColor(context.getResources().getColor(R.color.pqwkayCarmel));

                }


                // A "bis" value of "1" sets italics. Both branches set the typeface because
                // recycled rows keep the previous style.
                if(certain.equals("1")){
                    tVText.setTypeface(null, Typeface.ITALIC);
                }else{
                    tVText.setTypeface(null, Typeface.NORMAL);
                }


                // A resource flag of "1" enables comments. A null comment hides the view and
                // clears its text, and the empty text is what makes onCreateContextMenu hide the
                // copy-comment item.
                if(getResources().getString(R.string.jdominiDeceiv).equals("1")) {
                    String notes = bibleDatabase.getComment(bookIndex, chapNum, vNumInt);

                    if (notes != null) {
                        tVCom.setVisibility(View.VISIBLE);
                        tVCom.setText(Html.fromHtml(notes));
                    }else{
                        tVCom.setVisibility(View.GONE);
                        tVCom.setText("");
                    }

                }else{
                    tVCom.setVisibility(View.GONE);
                    tVCom.setText("");
                }

                if(getResources().getString(R.string.wfrogsYeahm).equals("1")){
                    String verseReference = bibleDatabase.getNote(bookIndex, chapNum, vNumInt);

                    if(verseReference != null){
                        tVRef.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown. For example, "A|B" displays
                        // "A".
                        String[] crossRef = verseReference.split("\\|");
                        tVRef.setText(crossRef[0]);
                    }else{
                        tVRef.setVisibility(View.GONE);
                        tVRef.setText("");
                    }
                }else{
                    tVRef.setVisibility(View.GONE);
                    tVRef.setText("");
                }

                // Listeners are reattached on every getView so they capture this row's book,
                // chapter and verse values, not those of a recycled row.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        appHelper.openChapter(context, bookName, chapNum, bookId, vNumInt, bibleDatabase.getChapterCount(bookId), 0);
                    }
                });

                iVMarkerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Showing the menu from the icon lets the enclosing list supply this row's
                        // AdapterContextMenuInfo. Both context-menu methods cast and read that
                        // info.
                        openContextMenu(v);
                    }
                });


                iVShareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Uses the chapter string captured before the ":" was appended, so the
                        // share text holds just the number.
                        String shareText = appHelper.buildShareText(context, "FB", bookName, chapter, vNumber, text);

                        if (analytics != null)
                            analytics.trackEvent(context, "Verse", "Menu", "Facebook");

                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(HighlightedActivity.this);
                        shareDialog.show(linkContent);


                    }
                });

                return v;
            }
        };

        // Registering the list makes a long press open the same menu that the overflow icon opens.
        registerForContextMenu(listView);
        listView.setAdapter(cursorAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                view.setSelected(true);

                // Reloads the rows through the same loader id after marking the clicked row as
                // selected.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);

            }
        });


        // posted so the selection is applied after the list has been laid out. Because of the
        // header, initialVerse is treated as a list position, not a cursor index.
        if(initialVerse != 0){
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }



    }

    /**
     * Inflates the row menu and then hides or retitles items based on what the row currently
     * displays.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inf = getMenuInflater();
        inf.inflate(R.menu.hunger_northw, menu);

        MenuItem menuFav = menu.findItem(R.id.fav);
        MenuItem menuMark = menu.findItem(R.id.mark);
        MenuItem menuWhats = menu.findItem(R.id.whats);
        MenuItem menuNote = menu.findItem(R.id.note);
        MenuItem menuComCopy = menu.findItem(R.id.copycom);
        MenuItem menuListen = menu.findItem(R.id.listen);


        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout target = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder verseHolder = (VerseCursorAdapter.VerseViewHolder) target.getTag();

        TextView tVCom = verseHolder.comment;
        TextView tVRef = verseHolder.note;

        String id = String.valueOf(info.id);
        String comment = String.valueOf(tVCom.getText());
        String verseRef = String.valueOf(tVRef.getText());


        // The listen item is hidden on every call.
        menuListen.setVisible(false);

        if(getResources().getString(R.string.jdominiDeceiv).equals("0")) {
            menuComCopy.setVisible(false);
        }

        // The copy-comment item is hidden when the comment view is empty or its text equals the
        // esightSpeakin string.
        if(comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.esightSpeakin))){
            menuComCopy.setVisible(false);
        }



        // When the cross-reference flag is "1" and the row shows a reference, the note item is
        // retitled and item 7777 is added at order 9. onContextItemSelected handles 7777 by
        // copying the reference.
        if(getResources().getString(R.string.wfrogsYeahm).equals("0")){
            menuNote.setVisible(false);
        }else{
            if(!verseRef.equals("") && !verseRef.contentEquals(context.getResources().getText(R.string.grendeExhorte))){
                menuNote.setTitle(getResources().getText(R.string.wshoveTroops));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.deidawHelpers));
            }
        }

        menuWhats.setVisible(appHelper.isWhatsappInstalled(context));

        if (bibleDatabase.isBookmarked(id)){
            menuFav.setTitle(getResources().getText(R.string.rkuoeySituat));
        }

        // getView always sets the background with setBackgroundColor, so it is a ColorDrawable
        // here. A colour equal to defaultColor is read as unmarked.
        ColorDrawable colorDrawable = (ColorDrawable) target.getBackground();
        int color = colorDrawable.getColor();

        if(color == defaultColor) {
            menuMark.setTitle(getResources().getText(R.string.sqmdgkDeeds));
        }else{
            menuMark.setTitle(getResources().getText(R.string.ibelongeInquisi));
        }

    }


    /**
     * menu_high is always hidden. The store and video items stay visible only when appHelper
     * reports those features as enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.castle_deceitf, menu);

        MenuItem menuShare = menu.findItem(R.id.menu_high);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        if(!appHelper.isFeatureEnabled(context, "str")) {
            menuStore.setVisible(false);
        }


        if(!appHelper.isFeatureEnabled(context, "vid")) {
            menuVideo.setVisible(false);
        }


        menuShare.setVisible(false);

        return true;
    }

    /**
     * Detaches the cursor from the adapter, closes the last cursor the class referenced, and
     * unhooks the list. NoteStore is closed only if a note was edited on this screen.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (cursorAdapter != null)
            cursorAdapter.swapCursor(null);

        if (currentCursor != null)
            currentCursor.close();

        if(listView != null){
            listView.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        if(noteChanged){
            NoteStore.instance.close();
        }

    }

    /**
     * Each branch logs an analytics event when analytics is available, then opens its destination
     * and reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        Intent intent;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_fav) {
            if (analytics != null)
                analytics.trackEvent(context, "High menu", "Click", "Favorites");

            intent = new Intent(this, DeliveEphesda.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null)
                analytics.trackEvent(context, "High menu", "Click", "Notes");

            intent = new Intent(this, FearedTidin.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null)
                analytics.trackEvent(context, "High menu", "Click", "Feedback");

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getResources().getString(R.string.vadullRunnin)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.dbethavStamped) + ": " + this.getPackageName());
            emailIntent.setType("message/rfc822");

            intent = Intent.createChooser(emailIntent, this.getResources().getString(R.string.mpuniteSins));
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null)
                analytics.trackEvent(context, "High menu", "Click", "Settings");


            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_store) {
            if (analytics != null)
                analytics.trackEvent(context, "High menu", "Click", "Store");

            appHelper.openFeature(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null)
                analytics.trackEvent(context, "High menu", "Click", "Video");

            appHelper.openFeature(context, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null)
                analytics.trackEvent(context, "High menu", "Click", "Remove ads");

            // Remove-ads opens SubscriptionActivity only when both resource strings are non-empty.
            // Otherwise the click is consumed with no action.
            if(context.getResources().getString(R.string.csorryDisplea).equals("") || context.getResources().getString(R.string.xleviteForsook).equals("")){
                return true;
            }

            intent = new Intent(this, SubscriptionActivity.class);
            startActivity(intent);

            return true;
        } else if (itemId == R.id.menu_home) {
            if (analytics != null)
                analytics.trackEvent(context, "High menu", "Click", "Home");

            intent = new Intent(this, HomeActivity.class);
            startActivity(intent);

            return true;
        } else if (itemId == android.R.id.home) {
            // The up button runs the back action and then also passes the item to super.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Reapplies the font scale on every resume and clears the "ExtraData" preference.
     */
    @Override
    public void onResume(){
        super.onResume();

        // Builds a float from the stored size. For example, 2 gives "1.2f", which parses to 1.2,
        // and 15 gives "1.15f", which parses to 1.15; Float.parseFloat accepts the trailing "f".
        String resize = "1." + fontSize + "f";

        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(resize));

        prefs.edit().putString("ExtraData", "").apply();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Queries the whole highlights URI with no projection, selection or sort order, so the
     * provider alone decides which rows appear. The same loader is built whatever the id.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args){
        return new CursorLoader(context, contentUri, null, null, null, null);
    }

    /**
     * The overlay is hidden even when no usable cursor arrives. The cursor is swapped in only if
     * it is open, and an empty result shows a long snackbar.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data){


        loadingLayout.setVisibility(View.INVISIBLE);

        if(data != null && !data.isClosed()) {
            cursorAdapter.swapCursor(data);

            if (data.getCount() == 0) {
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qshewbreGospel)),  "LONG", 0);
            }

        }
    }

    /**
     * Detaches the adapter's cursor and closes the cursor that swapCursor hands back, so the
     * adapter no longer points at released data.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if(cursorAdapter != null) {
            Cursor cursor = cursorAdapter.swapCursor(null);
            if(cursor != null)
                cursor.close();
        }
    }


}
