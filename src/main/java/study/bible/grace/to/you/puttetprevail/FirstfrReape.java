/*
 * Shows one chapter of verses in a list and lets the reader highlight, bookmark, annotate, copy,
 * share and listen to single verses or the whole chapter. onCreate reads preferences and intent
 * extras into fields, wires the buttons, swipes and search filter, and starts loader 112, whose
 * cursor onLoadFinished swaps into the adapter that createAdapter builds. Every change to a mark,
 * bookmark, display toggle or search restarts that same loader, so the list is always redrawn from
 * a fresh query. Speech uses one static, softly referenced TextToSpeech that startTts builds and
 * releaseTts shuts down, with ttsIndex and ttsCount tracking progress between utterances. Ads walk
 * a chain of networks, and each failure raises adStep until it passes 6 and the web banner is
 * shown. Moving to another chapter starts a new instance of this activity with Book, Chap,
 * ChapQuant, BookName and Referer extras.
 */
package study.bible.grace.to.you.puttetprevail;

import adapters.VerseAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import dialogs.ChapterDialog;
import dialogs.TextSizeDialog;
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
import utils.SwipeListener;
import utils.VerseLinkMovement;

/**
 * Inherits context, prefs, appHelper, analytics and bibleDatabase from BaseActivity, since none of
 * them is declared here. The query-text callbacks feed the adapter filter while searching, and the
 * loader callbacks deliver the chapter cursor under loader id 112.
 */
