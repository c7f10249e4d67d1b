/*
 * Lists verses from the provider's notes URI in a ListView and lets the user mark, bookmark,
 * annotate, copy and share each one, with an options menu that opens other screens. onCreate
 * builds the list with a header and a loading overlay, then starts loader 112. onCreateLoader
 * queries the provider, and onLoadFinished swaps the cursor into a VerseCursorAdapter whose
 * getView decodes, renders and tints each row. Row actions come either from the context menu or
 * from a bottom sheet: showVerseColorSheet saves the chosen verse in shared preferences, and
 * lattendaXph reads it back when a sheet button is clicked. Actions that change marks or bookmarks
 * restart loader 112 so the list reloads.
 */
package study.bible.grace.to.you.puttetprevail;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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

import adapter.VerseCursorAdapter;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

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
 * The activity is its own loader callback for loader 112. Several fields are shared between the
 * list adapter, the context menu and the bottom sheet: cursor, currentHolder, bottomSheet and
 * noteChanged.
 */
public class FearedTidin extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * constructs the activity. onNewIntent posts delayed snackbar runnables through it.
     */
    private static class SafeHandler extends Handler {
        public SafeHandler(FearedTidin activity) {
            new WeakReference<>(activity);
        }
    }

    /**
     * Cursor columns, paired index by index with the view ids in toViews. For example, "texto"
     * fills xbusinesGreat and "date" fills xpurgeWisdo, so both arrays must keep the same length
     * and order.
     */
    String[] fromColumns = new String[]{"texto", "numero", "capitulo", "notas", "date"};
    int[] toViews = {R.id.xbusinesGreat, R.id.owherewiStoic, R.id.rmarveFoursqu, R.id.ythemsParent, R.id.xpurgeWisdo};
    /**
     * Holds the open color sheet so that lattendaXph, onPause and onDestroy can dismiss it. It is
     * set back to null each time it is dismissed.
     */
    private BottomSheetDialog bottomSheet;

    private VerseCursorAdapter adapter;
    /**
     * Resolved from R.color.xwsmMiriam in onCreate. getView paints unmarked rows with this value,
     * and onCreateContextMenu compares a row's background against it to decide whether the row
     * counts as marked.
     */
    private int backgroundColor;
    /**
     * Last cursor read from the adapter. getView and onContextItemSelected reassign it, and
     * onDestroy closes it.
     */
    private Cursor cursor;
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    private final SafeHandler handler;
    private ListView listView;
    private RelativeLayout loadingOverlay;
    /**
     * The delayed snackbar runnable from onNewIntent, kept so that onPause and onDestroy can
     * remove it before it runs.
     */
    private Runnable pendingToast;
    private ViewGroup rootView;
    private TextView titleView;
    /**
     * Verse index from the "Ver" intent extra. When it is non-zero, onCreate scrolls the list to
     * that position after layout.
     */
    private int verseIndex;
    /**
     * Font step read from preferences. onResume turns it into a scale factor of the form
     * 1.<fontSize>.
     */
    private int fontSize;
    private AppCompatActivity activity;
    /**
     * Set whenever a note editor is opened for a verse. onDestroy then closes NoteStore.instance,
     * but only if a note was actually opened on this screen.
     */
    private boolean noteChanged;

    public FearedTidin() {
        // The handler is created here, in the constructor, so it exists before any lifecycle
        // callback can post to it.
        handler = new SafeHandler(this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the loader resets, the adapter is detached from its cursor, and the cursor returned
        // by swapCursor is closed here. swapCursor hands back the old cursor without closing it.
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Opens the color bottom sheet for one verse. Its arguments are not kept in fields. They are
     * written to shared preferences, and lattendaXph reads them back under the same keys when a
     * sheet button is clicked, so those key names must match in both methods.
     */
    public void showVerseColorSheet(final String verseId, final int position, final int priorColor, final String verseNumber, final String verseText, final String bookName, final int chapter, final int bookId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // apply() writes asynchronously, but the in-memory preference values are visible
                // to prefs.getString or prefs.getInt right away. That is what lattendaXph depends
                // on.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ver_id_color", verseId);
                edit.putInt("ver_position_color", position);
                edit.putInt("ver_prior_color", priorColor);
                edit.putInt("ver_capitulo", chapter);
                edit.putInt("ver_id_libro", bookId);
                edit.putString("owherewiStoicber", verseNumber);
                edit.putString("ver_text", verseText);
                edit.putString("ver_nombre_libro", bookName);
                edit.apply();
                // The sheet layout depends on the API level: myjfa_declare on Lollipop (API 21)
                // and newer, devil_famili below that.
                int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.myjfa_declare : R.layout.devil_famili;
                View bottomSheetContent = getLayoutInflater().inflate(layoutId, null);
                bottomSheet = new BottomSheetDialog(FearedTidin.this);
                bottomSheet.setContentView(bottomSheetContent);
                // The sheet is shown only while the activity field is set and the activity is not
                // finishing. Otherwise the dialog is built but never displayed.
                if (FearedTidin.this.activity != null && !FearedTidin.this.activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay added in onCreate is hidden as soon as loading finishes, even if the cursor
        // turns out to be null or closed.
        loadingOverlay.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            // The new cursor replaces the adapter's current one. The previous cursor is not closed
            // at this point.
            adapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                // An empty result still replaces the list. A long snackbar then tells the user
                // there is nothing to show.
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.aoffendeAzaria)), "LONG", 0);
            }
        }
    }

    // Handles clicks on the bottom sheet's color and action buttons.
    public void lattendaXph(View sheetItemView) {
        // The sheet is dismissed first so that only one sheet exists. The same cleanup sequence
        // appears in onPause and onDestroy.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // These defaults apply only if showVerseColorSheet never ran. In that case verse id "1",
        // position 0, chapter 0 and book 0 are used, and the prior color falls back to the list
        // background.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("owherewiStoicber", "1");
        String verseText = prefs.getString("ver_text", "");
        String bookName = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);
        // The row view at the saved position is looked up so it can be animated in place, before
        // the loader reload repaints it.
        View listChildView = appHelper.getChildAt(position, listView);
        // The share text is built in the "Other" style. Only the ptprxeHolde branch below uses it.
        String shareText = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);

        // Every color button follows one pattern. When setMark returns true, animateBackground runs
        // from the prior color to the new one and a snackbar confirms. When it returns false,
        // animateBackground runs from the new color back to the prior one.
        int viewId = sheetItemView.getId();
        if (viewId == R.id.gray) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftGray"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftGray"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftGray"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.blue) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftBlue"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftBlue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftBlue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.pink) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftPink"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftPink"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftPink"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.skyblue) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftSkyblue"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftSkyblue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftSkyblue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.marineblue) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftMarineblue"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftMarineblue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftMarineblue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.yellow) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftYellow"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftYellow"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftYellow"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.orange) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftOrange"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftOrange"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftOrange"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.violet) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftViolet"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftViolet"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftViolet"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.green) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftGreen"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftGreen"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftGreen"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.brown) {
            if (bibleDatabase.setMark(verseId, appHelper.getMarkColor("SoftBrown"))) {
                appHelper.animateBackground(appContext, listChildView, priorColor, appHelper.resolveColor(appContext, "SoftBrown"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.anaphtHeavenl)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listChildView, appHelper.resolveColor(appContext, "SoftBrown"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.kstepsGznuh) {
            // Toggles the bookmark. The snackbar text depends on the boolean that toggleBookmark
            // returns.
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            if (bibleDatabase.toggleBookmark(verseId)) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.camalekZobah)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rsaidNiwd)), "SHORT", 1);
            }
        } else if (viewId == R.id.abriberJocrw) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            // Opens the note editor for this verse. The verse id string is parsed as an int, so a
            // non-numeric id would throw NumberFormatException. noteChanged makes onDestroy close
            // the note store later.
            NoteStore.instance.editNote(context, Integer.parseInt(verseId), 2);
            noteChanged = true;
        } else if (viewId == R.id.fpnzbvLoveth) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
            }
            // Copies only the raw verse text, with the app name as the clip label. If the
            // clipboard service is unavailable, nothing is copied and no snackbar appears.
            ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.esightSpeakin)), "SHORT", 0);
            }
        } else {
            if (viewId == R.id.ptprxeHolde) {
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
                }
                // A plain-text ACTION_SEND wrapped in a chooser. Its subject and chooser title
                // come from string resources.
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.ypdhyHinges));
                sendIntent.putExtra("android.intent.extra.TEXT", shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ebarrenWodpy)));
            } else if (viewId == R.id.mdoestPkbw) {
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Share as img");
                }
                // Starts VerseThought with the verse's text, book name, chapter and verse number,
                // book id, chapter count and background image. The action is set to the current
                // time in milliseconds, so each launch gets a unique action string.
                Intent shareIntent = new Intent(appContext, VerseThought.class);
                shareIntent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
                shareIntent.putExtra("v_text", verseText);
                shareIntent.putExtra("b_name", bookName);
                shareIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                shareIntent.putExtra("c_number", chapter);
                shareIntent.putExtra("b_id", bookId);
                shareIntent.putExtra("imgBg", appHelper.getImageBackground(appContext));
                shareIntent.putExtra("ref", "Verses");
                shareIntent.putExtra("from", "verse");
                shareIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(shareIntent);
            }
        }
        // Runs after every branch, including ids that match no branch. The loader restart reloads
        // marks and bookmarks into the list.
        sheetItemView.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The list has one non-selectable header view added in onCreate, so list positions are one
        // ahead of cursor rows. For example, list position 3 is cursor row 2.
        final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(position - 1);
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }
        // All verse fields are read from the row's view holder, not the cursor. The chapter view
        // shows "N:", so the colon is stripped to leave a number that can be parsed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        LinearLayout view = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
        TextView verseNumberView = holder.verseNumber;
        TextView verseView = holder.verseText;
        TextView commentView = holder.comment;
        TextView noteView = holder.note;
        TextView chapterView = holder.chapter;
        TextView bookView = holder.bookName;
        String verseId = String.valueOf(info.id);
        String verseNumber = String.valueOf(verseNumberView.getText());
        String chapterText = String.valueOf(chapterView.getText()).replace(":", "");
        String verseText = String.valueOf(verseView.getText());
        String bookName = String.valueOf(bookView.getText());
        String commentText = String.valueOf(commentView.getText());
        String noteText = String.valueOf(noteView.getText());
        // Three share strings are built in the "FB", "Other" and "WA" styles for the Facebook,
        // share/copy and WhatsApp items.
        String shareFb = appHelper.buildShareText(appContext, "FB", bookName, chapterText, verseNumber, verseText);
        String shareOther = appHelper.buildShareText(appContext, "Other", bookName, chapterText, verseNumber, verseText);
        String shareWhats = appHelper.buildShareText(appContext, "WA", bookName, chapterText, verseNumber, verseText);

        int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            if (bibleDatabase.toggleBookmark(verseId)) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.camalekZobah)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rsaidNiwd)), "SHORT", 1);
            }
            // The list reloads so that the row reflects the new bookmark state.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }
        if (itemId == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction("android.intent.action.SEND");
            sendIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.ypdhyHinges));
            sendIntent.putExtra("android.intent.extra.TEXT", shareOther);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ebarrenWodpy)));
            return true;
        }
        if (itemId == R.id.whats) {
            // The send is targeted at the com.whatsapp package only when isWhatsappInstalled says
            // it is present. ActivityNotFoundException is caught and ignored, so the item simply
            // returns true.
            if (appHelper.isWhatsappInstalled(appContext)) {
                try {
                    if (analytics != null) {
                        analytics.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction("android.intent.action.SEND");
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra("android.intent.extra.TEXT", shareWhats);
                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
            return true;
        }
        if (itemId == R.id.face) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Facebook");
            }
            // Facebook gets a quote plus a store link for this package. The package name appears
            // both in the id parameter and in the URL-encoded referrer.
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(shareFb).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
            new ShareDialog(this).show(linkContent);
            return true;
        }
        if (itemId == R.id.note) {
            NoteStore.instance.editNote(context, Integer.parseInt(verseId), 2);
            noteChanged = true;
            return true;
        }
        if (itemId == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
            if (clipboard != null) {
                // Unlike the sheet's copy button, this one copies the formatted "Other" share
                // text, not the bare verse.
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareOther));
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.esightSpeakin)), "SHORT", 0);
            }
            return true;
        }
        if (itemId == R.id.copycom) {
            // The comment is copied only when the comment view holds text.
            if (!commentText.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), commentText));
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.esightSpeakin)), "SHORT", 0);
                }
            }
            return true;
        }
        // 7777 is the item that onCreateContextMenu adds only when notes are enabled and the row
        // shows a note. It copies the displayed note text.
        if (itemId == 7777) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteText));
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.esightSpeakin)), "SHORT", 0);
            }
            return true;
        }
        if (itemId == R.id.mark) {
            // The cast works because getView always sets the row background with
            // setBackgroundColor, which produces a ColorDrawable.
            int priorColor = ((ColorDrawable) view.getBackground()).getColor();
            String existingMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            // A mark of "0" in the cursor means the verse is unmarked, so the color sheet opens.
            // Any other value clears the mark to 0 and animates the row back to the list
            // background.
            if (existingMark.equals("0")) {
                showVerseColorSheet(verseId, position, priorColor, verseNumber, verseText, bookName, Integer.parseInt(chapterText), bookId);
            } else {
                bibleDatabase.setMark(verseId, 0);
                appHelper.animateBackground(appContext, view, priorColor, backgroundColor, 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.ggrcpjMakest)), "SHORT", 3);
            }
            // The loader also restarts when the sheet is only being opened. The selection itself
            // takes effect later, in lattendaXph.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }
        if (itemId == R.id.share_as_img) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Share with img");
            }
            // The book id comes from the cursor's "libro" column, while the other fields come from
            // the row views.
            int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            Intent shareImgIntent = new Intent(appContext, VerseThought.class);
            shareImgIntent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
            shareImgIntent.putExtra("v_text", verseText);
            shareImgIntent.putExtra("b_name", bookName);
            shareImgIntent.putExtra("v_number", Integer.parseInt(verseNumber));
            shareImgIntent.putExtra("c_number", Integer.parseInt(chapterText));
            shareImgIntent.putExtra("b_id", bookId);
            shareImgIntent.putExtra("imgBg", appHelper.getImageBackground(appContext));
            shareImgIntent.putExtra("ref", "Verses");
            shareImgIntent.putExtra("from", "verse");
            shareImgIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(shareImgIntent);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the action bar and the list are looked up.
        setContentView(R.layout.yiakq_provinc);
        activity = this;
        appHelper.applyWindowStyle(appContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater actionBarInflater = LayoutInflater.from(this);
            View customView = actionBarInflater.inflate(R.layout.forev_heathe, null);
            titleView = customView.findViewById(R.id.nmyselfAbomina);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // visitCount is reset and decodeKey is set before the loader starts. getView uses
        // decodeKey to decode verse text, so it must be set first.
        ForwardAshdod.visitCount = 0;
        if (analytics != null) {
            analytics.trackScreen(this, "Notes");
        }
        titleView.setText(getResources().getString(R.string.yjustifiDesir));
        // The fallback font size is a resource string parsed as an int. onResume uses this value.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.wavengeRemov)));
        ForwardAshdod.decodeKey = prefs.getString("etelmelaDiscr", "DEFAULT");
        // forceLoad starts the query immediately. Loader 112 is the id every restartLoader call in
        // this activity reuses.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        backgroundColor = getResources().getColor(R.color.xwsmMiriam);
        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "Ver" extra reads as 0 from getInt, which means no scrolling.
            verseIndex = extras.getInt("Ver");
        }
        listView = findViewById(R.id.pbeareMidst);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A full-screen overlay holding a 100 by 100 centered spinner is added over the content
        // root. onLoadFinished hides it.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.xwsmMiriam));
        ProgressBar loadingSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loadingSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingSpinner.setIndeterminate(true);
        // The spinner is also set as the list's empty view. The same spinner is then added to the
        // overlay.
        listView.setEmptyView(loadingSpinner);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(loadingSpinner, params);
        rootView.addView(loadingOverlay);
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.yjustifiDesir));
        headerView.setTextSize(34.0f);
        headerView.setTextColor(getResources().getColor(R.color.siniquMoon));
        headerView.setPadding(appHelper.dpToPx(appContext, 15.0f), appHelper.dpToPx(appContext, 15.0f), 0, appHelper.dpToPx(appContext, 15.0f));
        headerView.setGravity(Gravity.START);
        // A freshly created TextView has no layout params, so the else branch normally runs. The
        // -1 and -2 in the first branch are MATCH_PARENT and WRAP_CONTENT.
        AbsListView.LayoutParams listParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (listParams != null) {
            listParams.width = -1;
            listParams.height = -2;
        } else {
            listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(listParams);
        // The header is added as not selectable. This offset of one is why onContextItemSelected
        // subtracts 1 from menu positions.
        listView.addHeaderView(headerView, null, false);
        adapter = new VerseCursorAdapter(this, R.layout.again_never, null, fromColumns, toViews, 2, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView moves the adapter's cursor to this position. The "mark", "bis" and
                // "libro" reads below therefore belong to the same row being bound.
                cursor = getCursor();
                View view = super.getView(position, convertView, parent);
                currentHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                final TextView verseView = currentHolder.verseText;
                final TextView verseNumberView = currentHolder.verseNumber;
                final TextView chapterView = currentHolder.chapter;
                final TextView bookView = currentHolder.bookName;
                final TextView commentView = currentHolder.comment;
                final TextView noteView = currentHolder.note;
                final ImageView menuImage = currentHolder.overflowButton;
                final ImageView shareImage = currentHolder.facebookButton;
                final String chapterText = chapterView.getText().toString();
                final String verseNumber = verseNumberView.getText().toString();
                // Verse text is decoded with ForwardAshdod.decodeKey and then rendered as HTML.
                // The book name is looked up by id, not taken from the cursor.
                final String verseText = appHelper.decode(verseView.getText().toString(), ForwardAshdod.decodeKey);
                String markColorId = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int chapterInt = Integer.parseInt(chapterText);
                final int verseNumberInt = Integer.parseInt(verseNumber);
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookNumber = bibleDatabase.getBookNumber(bookId);
                final String bookName = bibleDatabase.getBookName(bookId);
                verseView.setText(Html.fromHtml(verseText));
                bookView.setText(bookName);
                // The chapter is shown as "N:". onContextItemSelected removes the colon again
                // before parsing.
                chapterView.setText(String.format("%s:", chapterText));

                // A non-zero mark id is mapped to a color name and then to a color. The icon and
                // text tints change only when the "modType" preference is 2. Unmarked rows always
                // get the base background and the default tints.
                if (!markColorId.equals("0")) {
                    view.setBackgroundColor(appHelper.resolveColor(appContext, appHelper.getColorName(Integer.parseInt(markColorId))));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareImage.setColorFilter(appContext.getResources().getColor(R.color.pqwkayCarmel));
                        menuImage.setColorFilter(appContext.getResources().getColor(R.color.ijehoiaJkbu));
                        chapterView.setTextColor(appContext.getResources().getColor(R.color.ijehoiaJkbu));
                        verseNumberView.setTextColor(appContext.getResources().getColor(R.color.ijehoiaJkbu));
                        bookView.setTextColor(appContext.getResources().getColor(R.color.ijehoiaJkbu));
                    }
                } else {
                    view.setBackgroundColor(backgroundColor);
                    shareImage.setColorFilter(appContext.getResources().getColor(R.color.acainPsqug));
                    menuImage.setColorFilter(appContext.getResources().getColor(R.color.siniquMoon));
                    chapterView.setTextColor(appContext.getResources().getColor(R.color.pqwkayCarmel));
                    verseNumberView.setTextColor(appContext.getResources().getColor(R.color.pqwkayCarmel));
                    bookView.setTextColor(appContext.getResources().getColor(R.color.pqwkayCarmel));
                }

                // A "bis" value of "1" sets typeface style 2, which is italic. Any other value
                // sets style 0, which is normal.
                verseView.setTypeface(null, bis.equals("1") ? 2 : 0);

                // Comments are shown only when this resource flag is "1" and the database has a
                // comment for the book, chapter and verse. Otherwise the view is hidden and
                // cleared, so recycled rows do not keep old text.
                if (getResources().getString(R.string.jdominiDeceiv).equals("1")) {
                    String comment = bibleDatabase.getComment(bookNumber, chapterInt, verseNumberInt);
                    if (comment != null) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(Html.fromHtml(comment));
                    } else {
                        commentView.setVisibility(View.GONE);
                        commentView.setText("");
                    }
                } else {
                    commentView.setVisibility(View.GONE);
                    commentView.setText("");
                }

                if (getResources().getString(R.string.wfrogsYeahm).equals("1")) {
                    String note = bibleDatabase.getNote(bookNumber, chapterInt, verseNumberInt);
                    if (note != null) {
                        noteView.setVisibility(View.VISIBLE);
                        // Only the text before the first "|" is shown, in quotes. For example,
                        // "abc|def" is displayed as "abc" with quote marks around it.
                        noteView.setText(String.format("\"%s\"", note.split("\\|")[0]));
                    } else {
                        // Unlike the comment view, the hidden note view keeps its text.
                        // onCreateContextMenu reads this text to decide whether to offer item
                        // 7777.
                        noteView.setVisibility(View.GONE);
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }

                // Tapping a row opens its chapter at this verse. The chapter count is looked up at
                // click time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appHelper.openChapter(appContext, bookName, chapterInt, bookId, verseNumberInt, bibleDatabase.getChapterCount(bookId), 0);
                    }
                });

                menuImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overflow icon opens the same context menu that a long press on the
                        // row opens.
                        openContextMenu(v);
                    }
                });

                shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fbText = appHelper.buildShareText(appContext, "FB", bookName, chapterText, verseNumber, verseText);
                        if (analytics != null) {
                            analytics.trackEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(fbText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(FearedTidin.this).show(linkContent);
                    }
                });

                return view;
            }
        };
        listView.setAdapter(adapter);
        // Registering the list makes long presses open the menu from onCreateContextMenu, which
        // onContextItemSelected then handles.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
            }
        });
        if (verseIndex != 0) {
            // The scroll is posted so that it runs after the list has been laid out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hunger_northw, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyComItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout verseLayout = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) verseLayout.getTag();
        TextView commentView = holder.comment;
        TextView noteView = holder.note;
        String verseId = String.valueOf(info.id);
        String commentText = String.valueOf(commentView.getText());
        String noteText = String.valueOf(noteView.getText());
        // The listen item is always hidden on this screen.
        listenItem.setVisible(false);
        if (getResources().getString(R.string.jdominiDeceiv).equals("0")) {
            copyComItem.setVisible(false);
        }
        // The copy-comment item is hidden when the comment flag is "0", when the comment is empty,
        // or when the comment equals the copy-confirmation string.
        if (commentText.equals("") || commentText.contentEquals(appContext.getResources().getText(R.string.esightSpeakin))) {
            copyComItem.setVisible(false);
        }
        // When notes are enabled and the row shows a note, the note item gets a different title
        // and a "copy note" item (7777) is added at order 9.
        if (getResources().getString(R.string.wfrogsYeahm).equals("0")) {
            noteItem.setVisible(false);
        } else if (!noteText.equals("")) {
            noteItem.setTitle(getResources().getText(R.string.wshoveTroops));
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.deidawHelpers));
        }
        // The WhatsApp item is shown only when isWhatsappInstalled reports true.
        whatsItem.setVisible(appHelper.isWhatsappInstalled(appContext));
        if (bibleDatabase.isBookmarked(verseId)) {
            favItem.setTitle(getResources().getText(R.string.rkuoeySituat));
        }
        // A background equal to the list background means the row is unmarked. The mark item's
        // title changes to match.
        if (((ColorDrawable) verseLayout.getBackground()).getColor() == backgroundColor) {
            markItem.setTitle(getResources().getText(R.string.sqmdgkDeeds));
        } else {
            markItem.setTitle(getResources().getText(R.string.ibelongeInquisi));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.castle_deceitf, menu);
        MenuItem noteMenuItem = menu.findItem(R.id.menu_notes);
        MenuItem storeMenuItem = menu.findItem(R.id.menu_store);
        MenuItem videoMenuItem = menu.findItem(R.id.menu_video);
        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            storeMenuItem.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            videoMenuItem.setVisible(false);
        }
        // The notes item is always hidden on this screen. Store and video are shown only when
        // isFeatureEnabled allows them.
        noteMenuItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending snackbar is removed so that it cannot run against a destroyed activity.
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        // The adapter is detached before the cursor is closed, so the list never binds from a
        // closed cursor.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (currentHolder != null) {
            currentHolder = null;
        }
        if (noteChanged) {
            NoteStore.instance.close();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A "From" value of 1 picks one message. Any other non-zero value picks the other. 0
            // or a missing extra does nothing.
            int from = extras.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int toastMessage = from == 1 ? R.string.lvanityShortl : R.string.nsittetPeradve;
                Handler handler = this.handler;
                Runnable showToasts = new Runnable() {
                    @Override
                    public void run() {
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(toastMessage)), "LONG", 0);
                    }
                };
                pendingToast = showToasts;
                // The snackbar is delayed by 300 ms and kept in pendingToast, so onPause or
                // onDestroy can cancel it.
                handler.postDelayed(showToasts, 300L);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        // Branches that set intent fall through to startActivity at the end. The feedback, store,
        // video and rejected ads branches return early.
        if (itemId == R.id.menu_fav) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Favorites");
            }
            intent = new Intent(this, DeliveEphesda.class);
        } else if (itemId == R.id.menu_high) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightedActivity.class);
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Feedback");
            }
            Intent feedbackIntent = new Intent("android.intent.action.SEND");
            // The email intent carries the recipient and a subject that ends with this package
            // name. The chooser appears only for message/rfc822 handlers.
            feedbackIntent.putExtra("android.intent.extra.EMAIL", new String[]{getResources().getString(R.string.vadullRunnin)});
            feedbackIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.dbethavStamped) + ": " + getPackageName());
            feedbackIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(feedbackIntent, getResources().getString(R.string.mpuniteSins)));
            return true;
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Store");
            }
            appHelper.openFeature(appContext, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Video");
            }
            appHelper.openFeature(appContext, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Remove ads");
            }
            // If either of these resource strings is empty, the ads item does nothing and still
            // reports the click as handled.
            if (appContext.getResources().getString(R.string.csorryDisplea).equals("") || appContext.getResources().getString(R.string.xleviteForsook).equals("")) {
                return true;
            }
            intent = new Intent(this, SubscriptionActivity.class);
        } else if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Note menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
        } else {
            // The up arrow behaves like Back. The call still falls through to super.
            if (itemId == android.R.id.home) {
                onBackPressed();
            }
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onDestroy's cleanup, so no snackbar or sheet outlives the visible activity.
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The font step is spliced into a float literal. For example, fontSize 2 gives "1.2f",
        // which parses to 1.2, and fontSize 15 gives 1.15. Float.parseFloat accepts the trailing
        // f.
        String fontScale = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        // "ExtraData" is cleared every time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. The loader queries the provider's notes URI with no
        // projection, selection or sort order, so it returns all columns, including mark, bis and
        // libro.
        Uri uri = BibleContentProvider.getInstance().notesUri;
        return new CursorLoader(appContext, uri, null, null, null, null);
    }
}
