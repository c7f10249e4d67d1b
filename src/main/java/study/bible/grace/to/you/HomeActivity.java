/*
 * Shows the home screen: a grid of books loaded through a CursorLoader from one of three
 * BibleContentProvider URIs, switched by three tabs or by swipes on the grid. selectTab styles the
 * tabs, sets currentUri and schedules a delayed scroll toward the last opened book. Each tab click
 * then restarts loader 112, so onCreateLoader queries the new URI and onLoadFinished swaps the
 * cursor into the adapter. onCreate also reads stored preferences and, on launches from the splash
 * or intro screen, counts runs to schedule the daily alarm and show prompts. The options menu and
 * onResume open other screens, back opens an exit dialog, and onPause and onDestroy cancel the
 * pending scroll.
 */
package study.bible.grace.to.you;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import adapter.BookAdapter;

import utils.SwipeListener;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

import study.bible.grace.to.you.tools.AnalyticsTracker;
import study.bible.grace.to.you.tools.BibleContentProvider;
import study.bible.grace.to.you.tools.SettingsActivity;
import study.bible.grace.to.you.puttetprevail.RequiMoney;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.activities.HighlightedActivity;
import study.bible.grace.to.you.puttetprevail.FearedTidin;
import study.bible.grace.to.you.activities.SubscriptionActivity;
import study.bible.grace.to.you.verse.VerseThought;