public class FirstfrReape extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Book name from the "BookName" extra. It is used in the title, in spoken headers, in share
     * texts and in the "last" + name preference key that records the last chapter read in that
     * book.
     */
    private String bookName;
    /**
     * Book number from the "Book" extra. It is sent to the content provider, compared with 1 and
     * bookTotal at the navigation edges, and mapped to bookIndex for commentary, note and
     * subheading lookups.
     */
    private int bookNumber;
    /**
     * Chapter number from the "Chap" extra, 1-based. It is passed to the provider as the loader's
     * selection argument.
     */
    private int chapterNumber;

    /**
     * The last cursor taken from the adapter by the click handlers and getView. onDestroy closes
     * it after the adapter has let go of its own cursor.
     */
    private Cursor currentCursor;
    /**
     * The "Daily" extra. A value of 1 records this chapter as the last one read, cancels
     * notification 3010 and draws the target verse in inverted colors. Any nonzero value makes
     * chapter navigation finish this instance instead of stacking a new one on top.
     */
    private int dailyFlag;
    /**
     * Number of books, read from preferences with a default of 0. It is the upper bound for
     * next-book navigation and for greying the next button, so with the default 0 the next button
     * never moves past the current book's last chapter.
     */
    private int bookTotal;
    /**
     * The "ChapQuant" extra, giving the number of chapters in the current book. When chapterNumber
     * equals it, "next" moves to the following book instead of the following chapter.
     */
    private int chapterCount;
    /**
     * Display flags loaded from preferences, each defaulting to true. toggleOption flips and saves
     * them, and getView checks them together with the adapter's snapshot values.
     */
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    /**
     * The "Referer" extra. navigateChapter always sets it to "Ver", and onResume shows the rate
     * prompt only for that value when no refresh is pending and nothing has been purchased.
     */
    private String referer;
    private String  audioLang;
    private String  audioVoices;
    /**
     * Speech rate as a float. startTts divides the stored integer by 10 and uses 1.1 when it is 0,
     * so a stored 12 gives 1.2.
     */
    private double speechRate;
    /**
     * Voice pitch as a float. startTts divides the stored integer by 10 and uses 0.8 when it is 0,
     * so a stored 7 gives 0.7.
     */
    private double pitch;
    /**
     * Stored font size step. onResume appends its digits after "1.", so 2 gives a scale of 1.2 and
     * 15 gives 1.15, not 2.5.
     */
    private int fontSize;
    private int backgroundColor;
    private int textColor;
    private int highlightColor;
    private int textAccentColor;
    private int numberColor;
    /**
     * Night mode value handed to AppCompatDelegate, read from preferences with a default of 1. The
     * night menu item switches it between 1 and 2, and getView changes accent colors on marked
     * rows when it is 2.
     */
    private int modType;
    /**
     * Target verse from the "Ver" extra, 1-based, where 0 means none. It drives the initial
     * scroll, the daily highlight and the distinct background of an unmarked target verse.
     */
    private int verseNumber;
    /**
     * Background image choice from appHelper. It is passed on to VerseThought when a verse is
     * shared as an image.
     */
    private int imgBg;
    /**
     * Set when the chapter dialog, note editor or font dialog is opened, so the lifecycle methods
     * know which of those singletons to dismiss or close.
     */
    private boolean chapterOpened;
    private boolean noteOpened;
    private boolean fontDialogOpened;
    /**
     * Raised on an orientation change, in onRestart and in onNewIntent. While it is true, onResume
     * does not show the rate prompt.
     */
    private boolean needsRefresh;
    /**
     * Purchase flag from preferences. It suppresses every ad network and the rate prompt.
     */
    private boolean purchased;
    /**
     * Book key returned by bibleDatabase.getBookNumber for bookNumber. Subheading, commentary and
     * note lookups take this key instead of bookNumber.
     */
    private int bookIndex;

    private Dialog exitDialog;
    private ViewGroup rootView;
    private ProgressDialog progressDialog;
    private Menu            optionsMenu;
    private WebView           webView;
    private ImageView        commentsButton;
    /**
     * The delayed snackbar posted by onNewIntent. onPause and onDestroy remove it from the handler
     * so it cannot run after the screen is gone.
     */
    private Runnable pendingRunnable;
    private ImageView       soundButton;
    private ImageView       notesButton;
    private ImageView numbersButton;
    /**
     * Holder of the last row that getView built. onDestroy drops the reference.
     */
    private VerseAdapter.ViewHolder currentHolder;
    /**
     * Full-screen overlay holding a spinner, shown above the content until the first load
     * finishes.
     */
    private RelativeLayout     loadingLayout;
    private LinearLayout       navigationBar;
    private LinearLayout       adContainer;
    private ListView           listView;
    private VerseAdapter   cursorAdapter;
    private TextView           titleView;
    private TextView           emptyView;
    /**
     * True while the search action is expanded or a query is being typed. Both speak methods
     * refuse to start while it is set, and the sound button is dimmed.
     */
    private boolean            searchActive;
    /**
     * ttsCount is the row count of the cursor that speakChapter read. ttsIndex counts completed
     * utterances in onDone and goes back to 0 when it reaches ttsCount or a single-verse utterance
     * ends, and speakChapter starts reading from row ttsIndex.
     */
    private int                ttsCount;
    private UtteranceProgressListener progressListener;
    private int                ttsIndex;
    /**
     * Set by the web client when a load error arrives and cleared when the next page starts, so
     * onPageFinished can hide a failed banner.
     */
    private boolean            webError;
    /**
     * True once the engine has initialised, and false again after an error or releaseTts. The
     * sound button and the listen items call startTts only while it is false.
     */
    private boolean            ttsReady;
    private AdView adView;
    private NativeBannerAd     fbBannerAd;
    private NativeAd nativeAd;
    /**
     * Static, so one engine is shared by every instance of this screen. The soft reference can be
     * cleared under memory pressure, which is why each use checks get() again.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    /**
     * Handler on the looper of the thread that builds the activity. It is used only to post
     * pendingRunnable and to remove it again.
     */
    private final WeakHandler     handler  = new WeakHandler(this);
    /**
     * Cursor columns bound by the adapter, paired by position with viewIds: "numero" goes to the
     * first view id and "texto" to the second.
     */
    private final String[]     columnNames = new String[] { "numero", "texto" };
    private final int[]        viewIds     = new int[] { R.id.hneighboZebulun, R.id.xbusinesGreat };
    /**
     * This activity, stored in onCreate. It serves as the LoaderManager owner and as the target of
     * the isFinishing checks that run before dialogs are shown.
     */
    private AppCompatActivity activityHolder;
    private LinearLayout       fbNativeAdView;
    private NativeAdLayout     fbAdLayout;
    private BottomSheetDialog bottomSheet;
    private NativeAdView       nativeAdView;
    /**
     * Ad fallback counter starting at 1. Each failed request raises it, and once it exceeds 6
     * every loader method switches to the web banner.
     */
    private int                adStep   = 1;

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };

    /**
     * Handles a new intent delivered to the running instance. Book and chapter fields are not
     * re-read here, so the reload repeats the current chapter's query, and the "From" extra only
     * picks which snackbar to show.
     */
    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one and not the
        // launch intent.
        setIntent(intent);
        needsRefresh = true;
        final Bundle extras = intent.getExtras();
        if (extras != null)
        {
            // getInt returns 0 when "From" is missing, so a missing key and an explicit 0 both end
            // here without a reload or a message.
            final int msg = extras.getInt("From");
            if (msg == 0)
            {
                return;
            }
            LoaderManager.getInstance(activityHolder).restartLoader(112, null, this);
            // A "From" value of 1 picks the first message, and every other nonzero value picks the
            // second.
            final int messageId = msg == 1
                                  ? R.string.lvanityShortl
                                  : R.string.nsittetPeradve;
            pendingRunnable = new Runnable()
            {
                @Override public void run()
                {
                    appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
                }
            };
            // The 300 ms delay lets the restarted load begin before the snackbar appears. The
            // runnable is kept in a field so the lifecycle methods can cancel it.
            handler.postDelayed(pendingRunnable, 300);
        }
    }

    /**
     * Sets up the whole screen. The order is layout, orientation check, action bar, preferences,
     * ads, colors, intent extras, list and loading overlay, loader start, and then button, menu,
     * click, filter and swipe wiring, each of which relies on the fields set before it.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.which_euphrat);
        final int orientation = getResources().getConfiguration().orientation;
        // The static orientation is 0 only before the first instance has recorded one. After that,
        // a differing orientation marks needsRefresh and stores the new value, so a
        // portrait-to-landscape rotation suppresses the rate prompt in the following onResume.
        if (ForwardAshdod.orientation != 0)
        {
            if (ForwardAshdod.orientation != orientation)
            {
                needsRefresh = true;
                ForwardAshdod.orientation = orientation;
            }
        }
        else
        {
            ForwardAshdod.orientation = orientation;
        }
        activityHolder = this;
        final ActionBar ab = getSupportActionBar();
        appHelper.applyWindowStyle(context, getWindow());
        // Both initialisers receive the application context, so they hold nothing tied to this
        // activity instance.
        appHelper.initialize(context.getApplicationContext());
        appHelper.initializeServices(context.getApplicationContext());
        rootView = findViewById(android.R.id.content);
        navigationBar = findViewById(R.id.pvaliantField);
        adContainer = findViewById(R.id.reliezeSteadf);
        emptyView = findViewById(android.R.id.empty);
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            // The custom action bar view provides titleView. Clicking it opens the chapter dialog,
            // and it shows the "Book chapter" title.
            final View abView = LayoutInflater.from(this).inflate(R.layout.forev_heathe, null);
            titleView = abView.findViewById(R.id.nmyselfAbomina);
            ab.setCustomView(abView);
            ab.setDisplayShowCustomEnabled(true);
        }
        // The default font size is stored as a string resource and parsed to an int, so it is used
        // only when preferences hold no "fontSize".
        final String defaultValue = context.getString(R.string.wavengeRemov);
        fontSize = prefs.getInt("fontSize", Integer.parseInt(defaultValue));
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        final boolean bannerOff = prefs.getBoolean("noBanner", false);
        modType = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);
        // Static launch counter shared across screens, raised once for each onCreate.
        ForwardAshdod.launches = ForwardAshdod.launches + 1;

        //---analytics---
        ForwardAshdod.decodeKey = prefs.getString("etelmelaDiscr", "DEFAULT");
        if (analytics != null)
        {
            analytics.trackScreen(this, "Verses");
        }
        //---ads---
        final LinearLayout layout = findViewById(R.id.contenido);
        // Ads are requested only when the device is online, banners are not turned off and nothing
        // has been purchased. The network code selects where the fallback chain starts: 2 is AdMob
        // native, 4 AdMob banner, 3 the web banner, 1 the Facebook native banner, and 0 removes
        // the container and its padding.
        if (appHelper.isOnline(context) && !bannerOff && !purchased)
        {
            switch (appHelper.getAdNetwork(this))
            {
                case 2:
                    loadAdmobNative();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
                case 3:
                    openWebBanner();
                    break;
                case 1:
                    loadFbBanner();
                    break;
                case 0:
                    if (adContainer != null)
                    {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        layout.setPadding(0, 0, 0, 0);
                    }
                    break;
            }
        }
        // Applies even when offline, so a disabled or purchased state always hides the ad
        // container and removes the padding around the content.
        if (bannerOff || purchased)
        {
            if (adContainer != null)
            {
                adContainer.setVisibility(View.GONE);
                layout.setPadding(0, 0, 0, 0);
            }
        }
        backgroundColor = getResources().getColor(R.color.xwsmMiriam);
        textColor = getResources().getColor(R.color.pqwkayCarmel);
        highlightColor = getResources().getColor(R.color.siniquMoon);
        textAccentColor = getResources().getColor(R.color.ijehoiaJkbu);
        numberColor = getResources().getColor(R.color.udesolaVestur);
        // Applies the stored night mode before any rows are drawn, so getView colors match it.
        AppCompatDelegate.setDefaultNightMode(modType);
        final Bundle extras = getIntent().getExtras();
        // Missing extras read as 0 or null. A launch without "Ver" therefore has no target verse,
        // and a launch without "Daily" is not treated as daily.
        if (extras != null)
        {
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            referer = extras.getString("Referer");
            // When opened from the daily verse, this saves the chapter under "last" + bookName,
            // saves lastBook, and cancels the notification with id 3010.
            if (dailyFlag == 1)
            {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();
                final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null)
                {
                    notificationManager.cancel(3010);
                }
            }
        }
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        // Single choice mode lets v.setSelected mark the clicked row, and the selector resource
        // colors it.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.wcmaqwQswv);
        // The overlay is a RelativeLayout with a large indeterminate spinner, 100 by 100 pixels,
        // centred in it. It is added over the whole content view and hidden by onLoadFinished.
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.xwsmMiriam));
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);
        //---loader---
        LoaderManager.getInstance(activityHolder).initLoader(112, null, this).forceLoad();
        //---Define title---
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        bookIndex = bibleDatabase.getBookNumber(bookNumber);
        // The adapter starts without a cursor, and the loader supplies one through onLoadFinished.
        // It is rebuilt in toggleOption whenever a display flag changes.
        cursorAdapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(cursorAdapter);
        // List positions are 0-based while verseNumber is 1-based, so verse 5 scrolls to position
        // 4. Posting waits until the list has been laid out, and any failure leaves the list at
        // the top.
        if (verseNumber != 0)
        {
            listView.post(new Runnable()
            {
                @Override public void run()
                {
                    try
                    {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    }
                    catch (Exception ignore) {}
                }
            });
        }
        // Opens the home screen on top of this one without finishing it.
        final ImageView backButton = findViewById(R.id.home);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                Intent i = new Intent(FirstfrReape.this, HomeActivity.class);
                startActivity(i);
            }
        });
        final ImageView prevButton = findViewById(R.id.prev);
        final ImageView nextButton = findViewById(R.id.next);
        //---set chapter browser colors---
        prevButton.setColorFilter(bookNumber == 1 && chapterNumber == 1
                                  ? getResources().getColor(R.color.lnoisedEnduret)
                                  : getResources().getColor(R.color.siniquMoon));
        nextButton.setColorFilter(bookNumber == bookTotal && chapterNumber == chapterCount
                                  ? getResources().getColor(R.color.lnoisedEnduret)
                                  : getResources().getColor(R.color.siniquMoon));
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                navigateChapter("prev");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                navigateChapter("next");
            }
        });
        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
        //---listen to the whole chapter---
        soundButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking())
                {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
                }
                else if (ttsReady)
                {
                    speakChapter(cursorAdapter.getCursor());
                }
                else
                {
                    startTts(1, "", "");
                }
            }
        });
        commentsButton = findViewById(R.id.comments);
        // A string resource equal to "0" hides the comments button. getView and the context menu
        // test the same resource, and getView needs "1" before it shows any commentary.
        if (getResources().getString(R.string.jdominiDeceiv).equals("0"))
        {
            commentsButton.setVisibility(View.GONE);
        }
        else
        {
            commentsButton.setColorFilter(showComments
                                          ? getResources().getColor(R.color.siniquMoon)
                                          : getResources().getColor(R.color.chopeUwxt));
            commentsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    toggleOption(1);
                }
            });
        }
        notesButton = findViewById(R.id.notes);
        // The same "0" test on another string resource hides the notes button, and getView needs
        // "1" before it shows note text.
        if (getResources().getString(R.string.wfrogsYeahm).equals("0"))
        {
            notesButton.setVisibility(View.GONE);
        }
        else
        {
            notesButton.setColorFilter(showNotes
                                       ? getResources().getColor(R.color.siniquMoon)
                                       : getResources().getColor(R.color.chopeUwxt));
            notesButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
// Show/hide notes
                    toggleOption(2);
                }
            });
        }
        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers
                                     ? getResources().getColor(R.color.siniquMoon)
                                     : getResources().getColor(R.color.chopeUwxt));
        numbersButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
//Show/hide verse numbers
                toggleOption(3);
            }
        });
        final ImageView fontSizeButton = findViewById(R.id.text);
        fontSizeButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
        fontSizeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                if (analytics != null)
                {
                    analytics.trackEvent(context, "Chapter", "Click", "Font");
                }
                // The dialog receives the current reading position. fontDialogOpened lets onStop
                // and onDestroy hide it.
                TextSizeDialog.instance.showSizeDialog(context, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                fontDialogOpened = true;
            }
        });
        // The context menu opens on a long press of a row or through each row's menu icon in
        // getView, and onCreateContextMenu builds it.
        registerForContextMenu(listView);
// Short click menu
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // A short tap toggles the highlight. An unmarked row ("0" in the mark column) opens
            // the color sheet, while a marked row is reset to 0 and faded from its current color
            // to the plain background over 300 ms. The loader is restarted in both cases so the
            // rows are redrawn from the database.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
            {
                // getItem returns the adapter cursor moved to this position, so the mark column
                // read below belongs to the tapped row.
                currentCursor = (Cursor)cursorAdapter.getItem(pos);
                if (currentCursor != null)
                {
                    final VerseAdapter.ViewHolder tagHolder;
                    tagHolder = (VerseAdapter.ViewHolder)v.getTag();
                    final String verseTxt = String.valueOf(tagHolder.textView.getText());
                    final String verseNumTxt = String.valueOf(tagHolder.numberView.getText());
                    final String rwIdTxt = String.valueOf(id);
                    final String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    // The cast relies on getView always setting row backgrounds through
                    // setBackgroundColor, which gives a ColorDrawable.
                    final int priorColor = ((ColorDrawable)v.getBackground()).getColor();
                    if (mark.equals("0"))
                    {
// No other color is set
                        showColorSheet(rwIdTxt, pos, priorColor, verseNumTxt, verseTxt);
                    }
                    else
                    {
                        bibleDatabase.setMark(rwIdTxt, 0);
                        appHelper.animateBackground(context, v, priorColor, backgroundColor, 300, dailyFlag);
                        appHelper.showSnackbar(context,
                            rootView,
                            String.valueOf(getResources().getText(R.string.ggrcpjMakest)),
                            "SHORT",
                            3);
                    }
                    v.setSelected(true);
                    LoaderManager.getInstance(activityHolder).restartLoader(112, null, FirstfrReape.this);
                }
            }
        });
        // With an empty constraint the current cursor is returned unchanged. A single character
        // returns the whole chapter, and two or more characters search it, so typing "l" still
        // lists every verse while "lo" filters.
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider()
        {
            @Override public Cursor runQuery(CharSequence constraint)
            {
                if (constraint == null || constraint.length() == 0)
                {
                    return cursorAdapter.getCursor();
                }
                else
                {
                    if (constraint.length() > 1)
                    {
                        return bibleDatabase.searchVerses(bookNumber, chapterNumber, constraint.toString());
                    }
                    else
                    {
                        return bibleDatabase.getChapterVerses(bookNumber, chapterNumber);
                    }
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                ChapterDialog.instance.show(context, bookNumber, chapterCount, bookName);
                chapterOpened = true;
            }
        });
        // A swipe down shows the navigation bar and a swipe up hides it. Left and right move to
        // the next and previous chapter, the same as the arrow buttons.
        listView.setOnTouchListener(new SwipeListener(context)
        {
            @Override
            public void onSwipeDown()
            {
                navigationBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeLeft()
            {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight()
            {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeUp()
            {
                navigationBar.setVisibility(View.GONE);
            }
        });
        imgBg = appHelper.getImageBackground(context);
    }

    /**
     * Builds the long-press menu for one verse from the texts its row is currently showing. Items
     * are hidden, renamed or added by what that row holds: commentary present, note present,
     * bookmark state and whether its background differs from the plain color.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hunger_northw, menu);
        final MenuItem fav = menu.findItem(R.id.fav);
        final MenuItem mark = menu.findItem(R.id.mark);
        final MenuItem whatsapp = menu.findItem(R.id.whats);
        final MenuItem note = menu.findItem(R.id.note);
        final MenuItem copyCom = menu.findItem(R.id.copycom);
        // menuInfo comes from the list registered in onCreate, so it carries the row view, whose
        // tag is the adapter's holder, and the row id used as the verse id.
        final AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final LinearLayout linear = (LinearLayout)mInfo.targetView;
        final VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder)linear.getTag();
        final TextView comTv = holder.commentView;
        final TextView noteTv = holder.noteView;
        final String commentText = String.valueOf(comTv.getText());
        final String verseId = String.valueOf(mInfo.id);
        final String noteText = String.valueOf(noteTv.getText());
        if (getResources().getString(R.string.jdominiDeceiv).equals("0"))
        {
            copyCom.setVisible(false);
        }
        // Copying commentary is offered only when the comment view has text that differs from a
        // placeholder string resource.
        if (commentText.equals("") || commentText.contentEquals(context.getResources().getText(R.string.esightSpeakin)))
        {
            copyCom.setVisible(false);
        }
        if (getResources().getString(R.string.wfrogsYeahm).equals("0"))
        {
            note.setVisible(false);
        }
        else
        {
            // An empty note, or one equal to the placeholder, leaves the note item with its
            // default title and adds no copy item.
            if (noteText.equals("") || noteText.contentEquals(context.getResources().getText(R.string.grendeExhorte)))
            {}
            else
            {
                note.setTitle(getResources().getText(R.string.wshoveTroops));
                // Item id 7777, with order 9, is the copy-note action handled in
                // onContextItemSelected. It exists only for rows that show a real note.
                menu.add(0, 7777, 9, context.getResources().getText(R.string.deidawHelpers));
            }
        }
        whatsapp.setVisible(appHelper.isWhatsappInstalled(context));
        if (bibleDatabase.isBookmarked(verseId))
        {
            fav.setTitle(getResources().getText(R.string.rkuoeySituat));
        }
        // A background equal to backgroundColor counts as unmarked. The daily-highlighted row and
        // an unmarked target verse have other colors, so they also get the second title.
        final int bgCodeAction = ((ColorDrawable)linear.getBackground()).getColor();
        mark.setTitle(bgCodeAction == backgroundColor ? getResources().getText(R.string.sqmdgkDeeds) : getResources().getText(R.string.ibelongeInquisi));
    }

    /**
     * Inflates both menu resources into one menu and keeps the menu in optionsMenu, so
     * toggleOption can retitle the comment, note and number items later. Initial titles follow the
     * current flags, and night mode value 2 retitles the night item.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuCompat.setGroupDividerEnabled(menu, true);
// Menu set
        final MenuInflater bookMInflater = getMenuInflater();
        bookMInflater.inflate(R.menu.overco_consume, menu);
        bookMInflater.inflate(R.menu.apostle_blessed, menu);
        final SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.bbecometMoabi);
        final SearchView searchView = (SearchView)searchItem.getActionView();
        // The hint names the current chapter, for example the hint word followed by "John 3...".
        searchView.setQueryHint(getResources().getString(R.string.rdhoqJerem) + " " + this.bookName + " " + this.chapterNumber + "...");
        // The submit button and the query listener are set only when the search service is
        // available, so without it typing does not filter the list.
        if (null != searchManager)
        {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        final MenuItem mComments = menu.findItem(R.id.comen);
        final MenuItem mNotes = menu.findItem(R.id.note);
        final MenuItem mNums = menu.findItem(R.id.numbers);
        final MenuItem mNight = menu.findItem(R.id.menu_night);
        if (showComments)
        {
            mComments.setTitle(getResources().getString(R.string.kknoweGeshuri));
        }
        if (showNotes)
        {
            mNotes.setTitle(getResources().getString(R.string.mhenceQzcwm));
        }
        if (showNumbers)
        {
            mNums.setTitle(getResources().getString(R.string.doverfBenjam));
        }
        if (modType == 2)
        {
            mNight.setTitle(getResources().getString(R.string.ogatherDevice));
        }
        // While search is expanded, searchActive blocks speech and the sound button is dimmed.
        // Collapsing restores both and hides the search results heading.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override public boolean onMenuItemActionCollapse(MenuItem item)
            {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
                return true;
            }

            @Override public boolean onMenuItemActionExpand(MenuItem item)
            {
                if (analytics != null)
                {
                    analytics.trackEvent(context, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.chopeUwxt));
                return true;
            }
        });
        optionsMenu = menu;
        return true;
    }

    /**
     * Runs the chosen long-press action on one verse. The adapter cursor is moved to the row
     * position first so the mark column can be read, and share texts are built in three formats
     * (Facebook, WhatsApp and other) before the item id is checked.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        final AdapterView.AdapterContextMenuInfo mnInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        final int pos = mnInfo.position;
        currentCursor = cursorAdapter.getCursor();
        currentCursor.moveToPosition(pos);
        // An empty cursor leaves the item to the superclass handling.
        if (currentCursor.getCount() == 0 || currentCursor == null)
        {
            return super.onContextItemSelected(item);
        }
        final LinearLayout linear = (LinearLayout)mnInfo.targetView;
        final VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder)linear.getTag();
        final TextView tv = holder.numberView;
        final TextView textView = holder.textView;
        final TextView coment = holder.commentView;
        final TextView note = holder.noteView;
        final String verseIdTxt = String.valueOf(mnInfo.id);
        final String verseNumTxt = String.valueOf(tv.getText());
        final String verseTxt = String.valueOf(textView.getText());
        final String commentTxt = String.valueOf(coment.getText());
        final String noteTxt = String.valueOf(note.getText());
        final String fbShareText = appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumTxt, verseTxt);
        final String shareText =
            appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumTxt, verseTxt);
        final String waShareText =
            appHelper.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumTxt, verseTxt);
        final int itemId = item.getItemId();
        // toggleBookmark returns true or false, which selects between two snackbar messages. The
        // loader restart then updates the rows.
        if (itemId == R.id.fav)
        {
// Add or remove fav
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Favorites");
            }
            if (bibleDatabase.toggleBookmark(verseIdTxt))
            {
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.camalekZobah)),
                    "SHORT",
                    1);
            }
            else
            {
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.rsaidNiwd)),
                    "SHORT",
                    1);
            }
            LoaderManager.getInstance(activityHolder).restartLoader(112, null, this);
            return true;
        }
        // Same toggle as a short tap on the row, except that the fade passes 0 for its last
        // argument instead of dailyFlag.
        if (itemId == R.id.mark)
        {
// Add or remove highlight
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Mark");
            }
            final int priorColor = ((ColorDrawable)linear.getBackground()).getColor();
            final String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
            if (mark.equals("0"))
            {
// No color is set
// Pick a color
                showColorSheet(verseIdTxt, pos, priorColor, verseNumTxt, verseTxt);
            }
            else
            {
                bibleDatabase.setMark(verseIdTxt, 0);
                appHelper.animateBackground(context, linear, priorColor, backgroundColor, 300, 0);
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.ggrcpjMakest)),
                    "SHORT",
                    3);
            }
            LoaderManager.getInstance(activityHolder).restartLoader(112, null, this);
            return true;
        }
        // Stops speech if the engine is talking, reads this verse if the engine is ready, and
        // otherwise starts the engine with mode 2 so it reads this verse once initialised.
        if (itemId == R.id.listen)
        {
// TTS
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Listen");
            }
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking())
            {
                ttsRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
            }
            else if (ttsReady)
            {
                speakVerse(verseTxt, verseNumTxt);
            }
            else
            {
                startTts(2, verseTxt, verseNumTxt);
            }
            return true;
        }
        if (itemId == R.id.note)
        {
// Create/open notes
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Notes");
            }
            // The row id is the verse id given to the note editor. noteOpened lets onDestroy close
            // the editor.
            NoteStore.instance.editNote(context, Integer.parseInt(verseIdTxt), 0);
            noteOpened = true;
            return true;
        }
        // Copies the note text shown in the row. This id exists only when onCreateContextMenu
        // added it for a row with a real note.
        if (itemId == 7777)
        {
// Copy note text
            final ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
            {
                final ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), noteTxt);
                clipboard.setPrimaryClip(clipData);
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.esightSpeakin)),
                    "SHORT",
                    0);
            }
            return true;
        }
        // Sends the WhatsApp share text directly to the com.whatsapp package. If no activity takes
        // it, the exception is ignored, and the item is reported as handled even when the app is
        // not installed.
        if (itemId == R.id.whats)
        {
// Whatsapp
            if (appHelper.isWhatsappInstalled(context))
            {
                try
                {
                    if (analytics != null)
                    {
                        analytics.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    final Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, waShareText);
                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                }
                catch (ActivityNotFoundException ignore) {}
            }
            return true;
        }
        if (itemId == R.id.share)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Share");
            }
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ypdhyHinges));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ebarrenWodpy)));
            return true;
        }
        if (itemId == R.id.face)
        {
// Facebook
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Facebook");
            }
            // The post quotes the verse and links to this app's store listing, with referrer
            // parameters that name Facebook as the medium.
            final ShareLinkContent content = new ShareLinkContent.Builder().setQuote(fbShareText)
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                    + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                .build();
            new ShareDialog(this).show(content);
            return true;
        }
        if (itemId == R.id.copy)
        {
// Save to clipboard
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Copy");
            }
            final ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            if (clip != null)
            {
                final ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                clip.setPrimaryClip(clipData);
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.esightSpeakin)),
                    "SHORT",
                    0);
            }
            return true;
        }
        if (itemId == R.id.copycom)
        {
// Copy commentary text
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Copy commentary");
            }
            if (!commentTxt.equals(""))
            {
                final ClipboardManager clipCom = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipCom != null)
                {
                    final ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), commentTxt);
                    clipCom.setPrimaryClip(clipData);
                    appHelper.showSnackbar(context,
                        rootView,
                        String.valueOf(getResources().getText(R.string.esightSpeakin)),
                        "SHORT",
                        0);
                }
            }
            return true;
        }
        if (itemId == R.id.share_as_img)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Share with img");
            }
            // Opens the image composer with the verse text, reference numbers and background
            // choice. The action is set to the current time in milliseconds, so each launch
            // carries an intent with a different action.
            final Intent aIntent = new Intent(context, VerseThought.class);
            aIntent.putExtra("ChapQuant", chapterCount);
            aIntent.putExtra("v_text", verseTxt);
            aIntent.putExtra("b_name", bookName);
            // The verse number is parsed from the row's number view text, which must therefore
            // hold digits.
            aIntent.putExtra("v_number", Integer.parseInt(verseNumTxt));
            aIntent.putExtra("c_number", chapterNumber);
            aIntent.putExtra("b_id", bookNumber);
            aIntent.putExtra("imgBg", imgBg);
            aIntent.putExtra("ref", "Verses");
            aIntent.putExtra("from", "verse");
            aIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(aIntent);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Back releases the speech engine and then counts presses in a static counter shared across
     * screens. From the tenth press on, an exit dialog replaces normal back navigation. Yes and
     * More end the whole task, while No resets the counter and goes back.
     */
    @Override
    public void onBackPressed()
    {
        releaseTts();
        ForwardAshdod.backPresses = ForwardAshdod.backPresses + 1;
        if (ForwardAshdod.backPresses >= 10)
        {
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog with back or an outside tap leaves the counter at 10 or more,
            // so the next back press shows the dialog again.
            exitDialog.setCancelable(true);
            final LayoutInflater li = LayoutInflater.from(this);
            final LinearLayout backDialogLayout = (LinearLayout)li.inflate(R.layout.wilder_afflict, null);
            final Button yesBt = backDialogLayout.findViewById(R.id.yes);
            final Button moreBt = backDialogLayout.findViewById(R.id.more);
            final Button noBt = backDialogLayout.findViewById(R.id.no);
            exitDialog.setContentView(backDialogLayout);
            if (activityHolder != null && !activityHolder.isFinishing())
            {
                exitDialog.show();
            }
            yesBt.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    ForwardAshdod.backPresses = 0;
                    ForwardAshdod.resumed = false;
                    appHelper.setRunning(getApplicationContext(), false);
                    // finishAffinity closes this activity and every activity below it in the task
                    // that shares its affinity.
                    finishAffinity();
                }
            });
            moreBt.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    ForwardAshdod.backPresses = 0;
                    if (analytics != null)
                    {
                        analytics.trackEvent(context, "Exit menu", "Button", "More");
                    }
                    final Intent intentMore = new Intent(Intent.ACTION_VIEW);
                    // The target address comes from a string resource, and the task is closed
                    // right after the view intent starts.
                    intentMore.setData(Uri.parse(getString(R.string.gafflicBurden)));
                    startActivity(intentMore);
                    appHelper.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            noBt.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    ForwardAshdod.backPresses = 0;
                    exitDialog.dismiss();
                    // The qualified super call performs the default back action, which the counter
                    // check above would otherwise skip.
                    FirstfrReape.super.onBackPressed();
                }
            });
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * The loader id and args are ignored. The provider receives the chapter number in the
     * selection argument and the book number in the sort-order argument, so every restart repeats
     * the query for the current chapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
    {
        final Uri uri = BibleContentProvider.getInstance().versesUri;
        return new CursorLoader(context, uri, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor)
    {
        // The overlay is hidden first, so a null or closed cursor still removes the spinner.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (null == cursor || cursor.isClosed())
        {
            return;
        }
        cursor.moveToFirst();
        // swapCursor leaves the previous cursor open, and CursorLoader closes the cursors it
        // delivered when it replaces them.
        cursorAdapter.swapCursor(cursor);
    }

    /**
     * Detaches the adapter's cursor and closes it, so no view reads a cursor that the loader is
     * about to drop.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader)
    {
        if (cursorAdapter != null)
        {
            final Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null)
            {
                oldCursor.close();
            }
        }
    }

    /**
     * Releases everything this instance created: the speech engine, all three ad kinds, the web
     * banner, the list adapter and cursors, pending posts, open dialogs and the singleton dialogs
     * recorded by the opened flags.
     */
    @Override
    public void onDestroy()
    {
        releaseTts();
        if (fbBannerAd != null)
        {
            fbBannerAd.destroy();
        }
        if (nativeAd != null)
        {
            nativeAd.destroy();
        }
        if (adView != null)
        {
            adView.destroy();
        }
        if (webView != null)
        {
            webView.destroy();
        }
        if (adContainer != null)
        {
            adContainer.removeAllViews();
        }
        if (currentHolder != null)
        {
            currentHolder = null;
        }
        if (listView != null)
        {
            listView.setAdapter(null);
        }
        if (handler != null && pendingRunnable != null)
        {
            handler.removeCallbacks(pendingRunnable);
        }
        // The adapter lets go of its cursor before currentCursor, which may be the same object, is
        // closed.
        if (cursorAdapter != null)
        {
            cursorAdapter.swapCursor(null);
        }
        if (currentCursor != null)
        {
            currentCursor.close();
        }
        if (exitDialog != null)
        {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null)
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (noteOpened)
        {
            NoteStore.instance.close();
        }
        if (chapterOpened)
        {
            ChapterDialog.instance.dismiss();
        }
        if (fontDialogOpened)
        {
            TextSizeDialog.instance.hideSizeDialog();
        }
        ForwardAshdod.resumed = false;
        super.onDestroy();
    }

    /**
     * Stops speech but keeps the engine, so ttsReady stays true and the next tap can speak without
     * initialising again. Dialogs and the color sheet are dismissed, and the pending snackbar is
     * removed.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        ForwardAshdod.resumed = false;
        stopSpeech();
        if (null != progressListener)
        {
            progressListener = null;
        }
        if (soundButton != null)
        {
            soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
        }
        // The web view is paused only while online, matching onResume, which resumes it under the
        // same check.
        if (appHelper.isOnline(this))
        {
            if (null != webView)
            {
                webView.onPause();
            }
        }
        if (chapterOpened)
        {
            ChapterDialog.instance.dismiss();
        }
        if (adView != null)
        {
            adView.pause();
        }
        if (handler != null && pendingRunnable != null)
        {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null)
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Marks the return from another screen, so onResume skips the rate prompt.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        needsRefresh = true;
    }

    /**
     * Reapplies the font scale each time the screen returns, so a size chosen in the font dialog
     * takes effect. It also clears any leftover color sheet and may ask for a rating.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ForwardAshdod.resumed = true;
        // Float.parseFloat accepts the trailing "f", so a fontSize of 3 becomes "1.3f" and then
        // 1.3.
        final String fontScale = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        if (adView != null)
        {
            adView.resume();
        }
        if (appHelper.isOnline(this))
        {
            if (null != webView)
            {
                webView.onResume();
            }
        }
        if (bottomSheet != null)
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (referer != null && referer.equals("Ver") && !needsRefresh && !purchased)
        {
            appHelper.rateApp(context, activityHolder);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Stops speech, resets the sound button tint and destroys the native ad. The font dialog is
     * hidden after super.onStop.
     */
    @Override
    protected void onStop()
    {
        stopSpeech();
        ForwardAshdod.resumed = false;
        if (null != progressListener)
        {
            progressListener = null;
        }
        if (soundButton != null)
        {
            soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
        }
        if (nativeAd != null)
        {
            nativeAd.destroy();
        }
        super.onStop();
        if (fontDialogOpened)
        {
            TextSizeDialog.instance.hideSizeDialog();
        }
    }

    /**
     * Branches that open another screen only set intent, and the shared startActivity at the end
     * launches it. Branches that act in place return early.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.init)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
        }
        else if (id == R.id.favorites)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(this, DeliveEphesda.class);
        }
        else if (id == R.id.notes)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Notes");
            }
            intent = new Intent(this, FearedTidin.class);
        }
        else if (id == R.id.highlighted)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Highlighted");
            }
            intent = new Intent(this, HighlightedActivity.class);
        }
        else if (id == R.id.chapters)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Chap modal");
            }
            ChapterDialog.instance.show(context, bookNumber, chapterCount, bookName);
            chapterOpened = true;
            return true;
        }
        else if (id == R.id.listen)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Listen");
            }
            // Same three-state behaviour as the sound button: stop, read the chapter, or start the
            // engine with mode 1.
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking())
            {
                ttsRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
                return true;
            }
            if (ttsReady)
            {
                speakChapter(cursorAdapter.getCursor());
                return true;
            }
            startTts(1, "", "");
            return true;
        }
        else if (id == R.id.comen)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;
        }
        else if (id == R.id.note)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
            return true;
        }
        else if (id == R.id.numbers)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
            return true;
        }
        else if (id == R.id.menu_daily)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Daily");
            }
            intent = new Intent(this, VerseThought.class);
            // The daily verse list holds the chapter count at index 0, the text at 1, the book id
            // at 2, the book name at 3, the verse number at 4, the chapter number at 5 and the
            // image choice at 7. An empty list opens VerseThought without extras.
            final ArrayList<String> list = appHelper.getDailyVerse(context);
            if (list.size() > 0)
            {
                final int cQuant = Integer.parseInt(list.get(0));
                final String vText = list.get(1);
                final int bId = Integer.parseInt(list.get(2));
                final String bName = list.get(3);
                final int vNumber = Integer.parseInt(list.get(4));
                final int cNumber = Integer.parseInt(list.get(5));
                final int imgBg = Integer.parseInt(list.get(7));
                intent.putExtra("ChapQuant", cQuant);
                intent.putExtra("v_text", vText);
                intent.putExtra("b_name", bName);
                intent.putExtra("v_number", vNumber);
                intent.putExtra("c_number", cNumber);
                intent.putExtra("b_id", bId);
                intent.putExtra("imgBg", imgBg);
                intent.putExtra("from", "daily");
            }
        }
        else if (id == R.id.menu_random)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Random");
            }
            intent = new Intent(this, VerseThought.class);
        }
        else if (id == R.id.text_size)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Text size");
            }
            TextSizeDialog.instance.showSizeDialog(context,
                verseNumber,
                bookNumber,
                chapterNumber,
                chapterCount,
                bookName,
                dailyFlag);
            fontDialogOpened = true;
            return true;
        }
        else if (id == R.id.menu_ads)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Top Menu", "Remove ads");
            }
            intent = new Intent(this, SubscriptionActivity.class);
        }
        else
        {
            if (id == R.id.menu_settings)
            {
                if (analytics != null)
                {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, SettingsActivity.class);
            }
            else if (id == R.id.menu_night)
            {
                if (analytics != null)
                {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Night");
                }
                // Switches 2 to 1 and 1 to 2, and any other value becomes 1. The value is saved,
                // and the engine is released before recreate because the rebuilt activity starts
                // its own speech state.
                if (modType == 2)
                {
                    modType = 1;
                    AppCompatDelegate.setDefaultNightMode(modType);
                }
                else if (modType == 1)
                {
                    modType = 2;
                    AppCompatDelegate.setDefaultNightMode(modType);
                }
                else
                {
                    modType = 1;
                    AppCompatDelegate.setDefaultNightMode(modType);
                }
                prefs.edit().putInt("modType", modType).apply();
                if (activityHolder != null && !activityHolder.isFinishing())
                {
                    releaseTts();
                    activityHolder.recreate();
                }
                return true;
            }
            else
            {
                return super.onOptionsItemSelected(item);
            }
        }
        startActivity(intent);
        return true;
    }

    /**
     * Handler subclass whose no-argument super constructor binds it to the looper of the
     * constructing thread.
     */
    private static class WeakHandler extends Handler
    {
        public WeakHandler(FirstfrReape activity)
        {
            new WeakReference<>(activity);
        }
    }

    /**
     * Reads one verse. It queues the header "Book chapter verse" with id Header, a one second
     * pause, the subheading with a 900 ms pause when there is one, and then the verse with id
     * Verse, whose onDone resets the counter and the button tint.
     */
    public void speakVerse(final String verseTxt, final String verseNumTxt)
    {
        // Speech is refused with a message from the string array when the engine is not ready, a
        // search is active, or the soft reference has been cleared.
        if (!ttsReady || searchActive || ttsRef == null || ttsRef.get() == null)
        {
            Toast.makeText(activityHolder, getResources().getStringArray(R.array.ctenthHelper)[0], Toast.LENGTH_LONG)
                .show();
            return;
        }
        final HashMap<String, String> paramsA = utteranceParams("Verse");
        final HashMap<String, String> paramsH = utteranceParams("Header");
        final HashMap<String, String> paramsS = utteranceParams("Silence");
        if (appHelper.shouldShowHint(context))
        {
            appHelper.showSnackbar(context,
                rootView,
                String.valueOf(getResources().getText(R.string.kpcwafCbqh)),
                "SHORT",
                4);
        }
        soundButton.setColorFilter(getResources().getColor(R.color.pqwkayCarmel));
        // QUEUE_ADD appends to anything already queued, so these items play after speech that is
        // still running.
        ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumTxt, TextToSpeech.QUEUE_ADD, paramsH);
        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsS);
        final String subHead = bibleDatabase.getSubheading(bookIndex, chapterNumber, Integer.parseInt(verseNumTxt));
        if (subHead != null
            && !subHead.equals(""))
        {
            ttsRef.get().speak(subHead, TextToSpeech.QUEUE_ADD, null);
            ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsS);
        }
        ttsRef.get().speak(verseTxt, TextToSpeech.QUEUE_ADD, paramsA);
    }

    /**
     * Builds a new speech engine and then acts on flagSound: 1 reads the chapter, 2 reads the
     * verse given by arg0 (text) and arg1 (number), and any other value only dismisses the
     * progress dialog. The dialog title depends on whether a verse number was passed.
     */
    private void startTts(final int flagSound, final String arg0, final String arg1)
    {
        progressDialog = new ProgressDialog(context);
        if (arg1 != null && !arg1.equals(""))
        {
            progressDialog.setTitle(getResources().getString(R.string.pholineWoske));
        }
        else
        {
            progressDialog.setTitle(getResources().getString(R.string.xthusAdver));
        }
        progressDialog.setMessage(getResources().getString(R.string.gbornPerple));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (activityHolder != null && !activityHolder.isFinishing())
        {
            progressDialog.show();
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Settings come from the default shared preferences: language code, an optional voice
        // description, and integer speed and pitch steps.
        audioLang = sharedPreferences.getString("pref_audio_lang", getString(R.string.mshameHouses));
        audioVoices = sharedPreferences.getString("pref_audio_voices", null);
        speechRate = sharedPreferences.getInt("pref_audio_speed", 0);
        pitch = sharedPreferences.getInt("pref_audio_voice", 0);
        // A stored 0 selects the built-in defaults, so speed 0 gives 1.1 and pitch 0 gives 0.8.
        // Any other value is divided by 10.
        this.speechRate = this.speechRate == 0 ? 1.1 : (float)this.speechRate / 10;
        this.pitch = pitch == 0 ? 0.8 : (float)pitch / 10;
        // The engine is created from the application context and held through a static soft
        // reference. It therefore outlives this activity instance until releaseTts() clears it,
        // and the collector may drop it under memory pressure, so every use re-checks get() for
        // null. The last argument names the engine package to bind to. An engine built before is
        // shut down first.
        if (ttsRef != null && ttsRef.get() != null)
        {
            ttsRef.get().shutdown();
        }
        ttsRef = new SoftReference<TextToSpeech>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(final int status)
            {
                // Language, pitch and rate are applied first. A stored voice is then applied on
                // Lollipop and later, and only after that is ttsReady set and the requested
                // reading started.
                if (status == TextToSpeech.SUCCESS)
                {
                    try
                    {
                        if (ttsRef != null && ttsRef.get() != null)
                        {
                            ttsRef.get().setLanguage(new Locale(audioLang));
                            ttsRef.get().setPitch((float)pitch);
                            ttsRef.get().setSpeechRate((float)speechRate);
                        }
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // The voice preference holds fields separated by semicolons: name,
                            // locale as "lang_COUNTRY", quality, latency, a network-required flag
                            // and a feature list wrapped in one character on each side. For
                            // example "v;en_US;400;200;false;[a,b]" gives locale en_US and the
                            // features a and b.
                            if (audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1)
                            {
                                final String[] options = audioVoices.split(";");
                                if (options.length > 1)
                                {
                                    final String voiceName = options[0];
                                    final String[] voiceLocaleArr = options[1].split("_");
                                    final String[] optStrings = options[5].substring(1, options[5].length() - 1).split(",");
                                    final Set<String> voiceFeaturesSet = new HashSet<String>(Arrays.asList(optStrings));
                                    // Adds a "male" or "female" feature when the voice name
                                    // contains that word.
                                    if (options[0].contains("male"))
                                    {
                                        voiceFeaturesSet.add("male");
                                    }
                                    else if (options[0].contains("female"))
                                    {
                                        voiceFeaturesSet.add("female");
                                    }
                                    final Locale voiceLocale = new Locale(voiceLocaleArr[0], voiceLocaleArr[1]);
                                    final int voiceQ = Integer.parseInt(options[2]);
                                    final int voiceLatency = Integer.parseInt(options[3]);
                                    final boolean voiceNetRequired = Boolean.parseBoolean(options[4]);
                                    final Voice voice;
                                    voice = new Voice(voiceName,
                                        voiceLocale,
                                        voiceQ,
                                        voiceLatency,
                                        voiceNetRequired,
                                        voiceFeaturesSet);
                                    if (ttsRef != null && ttsRef.get() != null)
                                    {
                                        ttsRef.get().setVoice(voice);
                                    }
                                }
                            }
                        }
                        ttsReady = true;
                        if (flagSound == 1)
                        {
                            speakChapter(cursorAdapter.getCursor());
                        }
                        else if (flagSound == 2)
                        {
                            speakVerse(arg0, arg1);
                        }
                        else
                        {
                            progressDialog.dismiss();
                        }
                    }
                    catch (NullPointerException ignore)
                    { }
                }
                else if (status == TextToSpeech.ERROR)
                {
                    // A failed initialisation clears the ready flag, removes the spinner and tells
                    // the user speech is unavailable.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activityHolder, getResources().getStringArray(R.array.ctenthHelper)[0], Toast.LENGTH_LONG)
                        .show();
                }
            }
        }, "com.google.android.tts"));
        // The listener is attached right after construction, before onInit runs. Its callbacks
        // arrive off the UI thread, so the tint change is posted to the list.
        if (ttsRef.get() != null)
        {
            ttsRef.get().setOnUtteranceProgressListener(progressListener = new UtteranceProgressListener()
            {
                @Override
                public void onDone(final String utteranceId)
                {
                    progressDialog.dismiss();
                    // Each completed utterance that reaches here raises ttsIndex. When it equals
                    // ttsCount, or a single-verse utterance with id Verse ends, the tint is reset
                    // and the count restarts at 0.
                    if (ttsIndex == ttsCount || utteranceId.equals("Verse"))
                    {
                        listView.post(new Runnable()
                        {
                            @Override public void run()
                            {
                                try
                                {
                                    soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
                                }
                                catch (Exception ignore)
                                { }
                            }
                        });
                        ttsIndex = 0;
                    }
                    else
                    {
                        ttsIndex++;
                    }
                }

                @Override
                public void onError(final String utteranceId)
                {
                    // Any utterance error resets the counter and clears ttsReady, so the next
                    // request rebuilds the engine.
                    ttsIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activityHolder, getResources().getStringArray(R.array.ctenthHelper)[0], Toast.LENGTH_LONG)
                        .show();
                }

                @Override
                public void onStart(final String utteranceId)
                {
                    // The spinner from startTts stays up until speech actually begins, and each
                    // start or range event dismisses it.
                    progressDialog.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame)
                {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Read the chapter
     */
    private void speakChapter(final Cursor cursorTxt)
    {
        // The analytics event is recorded before the checks, so it is logged even when speech is
        // refused.
        if (analytics != null)
        {
            analytics.trackEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        if (ttsReady && !searchActive)
        {
            if (ttsRef == null || ttsRef.get() == null)
            {
                return;
            }
            final HashMap<String, String> paramsA = utteranceParams("Chapter");
            final HashMap<String, String> paramsH = utteranceParams("Header");
            final HashMap<String, String> paramsS = utteranceParams("Silence");
            if (appHelper.shouldShowHint(context))
            {
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.kpcwafCbqh)),
                    "SHORT",
                    4);
            }
            soundButton.setColorFilter(getResources().getColor(R.color.pqwkayCarmel));
            // The "Book chapter" header and its one second pause are queued only when ttsIndex is
            // 0, so a resumed reading skips the header.
            if (ttsIndex == 0)
            {
                ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, paramsH);
                ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsS);
            }
            // A null or closed cursor returns after the header has been queued, so the header may
            // still be spoken on its own.
            if (null == cursorTxt || cursorTxt.isClosed())
            {
                return;
            }
            ttsCount = cursorTxt.getCount();
            // Reading starts at row ttsIndex and continues to the last row. Each row adds its
            // subheading with a 900 ms pause when present, then its verse text with an 800 ms
            // pause, and rows with empty text are skipped.
            if (cursorTxt.moveToPosition(ttsIndex))
            {
                do
                {
                    final int verseNumTxt = Integer.parseInt(cursorTxt.getString(cursorTxt.getColumnIndexOrThrow("numero")));
                    final String subHead = bibleDatabase.getSubheading(bookIndex, chapterNumber, verseNumTxt);
                    if (subHead != null && !subHead.equals(""))
                    {
                        ttsRef.get().speak(subHead, TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsS);
                    }
                    final String verseTxt = cursorTxt.getString(cursorTxt.getColumnIndexOrThrow("texto"));
                    if (verseTxt != null && !verseTxt.equals(""))
                    {
                        ttsRef.get().speak(verseTxt, TextToSpeech.QUEUE_ADD, paramsA);
                        ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, paramsS);
                    }
                }
                while (cursorTxt.moveToNext());
            }
        }
        else
        {
            Toast.makeText(activityHolder, getResources().getStringArray(R.array.ctenthHelper)[0], Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Builds the legacy parameter map with only the utterance id set, which is the id the progress
     * listener later receives.
     */
    private HashMap<String, String> utteranceParams(final String id)
    {
        final HashMap<String, String> paramsA = new HashMap<String, String>();
        paramsA.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        return paramsA;
    }

    /**
     * First link of the ad chain for the Facebook native banner. Past step 6 it goes to the web
     * banner. When Facebook ads are not allowed or the container is missing, it raises the step
     * and passes to AdMob native, and a load error does the same.
     */
    private void loadFbBanner()
    {
        if (adStep > 6)
        {
            openWebBanner();
            return;
        }
        if (!appHelper.isFbAdsAllowed(this) || !ForwardAshdod.facebookEnabled || adContainer == null)
        {
            advanceAdStep();
            loadAdmobNative();
            return;
        }
        fbBannerAd = new NativeBannerAd(context, getString(R.string.vsubmiWagon));
        final NativeAdListener nativeAdListener = new NativeAdListener()
        {
            @Override public void onError(Ad ad, AdError adError)
            {
                analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                adContainer.removeView(fbNativeAdView);
                advanceAdStep();
                loadAdmobNative();
            }

            @Override public void onAdLoaded(Ad ad)
            {
                if (fbBannerAd != null)
                {
                    // Drops any earlier view registration before the ad is bound to a freshly
                    // inflated layout.
                    fbBannerAd.unregisterView();
// Add the ad view to your activity layout
                    fbAdLayout = findViewById(R.id.jwithSeaso);
                    if (fbAdLayout != null)
                    {
                        fbAdLayout.setVisibility(View.VISIBLE);
                        final LayoutInflater layoutInflater = LayoutInflater.from(FirstfrReape.this);
                        // Inflated with attachToRoot set to false and added explicitly below, so
                        // the view can also be found and filled before being registered.
                        fbNativeAdView = (LinearLayout)layoutInflater.inflate(R.layout.jerus_shadow, fbAdLayout, false);
                    }
                    if (fbNativeAdView != null && fbAdLayout != null)
                    {
                        fbAdLayout.addView(fbNativeAdView);
                        final MediaView nativeAdMedia = fbNativeAdView.findViewById(R.id.irecomRestore);
                        final TextView nativeAdTitle = fbNativeAdView.findViewById(R.id.vamvpTanach);
                        final TextView nativeAdBody = fbNativeAdView.findViewById(R.id.ktirzahWatchm);
                        final Button nativeAdCallToAction = fbNativeAdView.findViewById(R.id.acrownTents);
                        nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
                        nativeAdBody.setText(fbBannerAd.getAdBodyText());
                        nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());
// Add the AdChoices icon
                        final LinearLayout adChoicesContainer = findViewById(R.id.hransoTithe);
                        // The AdChoices icon is 14 dp, single and tinted with the app accent. It
                        // replaces whatever the icon container held before.
                        final AdOptionsView adOptionsView = new AdOptionsView(FirstfrReape.this,
                            fbBannerAd,
                            fbAdLayout);
                        adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.siniquMoon));
                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(14);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);
                        // Media, title, body and call-to-action are registered as the clickable
                        // areas of the ad.
                        final List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);
// Registering the description fields and calling to action to documents can be clicked
                        fbBannerAd.registerViewForInteraction(fbNativeAdView, nativeAdMedia, clickableViews);
                    }
                }
                else
                {
                    // This path goes to AdMob native without raising adStep.
                    analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                    adContainer.removeView(fbNativeAdView);
                    loadAdmobNative();
                }
            }

            @Override public void onLoggingImpression(Ad ad) { }
            @Override public void onMediaDownloaded(Ad ad) { }
            @Override public void onAdClicked(Ad ad)
            {
                analytics.trackEvent(context, "Facebook", "Native", "Click");
            }
        };
