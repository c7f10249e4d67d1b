/*
 * Lists the chapters of one book in a grid backed by a cursor loader and opens the reading screen
 * for the chapter that is tapped. onCreate reads the book id, name and daily flag from the intent
 * extras, starts the loader, fetches the last chapter recorded for the book, and may show a rating
 * dialog or a shortcut prompt. The loader callbacks feed the cursor to the adapter, whose getView
 * highlights the last chapter, and a tap stores the new last chapter and starts FirstfrReape. The
 * options menu opens other screens, toggles night mode and shares the app. The lifecycle methods
 * apply the font scale, rebuild the screen on restart and reload ads after an interstitial was
 * requested.
 */
package study.bible.grace.to.you.puttetprevail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.ChapterCursorAdapter;
import ads.AdsManager;

import java.util.ArrayList;

import study.bible.grace.to.you.BaseActivity;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.HighlightedActivity;
import study.bible.grace.to.you.activities.SubscriptionActivity;
import study.bible.grace.to.you.tools.BibleContentProvider;
import study.bible.grace.to.you.tools.SettingsActivity;
import study.bible.grace.to.you.verse.VerseThought;

public class RequiMoney extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private AppCompatActivity host;
    private GridView gridView;
    private Dialog dialog;
    /**
     * Set once the title has been tapped to show an interstitial; onStop and onDestroy then reload
     * ads.
     */
    private boolean shouldRefresh;

    private ChapterCursorAdapter chapterAdapter;
    /**
     * Overwritten by every getView call, so it holds the holder of the cell drawn most recently,
     * not of a chosen cell.
     */
    private ChapterCursorAdapter.ChapterViewHolder selectedHolder;
    private TextView selectedText;
    private String lastChapter;
    private TextView titleView;
    /**
     * Row count of the latest cursor, passed on as "ChapQuant"; null until the first load
     * finishes.
     */
    private Integer chapterCount;
    private Integer bookId;
    private String bookName;
    /**
     * From the "Daily" extra, which getInt turns into 0 when the key is missing; a non-zero value
     * makes a chapter tap close this screen before the reader opens.
     */
    private Integer dailyFlag;
    private int modType;
    private int fontSize;


    /**
     * Binds the cursor's "capitulo" column to the cell's text view, whose text getView and the
     * click handler treat as the chapter number.
     */
    String[] columns = new String[] {"capitulo"};
    int[] to = new int[] {R.id.ocounteMaresh};

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (chapterAdapter != null) {
            // Detaches the cursor before the loader lets go of it and closes it, so the adapter
            // keeps no stale data.
            Cursor oldCursor = chapterAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored, which leaves the previous cursor and chapterCount in
        // place.
        if (data != null && !data.isClosed()) {
            chapterAdapter.swapCursor(data);
            chapterCount = data.getCount();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BibleContentProvider.getInstance().chaptersUri;
        // The book id is passed in the sort-order argument, and no projection or selection is
        // given; the provider receives the id there.
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookId));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.receiv_prophe);
        host = this;
        appHelper.applyWindowStyle(context, getWindow());
        ForwardAshdod.visitCount = 0;

        ActionBar actionBar = this.getSupportActionBar();

        if (analytics != null) {
            analytics.trackScreen(this, "Chapters");
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt gives 0 for a missing key, so a missing book id becomes book 0.
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // Initialize the chapter loader
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            lastChapter = appHelper.getLastChapter(context, bookName);
            modType = prefs.getInt("modType", 1);
            // The default font size is a string resource parsed as an integer; onResume turns the
            // stored value into a scale.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wavengeRemov)));

            int shorcutInstalled = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);

            // Runs only from the second run on and shows at most one prompt. An even run count
            // with no earlier rate call shows the rating dialog; otherwise the shortcut prompt
            // appears if the stored shortcut version differs from the current version code and a
            // shortcut can be added. For example, numRun 4 with rateMeCall 0 gives the dialog,
            // while numRun 3 goes to the shortcut check.
            if (numRun >= 2) {
                if ((numRun % 2) == 0 && rateMeCall == 0) {
                    dialog = appHelper.showRateDialog(context);
                } else if (shorcutInstalled != appHelper.getAppVersionCode(context) && appHelper.canAddShortcut(context)) {
                    appHelper.showShortcutPrompt(context);
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                @SuppressLint("InflateParams")
                View cView = LayoutInflater.from(this).inflate(R.layout.forev_heathe, null);
                titleView = cView.findViewById(R.id.nmyselfAbomina);

                actionBar.setCustomView(cView);
                actionBar.setDisplayShowCustomEnabled(true);

                titleView.setText(bookName);
            }

            gridView = findViewById(R.id.ntrumpJdnur);
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            chapterAdapter = new ChapterCursorAdapter(RequiMoney.this,
                    R.layout.iscah_chezib, null,
                    columns, to,
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Get the current view
                    View v = super.getView(position, convertView, parent);
                    // Cells can be recycled through convertView, so the background and colour are
                    // set on every call; without this a reused cell would keep an old highlight.
                    selectedHolder = (ChapterCursorAdapter.ChapterViewHolder) v.getTag();

                    if (selectedHolder != null) {
                        TextView text1 = selectedHolder.textView;
                        String chapter = text1.getText().toString();

                        // Compared as text, so lastChapter must be written the same way as the
                        // cell; "3" matches chapter 3.
                        if (chapter.equals(lastChapter)) {
                            gridView.setItemChecked(position, true);
                            text1.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.seven_babylon));

                            text1.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            text1.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.house_wrestl));
                            text1.setTextColor(getResources().getColor(R.color.pqwkayCarmel));
                        }
                    }

                    return v;
                }
            };

            gridView.setAdapter(chapterAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    selectedText = view.findViewById(R.id.ocounteMaresh);
                    // The cell text must be a plain integer such as "12" for this parse to
                    // succeed.
                    Integer selectedChapter = Integer.valueOf(selectedText.getText().toString());

                    view.setSelected(true);
                    selectedText.setBackgroundResource(R.drawable.saints_vpsjy);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));


                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved under "last" followed by the book name, so each book keeps its own
                    // last chapter.
                    editor.putString("last" + bookName, String.valueOf(selectedChapter));
                    editor.apply();

                    Intent i = new Intent(RequiMoney.this, FirstfrReape.class);
                    i.putExtra("Book", bookId);
                    i.putExtra("Chap", selectedChapter);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);

                    // finish runs before startActivity, so when the daily flag is set this screen
                    // does not stay beneath the reader.
                    if (dailyFlag != 0) {
                        finish();
                    }

                    startActivity(i);
                }
            });
        }

        // titleView exists only when there were extras and an action bar, so the tap handler is
        // attached only in that case.
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current book id along with the interstitial request.
                    AdsManager.INSTANCE.showInterstitial(context, bookId);
                    shouldRefresh = true;
                }
            });
        }

        // Posted so the scroll runs after the grid has been laid out; the stored chapter number is
        // used directly as the adapter position.
        if (lastChapter != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(lastChapter));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.therefo_behold, menu);

        MenuItem change = menu.findItem(R.id.menu_night);
        final MenuItem storeItem = menu.findItem(R.id.menu_store);
        final MenuItem videoItem = menu.findItem(R.id.menu_video);
        final MenuItem homeItem = menu.findItem(R.id.menu_home);
        // Home is always shown; the store and video entries are hidden unless their feature codes
        // are enabled.
        homeItem.setVisible(true);

        if (!appHelper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // modType 2 is the night setting (setDefaultNightMode(2) below), so the toggle entry gets
        // its other title.
        if (modType == 2) {
            change.setTitle(getResources().getString(R.string.ogatherDevice));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (chapterAdapter != null) {
            // Detaching the cursor and the adapter drops the grid's references to its data once
            // the activity is destroyed.
            chapterAdapter.swapCursor(null);
        }

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (selectedHolder != null) {
            selectedHolder = null;
        }
        if (shouldRefresh) {
            AdsManager.INSTANCE.reloadAds();
        }

        if (dialog != null) {
            // Closes the rating dialog if one was shown, so its window is not left attached to a
            // destroyed activity.
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        Intent intent;

        if (menuId == R.id.menu_home) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Home");
            }
            intent = new Intent(RequiMoney.this, HomeActivity.class);

        } else if (menuId == R.id.menu_fav) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Favorites");
            }
            intent = new Intent(RequiMoney.this, DeliveEphesda.class);

        } else if (menuId == R.id.menu_notes) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Notes");
            }
            intent = new Intent(RequiMoney.this, FearedTidin.class);

        } else if (menuId == R.id.menu_high) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Marked");
            }
            intent = new Intent(RequiMoney.this, HighlightedActivity.class);

        } else if (menuId == R.id.menu_daily) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Daily");
            }

            intent = new Intent(RequiMoney.this, VerseThought.class);
            // Fields are read by position: 0 chapter count, 1 verse text, 2 book id, 3 book name,
            // 4 verse number, 5 chapter number and 7 image id. An empty list opens the screen with
            // no extras.
            ArrayList<String> vArray = appHelper.getDailyVerse(context);

            if (vArray.size() > 0) {
                int chapterQuant = Integer.parseInt(vArray.get(0));
                String v_text = vArray.get(1);
                int b_id = Integer.parseInt(vArray.get(2));
                String b_name = vArray.get(3);
                int v_number = Integer.parseInt(vArray.get(4));
                int c_number = Integer.parseInt(vArray.get(5));
                int img_id = Integer.parseInt(vArray.get(7));

                intent.putExtra("ChapQuant", chapterQuant);
                intent.putExtra("v_text", v_text);
                intent.putExtra("b_name", b_name);
                intent.putExtra("v_number", v_number);
                intent.putExtra("c_number", c_number);
                intent.putExtra("b_id", b_id);
                intent.putExtra("imgBg", img_id);
                intent.putExtra("from", "daily");
            }

        } else if (menuId == R.id.menu_random) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Random");
            }
            // Opens the same screen as the daily entry, but with no extras.
            intent = new Intent(RequiMoney.this, VerseThought.class);

        } else if (menuId == R.id.menu_night) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Night");
            }
            // When a button is clicked, modify the theme mode and recreate to apply changes
            // On next onCreate (recreate call) the theme mode is applied
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(1);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(2);
                modType = 2;
            }

            // Store preference for future use
            prefs.edit().putInt("modType", modType).apply();

            // recreate rebuilds the activity so the new mode takes effect; it is skipped while the
            // activity is finishing.
            if (host != null && !host.isFinishing()) {
                host.recreate();
            }
            return true;
        } else if (menuId == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Rate Us");
            }
            appHelper.rateApp(context);
            return true;
        } else if (menuId == R.id.menu_more) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.gafflicBurden)));

        } else if (menuId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Feedback");
            }

            Intent sendEmail = new Intent(Intent.ACTION_SEND);
            sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.vadullRunnin)});
            sendEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dbethavStamped) + ": " + getPackageName());
            sendEmail.setType("message/rfc822");

            intent = Intent.createChooser(sendEmail, getResources().getString(R.string.mpuniteSins));

        } else if (menuId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Settings");
            }
            intent = new Intent(RequiMoney.this, SettingsActivity.class);

        } else if (menuId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Remove ads");
            }
            // Nothing to open while either string is empty
            if (context.getResources().getString(R.string.csorryDisplea).equals("") || context.getResources().getString(R.string.xleviteForsook).equals("")) {
                return true;
            }
            intent = new Intent(RequiMoney.this, SubscriptionActivity.class);
        } else if (menuId == R.id.menu_share) {

            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Share app");
            }
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bpreachVeril));
            // The share text is the resource message, then a newline, then the store link for this
            // package.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tseasonsTrustet) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            intent.setType("text/plain");

            intent = Intent.createChooser(intent, getResources().getString(R.string.kleastRedee));

        } else if (menuId == R.id.menu_store) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Store");
            }
            appHelper.openFeature(context, "str");
            return true;
        } else if (menuId == R.id.menu_video) {
            if (analytics != null) {
                analytics.trackEvent(context, "Chapter menu", "Click", "Video");
            }
            appHelper.openFeature(context, "vid");
            return true;
        } else if (menuId == android.R.id.home) {
            // onBackPressed already finishes the activity; super still handles the item
            // afterwards.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Coming back to this screen restarts it from its original intent, so onCreate runs again
        // and reloads the last chapter, the prompts and the settings.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the scale as text: fontSize 5 gives "1.5f", that is 1.5, and fontSize 12 gives
        // "1.12f", that is 1.12; Float.parseFloat accepts the trailing f.
        String fSize = "1." + fontSize + "f";
        appHelper.applyFontScale(RequiMoney.this, getResources().getConfiguration(), Float.parseFloat(fSize));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ads are reloaded here as well as in onDestroy once an interstitial has been requested
        // from the title tap.
        if (shouldRefresh) {
            AdsManager.INSTANCE.reloadAds();
        }
    }
}