/**
 * Registers itself as the callbacks for loader id 112 in both initLoader and restartLoader, so all
 * three book lists share one loader whose query URI is read from currentUri each time it is
 * created.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private TextView titleView;
    /**
     * Launch source read from the "Ref" extra; "nulo" stands for no source, and only "Splash" or
     * "IntroActivity" trigger the launch counting in onCreate.
     */
    private String refName = "nulo";
    private TextView selectedBookLabel;
    /**
     * Set in onCreate by parsing the liniquitSprink string resource; static, so every instance
     * shares the last parsed value. selectTab uses it as the offset between stored book ids and
     * tabThree positions, and onCreate hides the tab bar when it is below 30.
     */
    public static int scrollStep;
    /**
     * URI of the list in view; selectTab assigns one of three BibleContentProvider fields and
     * onCreateLoader queries it, so it must be set before the loader restarts.
     */
    private Uri currentUri;
    /**
     * Holds only the most recently posted scroll, which onPause and onDestroy remove from the
     * grid.
     */
    private Runnable scrollRunnable;
    private Dialog exitDialog, promoDialog, toolDialog;
    /**
     * Set to this in onCreate; used as the context for loaders and permission checks, and checked
     * with isFinishing before dialogs are shown or the screen is recreated.
     */
    private AppCompatActivity hostActivity;
    private BookAdapter bookAdapter;
    private TextView tabOne, tabTwo, tabThree;
    /**
     * Editor over prefs created once in onCreate and reused by the tab and grid click listeners.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Pending screen name read from the ExtraData preference; onResume opens the matching screen
     * once and then clears it.
     */
    private String extraData;
    private BookAdapter.Listener adapterListener;
    /**
     * fontSize feeds the font scale in onResume, lastBookIndex is read once in onCreate and steers
     * the scroll in selectTab, and nightMode holds the AppCompatDelegate mode (1 day, 2 night).
     */
    private int fontSize, lastBookIndex, nightMode;
    /**
     * Paired by index with viewIds: the nombre column of each row is bound into the R.id.book view
     * of the item layout.
     */
    private final String[] columnNames = {"nombre"};
    private final int[] viewIds = {R.id.book};
    private GridView bookGrid;

    /**
     * Posts the scroll to the grid's message queue with a 500 ms delay, so it acts on whatever
     * cursor the adapter holds by then; a null grid does nothing.
     */
    public void scrollToPosition(final GridView grid, final int position) {
        if (grid != null) {
            grid.postDelayed(this.scrollRunnable = new Runnable() {

                @Override
                public void run() {
                    // Zero or negative positions leave the grid alone. Example: position 10
                    // selects index 9 and smooth-scrolls index 8 to the top over 120 ms, leaving
                    // one row visible above the target.
                    if (position > 0) {
                        grid.setSelection(position - 1);
                        grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }

    /**
     * Moves to the neighbouring tab by clicking it, so the tab's listener does the styling, the
     * preference write and the loader restart. The tabs form a ring: "next" goes tabOne to tabTwo
     * to tabThree and back, "prev" runs the reverse; any other direction, or a currentUri matching
     * none of the three, does nothing.
     */
    public void clickNavigation(String direction) {
        TextView target = null;
        switch (direction) {
            case "prev":
                // Identity comparison works only because currentUri is always assigned from these
                // same BibleContentProvider fields.
                if (currentUri == BibleContentProvider.getInstance().booksUri) {
                    target = tabThree;
                } else if (currentUri == BibleContentProvider.getInstance().oldBooksUri) {
                    target = tabOne;
                } else if (currentUri == BibleContentProvider.getInstance().newBooksUri) {
                    target = tabTwo;
                }
                break;
            case "next":
                if (currentUri == BibleContentProvider.getInstance().booksUri) {
                    target = tabTwo;
                } else if (currentUri == BibleContentProvider.getInstance().oldBooksUri) {
                    target = tabThree;
                } else if (currentUri == BibleContentProvider.getInstance().newBooksUri) {
                    target = tabOne;
                }
                break;
        }
        if (target == null) {
            return;
        }
        target.performClick();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Null or closed cursors are ignored; the cursor returned by swapCursor is not closed
        // here, because a CursorLoader closes the cursors it delivered itself.
        if (cursor != null && !cursor.isClosed()) {
            this.bookAdapter.swapCursor(cursor);
        }
    }

    /**
     * Styles the chosen tab, points currentUri at its list and schedules a scroll toward
     * lastBookIndex; it does not reload, so callers restart the loader afterwards. Names map to
     * indexes "wsisterBlood" 0, "udominioFatnes" 1, "zsicknesKoxc" 2, and any other string stays
     * -1 and is handled like 2.
     */
    public void selectTab(String tab, GridView grid) {
        byte tabIndex = -1;
        switch (tab) {
            case "wsisterBlood":
                tabIndex = 0;
                break;
            case "udominioFatnes":
                tabIndex = 1;
                break;
            case "zsicknesKoxc":
                tabIndex = 2;
                break;
        }

        int position;
        int lastBook = lastBookIndex;
        // Index 2 or an unknown name: tabOne with the full booksUri list, scrolled to the stored
        // id unchanged.
        if (tabIndex != 0) {
            if (tabIndex != 1) {
                tabOne.setBackgroundResource(R.drawable.tab_selected);
                tabThree.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);
                tabOne.setTextColor(this.getResources().getColor(R.color.tab_selected_text));
                // -1 is the int value of opaque white, used as the text colour of the unselected
                // tabs.
                tabThree.setTextColor(-1);
                tabTwo.setTextColor(-1);
                currentUri = BibleContentProvider.getInstance().booksUri;
                position = lastBook;
            } else {
                tabThree.setBackgroundResource(R.drawable.tab_selected);
                tabOne.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);
                tabOne.setTextColor(-1);
                tabThree.setTextColor(this.getResources().getColor(R.color.tab_selected_text));
                tabTwo.setTextColor(-1);
                currentUri = BibleContentProvider.getInstance().newBooksUri;
                // Books of the second section are indexed after the first scrollStep entries
                if (lastBook < scrollStep) {
                    this.scrollToPosition(grid, 0);
                    return;
                }
                // Example with scrollStep 39: lastBook 45 scrolls to position 6, while lastBook 20
                // was sent to the top above.
                position = lastBook - scrollStep;
            }
        } else {
            // Index 0: tabTwo with oldBooksUri. A stored id above scrollStep sends the grid to the
            // top; with scrollStep 39, lastBook 12 scrolls to 12 and lastBook 45 to the top.
            tabTwo.setBackgroundResource(R.drawable.tab_selected);
            tabThree.setBackgroundResource(0);
            tabOne.setBackgroundResource(0);
            tabOne.setTextColor(-1);
            tabThree.setTextColor(-1);
            tabTwo.setTextColor(this.getResources().getColor(R.color.tab_selected_text));
            currentUri = BibleContentProvider.getInstance().oldBooksUri;
            position = lastBook;
            if (lastBook > scrollStep) {
                this.scrollToPosition(grid, 0);
                return;
            }
        }

        this.scrollToPosition(grid, position);
    }

    /**
     * Replaces the default back action, so back never finishes the activity by itself; only the
     * dialog's buttons exit. A new dialog is built on every press and stored in exitDialog, so
     * onDestroy dismisses only the latest one.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        // It must be requested before setContentView.
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        Button yesButton = dialogLayout.findViewById(R.id.yes);
        Button moreButton = dialogLayout.findViewById(R.id.more);
        Button noButton = dialogLayout.findViewById(R.id.no);
        ImageView closeButton = dialogLayout.findViewById(R.id.close_button);
        exitDialog.setContentView(dialogLayout);
        // Showing a dialog over a finishing activity fails for lack of a valid window token, so in
        // that case the dialog is built but not shown.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            exitDialog.show();
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Marks the app as not running before finishAffinity closes this activity and
                // those below it in the task.
                appHelper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Exit menu", "Button", "More");
                }

                // Opens the gafflicBurden string resource as a URI with ACTION_VIEW, then exits
                // the same way as the yes button.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(getString(R.string.gafflicBurden)));
                startActivity(intent);
                appHelper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }

            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the tab views come first, scrollStep is parsed before selectTab uses it,
        // preferences are read before the launch logic, and selectTab runs before initLoader so
        // the first query uses the stored tab's URI.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        hostActivity = this;
        appHelper.applyWindowStyle(appContext, this.getWindow());
        tabOne = findViewById(R.id.tab_one);
        tabTwo = findViewById(R.id.tab_two);
        tabThree = findViewById(R.id.tab_three);
        // Throws NumberFormatException if the resource is not an integer. Below 30 the tab bar is
        // hidden, leaving the grid swipes as the only way to switch lists.
        scrollStep = Integer.parseInt(this.appContext.getString(R.string.liniquitSprink));
        LinearLayout tabBar = findViewById(R.id.tab_bar);
        if (scrollStep < 30) {
            tabBar.setVisibility(View.GONE);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ForwardAshdod.decodeKey = prefs.getString("etelmelaDiscr", "DEFAULT");
        fontSize = prefs.getInt("fontSize", Integer.parseInt(this.appContext.getString(R.string.wavengeRemov)));
        // Id of the last opened book, written by the grid click listener; selectTab scrolls toward
        // it.
        lastBookIndex = prefs.getInt("lastBook", 0);
        // Defaults to "zsicknesKoxc", which selectTab maps to tabOne and the full booksUri list.
        String lastTab = prefs.getString("lastTab", "zsicknesKoxc");
        int runCount = prefs.getInt("numRun", 0);
        int alarmSet = prefs.getInt("isAlarm", 0);
        nightMode = prefs.getInt("modType", 1);
        String verseTime = defaultPrefs.getString("verTime", appHelper.getDefaultVerseTime());
        extraData = prefs.getString("ExtraData", "");
        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);
        // Current permission states are written into the default preferences on every creation, so
        // the stored flags follow grants or revocations made outside the app.
        boolean hasLocation = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
        boolean hasPhoneState = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), "android.permission.READ_PHONE_STATE");
        // canDrawOverlays exists only from API 23; the short-circuit yields false on older
        // releases without calling it.
        boolean canOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this.appContext);
        defaultPrefs.edit().putBoolean("pref_perm_location", hasLocation).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", hasPhoneState).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", canOverlay).apply();
        // With readAgain false, defaults from R.xml.pref are written only the first time and never
        // overwrite existing values.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();
        // Applies the stored mode (default 1, MODE_NIGHT_NO) before the action bar and views below
        // are set up.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            refName = extras.getString("Ref");
        }

        // A missing "Ref" extra leaves null, so both null and empty are turned into "nulo".
        if (refName == null || refName.isEmpty()) {
            refName = "nulo";
        }

        this.appHelper.initialize(this.appContext.getApplicationContext());
        this.appHelper.initializeServices(this.appContext.getApplicationContext());
        if (analytics != null) {
            analytics.trackScreen(hostActivity, "Home");
        }

        // Launch counting and the prompts run only when opened with Ref "Splash" or
        // "IntroActivity", not when other screens start this one.
        if (refName.equals("Splash") || refName.equals("IntroActivity")) {
            ++runCount;
            prefs.edit().putInt("numRun", runCount).apply();
            String time;
            int minute;
            int hour;
            String[] timeParts;
            // The alarm is scheduled at most once, because isAlarm is set to 1 afterwards, and
            // only while the daily_alarm_enabled resource reads "1".
            if (alarmSet == 0 && this.getResources().getString(R.string.daily_alarm_enabled).equals("1")) {
                // verTime must be hour:minute; parsing drops leading zeros, so "07:05" becomes
                // "7:5". A value without a colon throws ArrayIndexOutOfBoundsException.
                timeParts = verseTime.split(":");
                minute = Integer.parseInt(timeParts[1]);
                hour = Integer.parseInt(timeParts[0]);
                time = String.valueOf(hour) + ":" + String.valueOf(minute);
                this.appHelper.scheduleAlarm(1, time, this.appContext, "day", "silengeshur.PossessHimsel", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Tool dialog on every even launch from the second onward (2, 4, 6 and so on) while
            // rateMeTool is 0.
            if (rateMeTool == 0 && runCount >= 2 && runCount % 2 == 0) {
                this.toolDialog = this.appHelper.showToolDialog(this, "tool");
            }

            // Rating dialog only on the listed launch counts, such as the 3rd or the 45th, and
            // only while rateMeNow is 0, a promotion is available and analytics exists.
            if (rateMeNow == 0 && (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 11 || runCount == 15
                    || runCount == 19 || runCount == 23 || runCount == 27 || runCount == 33 || runCount == 39
                    || runCount == 45) && appHelper.isPromoAvailable(appContext) && this.refName != null
                    && this.analytics != null) {
                this.promoDialog = this.appHelper.showRateDialog(this);
            }
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // A custom view replaces the default title so the title text can take the click
            // listener set further down.
            View titleLayout = LayoutInflater.from(this).inflate(R.layout.action_bar_home, null);
            titleView = titleLayout.findViewById(R.id.action_bar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(titleLayout);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0.0F);
            titleView.setText(this.getResources().getString(R.string.home_title));
        }

        bookGrid = findViewById(R.id.book_grid);
        bookGrid.setTextFilterEnabled(true);
        // Single choice lets the last tapped book stay checked.
        bookGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        this.selectTab(lastTab, this.bookGrid);
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this);
        // Created with a null cursor; rows appear once onLoadFinished swaps in the first result.
        this.bookAdapter = new BookAdapter(this.appContext, R.layout.item_book, null, this.columnNames, this.viewIds, 2) {};
        this.bookGrid.setAdapter(this.bookAdapter);
        // Each tab click saves its name as lastTab, restyles through selectTab and restarts loader
        // 112 so onCreateLoader queries the new currentUri. The three listeners differ only in the
        // tab name.
        this.tabOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelper.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "zsicknesKoxc").apply();
                selectTab("zsicknesKoxc", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });
        this.tabTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelper.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "wsisterBlood").apply();
                selectTab("wsisterBlood", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });
        this.tabThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelper.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "udominioFatnes").apply();
                selectTab("udominioFatnes", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });
        this.bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The id is the adapter's row id, which a cursor adapter takes from the _id
                // column. It is saved as lastBook and passed as "Book" with the shown name.
                // lastBookIndex itself is not updated, so selectTab keeps the value read in
                // onCreate until the activity is created again.
                selectedBookLabel = itemView.findViewById(R.id.book);
                String bookName = selectedBookLabel.getText().toString();
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                itemView.setSelected(true);
                Intent intent = new Intent(HomeActivity.this, RequiMoney.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });
        this.titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without analytics the title click does nothing; with it, the event is logged and
                // the rate dialog opens.
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Home title", "Click", "Play");
                    promoDialog = appHelper.showRateDialog(HomeActivity.this);
                }

            }
        });
        // Swipes on the grid call clickNavigation: left moves to the next tab, right to the
        // previous one.
        this.bookGrid.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeLeft() {
                clickNavigation("next");
            }

            @Override
            public void onSwipeRight() {
                clickNavigation("prev");
            }
        });
        this.appHelper.applyGlobals(ForwardAshdod.getShared());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Store and video entries are hidden unless appHelper reports the features "str" and
        // "vid". In night mode (2) the night entry takes the ogatherDevice string as its title.
        // Returning true shows the menu.
        MenuCompat.setGroupDividerEnabled(menu, true);
        this.getMenuInflater().inflate(R.menu.menu_home, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        if (!this.appHelper.isFeatureEnabled(this.appContext, "str")) {
            storeItem.setVisible(false);
        }

        if (!this.appHelper.isFeatureEnabled(this.appContext, "vid")) {
            videoItem.setVisible(false);
        }

        if (nightMode == 2) {
            nightItem.setTitle(this.getResources().getString(R.string.ogatherDevice));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Releases what the screen holds: detaches the adapter, drops its cursor without closing
        // it, dismisses any of the three dialogs and removes the pending scroll.
        super.onDestroy();
        this.appHelper.setForeground(false, this);
        extraData = null;
        GridView grid = bookGrid;
        if (grid != null) {
            grid.setAdapter(null);
        }

        SimpleCursorAdapter adapter = bookAdapter;
        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (adapterListener != null) {
            adapterListener = null;
        }

        Dialog dialog = exitDialog;
        if (dialog != null) {
            dialog.dismiss();
            exitDialog.cancel();
        }

        dialog = promoDialog;
        if (dialog != null) {
            dialog.dismiss();
            promoDialog.cancel();
        }

        dialog = toolDialog;
        if (dialog != null) {
            dialog.dismiss();
            toolDialog.cancel();
        }

        grid = bookGrid;
        if (grid != null) {
            Runnable runnable = scrollRunnable;
            if (runnable != null) {
                grid.removeCallbacks(runnable);
            }
        }

        // The pending screen request is cleared so a later launch does not act on a stale value.
        this.getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch logs an analytics event when analytics exists. It then either handles the
        // action itself and returns, or builds an intent for the shared startActivity at the end.
        // Unknown ids return true and do nothing.
        int itemId = item.getItemId();
        Intent intent;
        if (itemId == R.id.menu_daily) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Chapter menu", "Click", "Daily");
            }

            intent = new Intent(this, VerseThought.class);
            ArrayList<String> dailyVerse = this.appHelper.getDailyVerse(this.appContext);
            // The daily verse list must hold at least 8 entries, read by index 0 to 7, with
            // numeric values at 0, 2, 4, 5 and 7. An empty list still opens VerseThought, but
            // with no extras.
            if (dailyVerse.size() > 0) {
                int chapterCount = Integer.parseInt(dailyVerse.get(0));
                String verseText = dailyVerse.get(1);
                int bookId = Integer.parseInt(dailyVerse.get(2));
                String bookName = dailyVerse.get(3);
                int verseNumber = Integer.parseInt(dailyVerse.get(4));
                int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                int imageBackground = Integer.parseInt(dailyVerse.get(7));
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", verseNumber);
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("from", "daily");
            }
        } else if (itemId == R.id.menu_fav) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Favorites");
            }

            intent = new Intent(this, DeliveEphesda.class);
        } else if (itemId == R.id.menu_more) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "More apps");
            }

            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(this.getResources().getString(R.string.gafflicBurden)));
        } else if (itemId == R.id.menu_notes) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Notes");
            }

            intent = new Intent(this, FearedTidin.class);
        } else if (itemId == R.id.menu_video) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Video");
            }

            this.appHelper.openFeature(this.appContext, "vid");
            return true;
        } else if (itemId == R.id.menu_rateus) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Rate Us");
            }

            this.appHelper.rateApp(this.appContext);
            return true;
        } else if (itemId == R.id.menu_high) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Marked");
            }

            intent = new Intent(this, HighlightedActivity.class);
        } else if (itemId == R.id.menu_random) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Chapter menu", "Click", "Random");
            }

            intent = new Intent(this, VerseThought.class);
        } else if (itemId == R.id.menu_settings) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Settings");
            }

            intent = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_store) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Store");
            }

            this.appHelper.openFeature(this.appContext, "str");
            return true;
        } else if (itemId == R.id.menu_feedback) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Feedback");
            }

            // ACTION_SEND with type message/rfc822 limits the chooser to apps that handle mail;
            // the subject is the dbethavStamped string followed by the package name.
            intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{this.getResources().getString(R.string.vadullRunnin)});
            intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.dbethavStamped) + ": " + this.getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, this.getResources().getString(R.string.mpuniteSins));
        } else if (itemId == R.id.menu_night) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Night");
            }

            // Any mode other than 1 switches to 1, and 1 switches to 2. Example: modType 1 becomes
            // 2 and is saved, and recreate rebuilds the screen so onCreate and the menu title pick
            // it up.
            if (this.nightMode == 2 || this.nightMode != 1) {
                AppCompatDelegate.setDefaultNightMode(1);
                this.nightMode = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(2);
                this.nightMode = 2;
            }

            prefs.edit().putInt("modType", this.nightMode).apply();
            if (hostActivity != null && !hostActivity.isFinishing()) {
                hostActivity.recreate();
            }

            return true;
        } else if (itemId == R.id.menu_share) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Share app");
            }

            intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.bpreachVeril));
            // The share text ends with a Play Store link built from this app's package name.
            intent.putExtra("android.intent.extra.TEXT", this.getResources().getString(R.string.tseasonsTrustet) + "\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, this.getResources().getString(R.string.kleastRedee));
        } else if (itemId == R.id.menu_ads) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Remove ads");
            }

            // If either of these two string resources is empty, the item does nothing.
            if (this.getResources().getString(R.string.xleviteForsook).equals("") || this.getResources().getString(R.string.csorryDisplea).equals("")) {
                return true;
            }

            intent = new Intent(this, SubscriptionActivity.class);
        } else {
            return true;
        }

        this.startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        // Cancels a pending delayed scroll so it does not run while the screen is paused.
        super.onPause();
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // No return follows finish(), so the font scale and pending-screen steps below still run
        // on a finishing activity.
        if (appHelper.shouldFinish(this)) {
            finish();
        }

        // Builds the scale from fontSize as decimal digits after "1.": 2 gives "1.2f", parsed as
        // 1.2, and 25 gives 1.25. Float.parseFloat accepts the trailing f.
        StringBuilder fontScale = new StringBuilder();
        fontScale.append("1.");
        fontScale.append(fontSize);
        fontScale.append("f");
        appHelper.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(fontScale.toString()));
        // A pending name opens its screen once: on a match the field and the stored ExtraData are
        // cleared before launch, so the next resume does nothing. An unmatched name leaves both as
        // they are. "Daily" reads the daily verse list the same way as the Daily menu item.
        String pending = extraData;
        if (pending != null && !pending.equals("")) {
            Intent intent = null;
            switch (extraData) {
                case "Daily":
                    intent = new Intent(this.appContext, VerseThought.class);
                    ArrayList<String> dailyVerse = this.appHelper.getDailyVerse(this.appContext);
                    if (dailyVerse.size() > 0) {
                        int chapterCount = Integer.parseInt(dailyVerse.get(0));
                        String verseText = dailyVerse.get(1);
                        int bookId = Integer.parseInt(dailyVerse.get(2));
                        String bookName = dailyVerse.get(3);
                        int verseNumber = Integer.parseInt(dailyVerse.get(4));
                        int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                        int imageBackground = Integer.parseInt(dailyVerse.get(7));
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("v_text", verseText);
                        intent.putExtra("b_name", bookName);
                        intent.putExtra("v_number", verseNumber);
                        intent.putExtra("c_number", chapterNumber);
                        intent.putExtra("b_id", bookId);
                        intent.putExtra("imgBg", imageBackground);
                        intent.putExtra("from", "daily");
                    }
                    break;
                case "Favorites":
                    intent = new Intent(this.appContext, DeliveEphesda.class);
                    break;
                case "Notes":
                    intent = new Intent(this.appContext, FearedTidin.class);
                    break;
                case "Random":
                    intent = new Intent(this.appContext, VerseThought.class);
                    break;
                case "Settings":
                    intent = new Intent(this.appContext, SettingsActivity.class);
            }

            if (intent != null) {
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Same shouldFinish check as in onResume, made earlier in the lifecycle.
        if (this.appHelper.shouldFinish(this)) {
            this.finish();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args. currentUri is normally set by selectTab first; the null check falls
        // back to booksUri. Null projection, selection and sort order ask for all columns of all
        // rows in the provider's order.
        if (currentUri == null) {
            currentUri = BibleContentProvider.getInstance().booksUri;
        }

        return new CursorLoader(hostActivity, currentUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Called when the loader's data is no longer valid: the adapter is emptied first so it
        // stops reading the old cursor, which is then closed.
        if (bookAdapter != null) {
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }

    }
}