// Request an ad
        fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Raising adStep is the only thing that stops the fallback cycle Facebook, AdMob native, AdMob
     * banner. Starting at 1 with Facebook, six failed requests lift it to 7, and the next call
     * opens the web banner.
     */
    private void advanceAdStep()
    {
        adStep++;
    }

    /**
     * AdMob native link of the ad chain. Past step 6 it uses the web banner. When AdMob is off or
     * the container is missing, it raises the step and tries Facebook. A variant other than 1 goes
     * straight to the AdMob banner without counting a step.
     */
    private void loadAdmobNative()
    {
        if (adStep > 6)
        {
            openWebBanner();
            return;
        }
        if (!ForwardAshdod.admobEnabled || adContainer == null)
        {
            advanceAdStep();
            loadFbBanner();
            return;
        }
        if (appHelper.adVariant(context) != 1)
        {
            loadAdmobBanner();
            return;
        }
        final AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.mknowethScrape));
        NativeAd.OnNativeAdLoadedListener loadedListener = new NativeAd.OnNativeAdLoadedListener()
        {
            @SuppressLint("InflateParams") @Override public void onNativeAdLoaded(final NativeAd ad)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
//Validate if activity is destroyed
                    if (isDestroyed())
                    {
                        ad.destroy();
                        return;
                    }
                }
// Validate if activity is finishing
                if (isFinishing())
                {
                    ad.destroy();
                    return;
                }
//Validate if activity is changing
                if (isChangingConfigurations())
                {
                    ad.destroy();
                    return;
                }
// Delete unmanaged nativeAd if exits
                if (nativeAd != null)
                {
                    nativeAd.destroy();
                }
// Reference to nativeAd
                nativeAd = ad;
                nativeAdView = (NativeAdView)getLayoutInflater().inflate(R.layout.fjyug_sword, null);
                appHelper.populateNativeAdView(ad, nativeAdView, false);
// Add de native ad to de adcontainer
                adContainer.removeAllViews();
                adContainer.addView(nativeAdView);
            }
        };
        builder.forNativeAd(loadedListener);
        //start admob options
        final VideoOptions adOptions = new VideoOptions.Builder().setStartMuted(true).build();
        final NativeAdOptions cBuilder = new NativeAdOptions.Builder().setVideoOptions(adOptions).build();
        builder.withNativeAdOptions(cBuilder);
        final AdRequest.Builder adRequest = new AdRequest.Builder();
        final AdListener adListener = new AdListener()
        {
            // A failed native request removes its view, raises adStep and moves on to the AdMob
            // banner.
            @Override public void onAdFailedToLoad(final LoadAdError errorCode)
            {
                adContainer.removeView(nativeAdView);
                analytics.trackEvent(context, "Admob", "Native", "Error: " + errorCode);
                advanceAdStep();
                loadAdmobBanner();
            }

            @Override public void onAdClicked()
            {
                analytics.trackEvent(context, "Admob", "Native", "Click");
            }

            @Override public void onAdClosed()
            {
                analytics.trackEvent(context, "Admob", "Native", "Closed");
            }
        };
        builder.withAdListener(adListener).build().loadAd(adRequest.build());
    }

    /**
     * Last resort of the ad chain, used only while online. It shows the web view from the layout
     * with JavaScript, DOM storage, app cache, multiple windows and third-party cookies enabled,
     * then loads a banner page whose base address comes from a string resource.
     */
    @SuppressLint("SetJavaScriptEnabled") private void openWebBanner()
    {
        if (appHelper.isOnline(this))
        {
            webView = FirstfrReape.this.findViewById(R.id.tthouTrava);
            if (null != webView)
            {
                webView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // Hardware layers from KitKat on, software layers before that.
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                else
                {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                final WebSettings settings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient()
                {
                    @Override public void onPageFinished(WebView view, String url)
                    {
                        // A page that reported an error before finishing is hidden instead of
                        // showing an error page.
                        if (webError)
                        {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        if (url != null
                            && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")))
                        {
                            // Pages ending in ".banner.html" load inside the view. Other http,
                            // https and market links are handed to appHelper.openUrl() and not loaded
                            // here, and any other scheme returns false and is left to the view.
                            if (url.endsWith(".banner.html"))
                            {
                                return false;
                            }
                            appHelper.openUrl(context, url);
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }

                    @Override public void onPageStarted(WebView view, String url, Bitmap favicon)
                    {
                        // Clears the error flag at the start of each page, so only errors of the
                        // current page hide the view.
                        webError = false;
                    }

                    @Override public void onReceivedError(WebView webView, int code, String error, String url)
                    {
                        webError = true;
                    }
                });
                // The address ends with "<package>.banner.html", so by the rule in
                // shouldOverrideUrlLoading the page itself loads inside the view.
                webView.loadUrl(getResources().getString(R.string.gwildernOfferet) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * AdMob banner link of the ad chain. Past step 6 it uses the web banner. When AdMob is off or
     * the container is missing, it goes to Facebook without counting a step, and a failed load
     * removes the view, raises adStep and tries Facebook.
     */
    private void loadAdmobBanner()
    {
        if (adStep > 6)
        {
            openWebBanner();
            return;
        }
        if (!ForwardAshdod.admobEnabled || adContainer == null)
        {
            loadFbBanner();
            return;
        }
        adView = new AdView(context);
        // appHelper picks the banner size for this activity.
        adView.setAdSize(appHelper.getAdSize(context, activityHolder));
        adView.setAdUnitId(getString(R.string.lpreciFortr));
        adContainer.setGravity(Gravity.CENTER);
        final AdRequest.Builder builder = new AdRequest.Builder();
        adContainer.addView(adView);
        adView.loadAd(builder.build());
        adView.setAdListener(new AdListener()
        {
            @Override public void onAdFailedToLoad(final LoadAdError errorCode)
            {
                adContainer.removeView(adView);
                analytics.trackEvent(context, "Admob", "Banner", "Error: " + errorCode);
                advanceAdStep();
                loadFbBanner();
            }

            @Override public void onAdClicked()
            {
                analytics.trackEvent(context, "Admob", "Banner", "Click");
            }

            @Override public void onAdClosed()
            {
                analytics.trackEvent(context, "Admob", "Banner", "Closed");
            }

            @Override public void onAdLoaded() {}

            @Override public void onAdOpened() {}
        });
    }

    @Override
    public synchronized boolean onQueryTextChange(String s)
    {
        // A non-empty query shows the search results heading. An empty string clears the filter, ends
        // search mode and reloads the chapter. Any other text goes to the filter provider set in
        // onCreate.
        if (s != null && !s.equals(""))
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Set for every call, then cleared again below only for an empty string.
        searchActive = true;
        if (s != null && s.equals(""))
        {
            // Clearing the filter returns the current cursor. The loader restart then reloads the
            // full chapter with fresh marks.
            cursorAdapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activityHolder).restartLoader(112, null, FirstfrReape.this);
            return true;
        }
        cursorAdapter.getFilter().filter(s);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query)
    {
        // Returning false leaves submission to the SearchView's default handling.
        return false;
    }

    /**
     * The up arrow behaves like back, including releasing speech and counting toward the exit
     * dialog.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * Empties the speech queue but keeps the engine and ttsReady, so the next request speaks at
     * once.
     */
    private void stopSpeech()
    {
        if (ttsRef != null && ttsRef.get() != null)
        {
            ttsRef.get().stop();
        }
    }

    /**
     * Shuts the engine down and clears the static reference, so the next request goes through
     * startTts again. Also resets the ready flag and the button tint.
     */
    private void releaseTts()
    {
        if (ttsRef != null && ttsRef.get() != null)
        {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        ttsReady = false;
        if (null != progressListener)
        {
            progressListener = null;
        }
        if (soundButton != null)
        {
            soundButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
        }
    }

    /**
     * Returns an adapter whose getView binds one verse row: HTML verse text, optional subheading,
     * commentary and note, background for mark, daily or target state, italic text when bis is
     * "1", and share and menu icons. Commentary and notes need the resource flag, the parameter
     * and the current field all true, while numbers are hidden only when both the field and the
     * parameter are false.
     */
    public VerseAdapter createAdapter(final boolean comments, final boolean notes, final boolean numbers)
    {
        return new VerseAdapter(context, R.layout.prepare_feare, null, columnNames, viewIds, 2)
        {
            @Override
            public View getView(final int pos, final View inView, final ViewGroup parent)
            {
                // The mark and bis columns of this row are read from the adapter's cursor after
                // the row has been bound.
                currentCursor = getCursor();
                final View v = super.getView(pos, inView, parent);
                currentHolder = (VerseAdapter.ViewHolder)v.getTag();
                final TextView verseView = currentHolder.textView;
                final TextView verseNumView = currentHolder.numberView;
                final TextView commentsView = currentHolder.commentView;
                final TextView notesView = currentHolder.noteView;
                final TextView subHeadView = currentHolder.subheadView;
                final ImageView menuIcon = currentHolder.menuIcon;
                final ImageView fbIcon = currentHolder.shareIcon;
                final String verseText = String.valueOf(verseView.getText());
                // Verse text is stored with markup, so the bound plain text is parsed again as
                // HTML.
                verseView.setText(Html.fromHtml(verseText));
                menuIcon.setColorFilter(context.getResources().getColor(R.color.siniquMoon));
                fbIcon.setColorFilter(context.getResources().getColor(R.color.acainPsqug));
                final String bg = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The number view must hold a plain integer, because subheadings, commentary,
                // notes and highlight checks all look it up by number.
                final int verseNum = Integer.parseInt(verseNumView.getText().toString());
                final int verseId = (int)cursorAdapter.getItemId(pos);
                // Subheadings appear only when a string resource equals "1" and the database
                // returns one. Otherwise the view is removed from the layout.
                final boolean hasSubheadings = context.getResources().getString(R.string.vmessenWritt).equals("1");
                if (hasSubheadings)
                {
                    final String subHead = bibleDatabase.getSubheading(bookIndex, chapterNumber, verseNum);
                    if (subHead != null)
                    {
                        subHeadView.setVisibility(View.VISIBLE);
                        subHeadView.setText(subHead);
                    }
                    else
                    {
                        subHeadView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    subHeadView.setVisibility(View.GONE);
                }
                if (context.getResources().getString(R.string.jdominiDeceiv).equals("1") && comments)
                {
                    // Commentary is shown as HTML, and VerseLinkMovement handles taps on links
                    // inside it.
                    commentsView.setMovementMethod(VerseLinkMovement.getInstance());
                    final String com = bibleDatabase.getComment(bookIndex, chapterNumber, verseNum);
                    if (com != null && showComments)
                    {
                        commentsView.setVisibility(View.VISIBLE);
                        commentsView.setText(Html.fromHtml(com));
                    }
                    else
                    {
                        commentsView.setVisibility(View.GONE);
                        commentsView.setText("");
                    }
                }
                else
                {
                    commentsView.setVisibility(View.GONE);
                    commentsView.setText("");
                }
                if (context.getResources().getString(R.string.wfrogsYeahm).equals("1") && notes)
                {
                    final String note = bibleDatabase.getNote(bookIndex, chapterNumber, verseNum);
                    if (note != null && showNotes)
                    {
                        notesView.setVisibility(View.VISIBLE);
                        // Only the text before the first "|" is shown, so a stored "prayer|extra"
                        // shows as "prayer".
                        notesView.setText(note.split("\\|")[0]);
                    }
                    else
                    {
                        notesView.setVisibility(View.GONE);
                        notesView.setText("");
                    }
                }
                else
                {
                    notesView.setVisibility(View.GONE);
                    notesView.setText("");
                }
                // For a daily open, the target verse without a mark gets inverted colors:
                // highlight background, background-colored text and accent icons.
                if (dailyFlag == 1 && verseNum == verseNumber && bg.equals("0"))
                {
// Daily verse
                    v.setBackgroundColor(highlightColor);
                    verseView.setTextColor(backgroundColor);
                    verseNumView.setTextColor(textAccentColor);
                    menuIcon.setColorFilter(textAccentColor);
                    subHeadView.setTextColor(textAccentColor);
                    fbIcon.setColorFilter(context.getResources().getColor(R.color.tmaleAhisama));
                }
                else
                {
                    v.setBackgroundColor(backgroundColor);
                    verseView.setTextColor(textColor);
                    verseNumView.setTextColor(highlightColor);
                    menuIcon.setColorFilter(highlightColor);
                    subHeadView.setTextColor(numberColor);
                    fbIcon.setColorFilter(context.getResources().getColor(R.color.acainPsqug));
                    // A nonzero mark code is mapped through appHelper to a color name and then to
                    // a color. In night mode value 2 the subheading, icons and number switch to
                    // accent colors so they stay readable on it.
                    final int bgColor = Integer.parseInt(bg);
                    if (!bg.equals("0"))
                    {
                        v.setBackgroundColor(appHelper.resolveColor(context, appHelper.getColorName(bgColor)));
                        if (modType == 2)
                        {
                            subHeadView.setTextColor(context.getResources().getColor(R.color.ijehoiaJkbu));
                            fbIcon.setColorFilter(context.getResources().getColor(R.color.pqwkayCarmel));
                            menuIcon.setColorFilter(context.getResources().getColor(R.color.ijehoiaJkbu));
                            verseNumView.setTextColor(context.getResources().getColor(R.color.ijehoiaJkbu));
                        }
                    }
                    else
                    {
                        // An unmarked target verse gets its own background even outside daily
                        // mode, so the verse reached through "Ver" stays visible.
                        v.setBackgroundColor(verseNum == verseNumber
                                             ? getResources().getColor(R.color.kgivetFdhvi)
                                             : backgroundColor);
                    }
                }
                if (bis.equals("1"))
                {
                    verseView.setTypeface(null, Typeface.ITALIC);
                }
                else
                {
                    verseView.setTypeface(null, Typeface.NORMAL);
                }
                if (!showNumbers && !numbers)
                {
                    // Hidden numbers keep a 10 dp invisible column, so verse text keeps a small
                    // left margin.
                    verseNumView.setWidth(appHelper.dpToPx(context, 10.0F));
                    verseNumView.setVisibility(View.INVISIBLE);
                }
                // Tapping a note opens the editor for that row's verse id.
                notesView.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        NoteStore.instance.editNote(context, verseId, 0);
                        noteOpened = true;
                    }
                });
                menuIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the same context menu as a long press, built by
                        // onCreateContextMenu.
                        FirstfrReape.this.openContextMenu(v);
                    }
                });
                fbIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final String shareText =
                            appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNum), verseText);
                        if (analytics != null)
                        {
                            analytics.trackEvent(context, "Verse", "Menu", "Facebook");
                        }
                        final ShareLinkContent content = new ShareLinkContent.Builder().setQuote(shareText)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();
                        new ShareDialog(FirstfrReape.this).show(content);
                    }
                });
                return v;
            }
        };
    }

    /**
     * Flips one display option (1 comments, 2 notes, 3 numbers), updates the toolbar tint and the
     * menu title, and saves it. It then builds a new adapter with the new flags, because getView
     * also reads its creation-time values, and restarts the loader to give the empty adapter a
     * cursor.
     */
    private void toggleOption(final int type)
    {
        emptyView.setVisibility(View.GONE);
        MenuItem mComments = null;
        MenuItem mNotes = null;
        MenuItem mNums = null;
        if (optionsMenu != null)
        {
            mComments = optionsMenu.findItem(R.id.comen);
            mNotes = optionsMenu.findItem(R.id.note);
            mNums = optionsMenu.findItem(R.id.numbers);
        }
        switch (type)
        {
            case 1: //comments
                if (showComments)
                {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.chopeUwxt));
                    if (mComments != null)
                    {
                        mComments.setTitle(getResources().getString(R.string.gstoneHezeki));
                    }
                }
                else
                {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
                    if (mComments != null)
                    {
                        mComments.setTitle(getResources().getString(R.string.kknoweGeshuri));
                    }
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2: //notes
                // With no notes stored anywhere, the note toggle only shows a message and keeps
                // its state, but the list is still rebuilt below.
                final Cursor notesCursor = bibleDatabase.getNotes();
                final int noteCount = notesCursor.getCount();
                notesCursor.close();
                if (noteCount == 0)
                {
                    appHelper.showSnackbar(context,
                        rootView,
                        String.valueOf(getResources().getText(R.string.aoffendeAzaria)),
                        "LONG",
                        2);
                    break;
                }
                if (showNotes)
                {
                    showNotes = false;
                    notesButton.setColorFilter(getResources().getColor(R.color.chopeUwxt));
                    if (mNotes != null)
                    {
                        mNotes.setTitle(getResources().getString(R.string.vincorFrom));
                    }
                }
                else
                {
                    showNotes = true;
                    notesButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
                    if (mNotes != null)
                    {
                        mNotes.setTitle(getResources().getString(R.string.mhenceQzcwm));
                    }
                }
                prefs.edit().putBoolean("showNotes", showNotes).apply();
                break;
            case 3:
                if (showNumbers)
                {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.chopeUwxt));
                    if (mNums != null)
                    {
                        mNums.setTitle(getResources().getString(R.string.aconverPollute));
                    }
                }
                else
                {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.siniquMoon));
                    if (mNums != null)
                    {
                        mNums.setTitle(getResources().getString(R.string.doverfBenjam));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
            default:
                break;
        }
        // The new adapter starts without a cursor, and the loader restart below fills it.
        cursorAdapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(cursorAdapter);
        LoaderManager.getInstance(activityHolder).restartLoader(112, null, FirstfrReape.this);
        // Passes the list and a 650 ms value to appHelper.setScrollDelay.
        appHelper.setScrollDelay(listView, 650);
        cursorAdapter.notifyDataSetChanged();
    }

    /**
     * Moves to the next or previous chapter by starting a new instance with fresh extras, crossing
     * into the neighbouring book at either end. It saves the target chapter under "last" + the
     * target book name. A daily instance finishes itself, while others stay on the back stack.
     */
    public void navigateChapter(final String side)
    {
// Dismiss sheet
        if (bottomSheet != null)
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (side)
        {
            case "next":
                stopSpeech();
                // Within the book, "next" goes to chapter + 1. From the last chapter it goes to
                // chapter 1 of the next book.
                if (chapterNumber != chapterCount)
                {
// Up chap
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    final Intent intent = new Intent(this, FirstfrReape.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                    {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.enemies_anothe, R.anim.hundr_ascende);
                }
                else
                {
// Up book
                    final int localBook = bookNumber;
                    // Stops past the last book. With bookTotal at its default of 0, any move to
                    // the next book stops here.
                    if (localBook + 1 > bookTotal)
                    {
                        return;
                    }
                    final String localBookName = bibleDatabase.getBookName(localBook + 1);
                    final int localChapterCount = bibleDatabase.getChapterCount(localBook + 1);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + localBookName, String.valueOf(1));
                    editor.apply();
                    final Intent intent = new Intent(this, FirstfrReape.class);
                    intent.putExtra("Book", localBook + 1);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", localChapterCount);
                    intent.putExtra("BookName", localBookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                    {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.enemies_anothe, R.anim.hundr_ascende);
                }
                break;
            case "prev":
                stopSpeech();
                // Within the book, "prev" goes to chapter - 1. From chapter 1 it goes to the last
                // chapter of the previous book, so moving back from book 2 into a 50-chapter book
                // 1 opens chapter 50 with ChapQuant 50.
                if (chapterNumber != 1)
                {
// Down chap
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    final Intent intent = new Intent(this, FirstfrReape.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                    {
                        finish();
                    }
                    startActivity(intent);
                }
                else
                {
// Down book
                    final int localBook = bookNumber;
                    // Book 1, chapter 1 has nothing before it, so the method returns before any
                    // transition is applied.
                    if (localBook - 1 == 0)
                    {
                        return;
                    }
                    final String localBookName = bibleDatabase.getBookName(localBook - 1);
                    final int localChapterCount = bibleDatabase.getChapterCount(localBook - 1);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + localBookName, String.valueOf(localChapterCount));
                    editor.apply();
                    final Intent intent = new Intent(this, FirstfrReape.class);
                    intent.putExtra("Book", localBook - 1);
                    intent.putExtra("Chap", localChapterCount);
                    intent.putExtra("ChapQuant", localChapterCount);
                    intent.putExtra("BookName", localBookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                    {
                        finish();
                    }
                    startActivity(intent);
                }
                // One transition pair covers both "prev" branches, while "next" sets its own pair
                // inside each branch.
                overridePendingTransition(R.anim.damna_westwa, R.anim.wonder_genera);
                break;
            default:
                break;
        }
    }

    /**
     * Handles a tap on a view in the color sheet. It reads the verse details that showColorSheet
     * saved in preferences, applies a highlight color, bookmark, note, copy, share or image action
     * for that verse, and then restarts the loader so the rows are redrawn.
     */
    public void lattendaXph(final View view)
    {
        //dismiss bottomsheet
        if (bottomSheet != null)
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Each read has a default, such as id "1" and position 0, used when the sheet is reached
        // without showColorSheet having stored values.
        final String verseIdTxt = prefs.getString("ver_id_color", "1");
        final String verseNumTxt = prefs.getString("owherewiStoicber", "1");
        final String verseTxt = prefs.getString("ver_text", "");
        final int posView = prefs.getInt("ver_position_color", 0);
        final int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
        final View v = appHelper.getChildAt(posView, listView);
        final String shareText = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumTxt, verseTxt);
        final int id = view.getId();
        String colorName = null;
        // Each color view maps to a color name. appHelper turns the name into the stored mark code
        // and into the display color used for the fade.
        if (id == R.id.gray)
        {
            colorName = "SoftGray";
        }
        else if (id == R.id.blue)
        {
            colorName = "SoftBlue";
        }
        else if (id == R.id.pink)
        {
            colorName = "SoftPink";
        }
        else if (id == R.id.skyblue)
        {
            colorName = "SoftSkyblue";
        }
        else if (id == R.id.marineblue)
        {
            colorName = "SoftMarineblue";
        }
        else if (id == R.id.yellow)
        {
            colorName = "SoftYellow";
        }
        else if (id == R.id.orange)
        {
            colorName = "SoftOrange";
        }
        else if (id == R.id.violet)
        {
            colorName = "SoftViolet";
        }
        else if (id == R.id.green)
        {
            colorName = "SoftGreen";
        }
        else if (id == R.id.brown)
        {
            colorName = "SoftBrown";
        }
        if (colorName != null)
        {
            // When setMark succeeds, the row fades from its prior color to the new one over 300 ms
            // and a snackbar confirms. Otherwise the fade runs from the new color back to the
            // prior one.
            if (bibleDatabase.setMark(verseIdTxt, appHelper.getMarkColor(colorName)))
            {
                appHelper.animateBackground(context, v, priorColor, appHelper.resolveColor(context, colorName), 300, dailyFlag);
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.anaphtHeavenl)),
                    "SHORT",
                    3);
            }
            else
            {
                appHelper.animateBackground(context, v, appHelper.resolveColor(context, colorName), priorColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.kstepsGznuh || id == R.id.txt_favorites)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            if (bibleDatabase.toggleBookmark(verseIdTxt))
            {
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.camalekZobah)),
                    "SHORT",
                    1);
            }
            else
            {
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.rsaidNiwd)),
                    "SHORT",
                    1);
            }
        }
        else if (id == R.id.abriberJocrw || id == R.id.txt_note)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            NoteStore.instance.editNote(context, Integer.parseInt(verseIdTxt), 0);
            noteOpened = true;
        }
        else if (id == R.id.fpnzbvLoveth || id == R.id.txt_copy)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Copy");
            }
            final ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            if (clip != null)
            {
                // Copies the bare verse text, while the context-menu copy uses the formatted share
                // text.
                final ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), verseTxt);
                clip.setPrimaryClip(clipData);
                appHelper.showSnackbar(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.esightSpeakin)),
                    "SHORT",
                    0);
            }
        }
        else if (id == R.id.ptprxeHolde || id == R.id.sdeathSynag)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Share");
            }
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ypdhyHinges));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ebarrenWodpy)));
        }
        else if (id == R.id.mdoestPkbw || id == R.id.txt_img)
        {
            if (analytics != null)
            {
                analytics.trackEvent(context, "Chapter", "Menu", "Share as img");
            }
            final Intent aIntent = new Intent(context, VerseThought.class);
            aIntent.putExtra("ChapQuant", chapterCount);
            aIntent.putExtra("v_text", verseTxt);
            aIntent.putExtra("b_name", bookName);
            aIntent.putExtra("v_number", Integer.parseInt(verseNumTxt));
            aIntent.putExtra("c_number", chapterNumber);
            aIntent.putExtra("b_id", bookNumber);
            aIntent.putExtra("imgBg", imgBg);
            aIntent.putExtra("ref", "Verses");
            aIntent.putExtra("from", "verse");
            // Same image-share launch as the context menu, with the current time in milliseconds
            // as the action.
            aIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(aIntent);
        }
        view.setSelected(true);
        LoaderManager.getInstance(activityHolder).restartLoader(112, null, this);
    }

    /**
     * Opens the highlight sheet for one verse. The verse id, list position, prior background,
     * number and text are written to preferences first, because the sheet's click handler
     * lattendaXph reads them back from there. apply updates the in-memory values at once, so they
     * are readable by the time the sheet is tapped.
     */
    public void showColorSheet(final String verseIdTxt,
                               final int pos,
                               final int priorColor,
                               final String verseNumTxt,
                               final String verseTxt)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseIdTxt);
                editor.putInt("ver_position_color", pos);
                editor.putInt("ver_prior_color", priorColor);
                editor.putString("owherewiStoicber", verseNumTxt);
                editor.putString("ver_text", verseTxt);
                editor.apply();
                //open dialog
                final int layout;
                // Lollipop and later use one sheet layout, and older versions use another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    layout = R.layout.myjfa_declare;
                }
                else
                {
                    layout = R.layout.devil_famili;
                }
                final View sheetView = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(FirstfrReape.this);
                bottomSheet.setContentView(sheetView);
                // The sheet is shown only while the activity is not finishing. It stays in
                // bottomSheet so navigation and the lifecycle methods can dismiss it.
                if (activityHolder != null && !activityHolder.isFinishing())
                {
                    bottomSheet.show();
                }
            }
        });
    }
}
