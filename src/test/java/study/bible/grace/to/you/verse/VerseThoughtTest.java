/*
 * Robolectric tests of the VerseThought activity, started with three kinds of intent: full
 * daily-verse extras, no extras (a random verse), and "from" set to "call". Before each test,
 * setUp waits on BibleContentProviderTest.awaitDatabase. Each test then builds the activity
 * through open, which also drains the main looper. Each test checks the citation and verse text,
 * the background resource and the drawn line boxes. It then clicks views and reads the intents the
 * activity starts, one per click, in order: the FirstfrReape reader with its
 * Book/Chap/Ver/ChapQuant extras, image shares and HomeActivity.
 */
package study.bible.grace.to.you.verse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.puttetprevail.FirstfrReape;
import study.bible.grace.to.you.tools.BibleContentProviderTest;

/** The verse image screen as the daily notification, the home menu and "Random" open it. */
@RunWith(RobolectricTestRunner.class)
public class VerseThoughtTest {

    /**
     * Application context from Robolectric, used to build intents, to reach the shadow package
     * manager and to open BibleDatabase.
     */
    private Context app;

    /**
     * Runs before every test; the last test reads chapter counts from BibleDatabase, so the wait
     * comes before any activity is built.
     */
    @Before
    public void setUp() throws InterruptedException {
        BibleContentProviderTest.awaitDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. idle() then runs what
     * was posted to the main looper by then, such as the no-fill callbacks that ad loads post
     * through a Handler, so the banner state is settled before assertions.
     */
    private VerseThought open(Intent intent) {
        VerseThought activity = Robolectric.buildActivity(VerseThought.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The generic findViewById infers TextView, so an id of another view type fails here with
     * ClassCastException.
     */
    private TextView text(VerseThought activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void dailyExtrasShowThatVerseOverItsBackgroundAndOpenTheReader() {
        // A fixed verse: book id 43, chapter 3, verse 16, background 4 and ChapQuant 1, opened
        // from "daily".
        Intent intent = new Intent(app, VerseThought.class).putExtra("ChapQuant", 1).putExtra("v_text", "For God so loved the world")
                .putExtra("b_name", "John").putExtra("v_number", 16).putExtra("c_number", 3).putExtra("b_id", 43)
                .putExtra("imgBg", 4).putExtra("from", "daily");
        VerseThought activity = open(intent);
        TextView verse = text(activity, R.id.kalamothUnpro);
        // The verse is shown wrapped in double quotes, while the citation joins b_name, c_number
        // and v_number as "John 3:16".
        assertEquals("\"For God so loved the world\"", verse.getText().toString());
        assertEquals("John 3:16", text(activity, R.id.pturneCrooke).getText().toString());
        View root = activity.findViewById(R.id.cwxzeaDeligh);
        // imgBg 4 selects verse_bg_4; getCreatedFromResId reports which resource the shadow
        // drawable was inflated from.
        assertEquals(R.drawable.verse_bg_4, shadowOf(root.getBackground()).getCreatedFromResId());

        // The line boxes: one translucent black box behind each line, where the text is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(verse.getWidth(), verse.getHeight(), Bitmap.Config.ARGB_8888));
        verse.draw(canvas);
        // After draw, the shadow canvas holds a history of each drawRect call with its paint.
        ShadowCanvas drawn = shadowOf(canvas);
        Layout layout = verse.getLayout();
        // One rectangle per layout line: a verse wrapped over two lines must give exactly two
        // rectangles.
        assertEquals(layout.getLineCount(), drawn.getRectPaintHistoryCount());
        ShadowCanvas.RectPaintHistoryEvent box = drawn.getDrawnRect(0);
        // Alpha 200 of 255 keeps the box partly see-through over the background.
        assertEquals(200, box.paint.getAlpha());
        assertEquals(verse.getTotalPaddingTop() + layout.getLineTop(0), box.rect.top, 0);
        // The box starts 10 px left of the first line's text, within 1 px: with left padding 16
        // and line left 4, rect.left must be 10.
        assertEquals(verse.getTotalPaddingLeft() + layout.getLineLeft(0) - 10, box.rect.left, 1);

        // The daily verse stays when the background is tapped; the verse opens the reader there.
        activity.findViewById(R.id.bmidianHolyday).performClick();
        assertEquals("John 3:16", text(activity, R.id.pturneCrooke).getText().toString());
        verse.performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees the next
        // click's intent.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstfrReape.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(16, reader.getIntExtra("Ver", 0));
        // ChapQuant is passed through from the extras unchanged.
        assertEquals(1, reader.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void randomVerseChangesOnTapAndIsSharedAsImage() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);

        VerseThought activity = open(new Intent(app, VerseThought.class));
        String citation = text(activity, R.id.pturneCrooke).getText().toString();
        // The citation is passed as the failure message, so a mismatch prints what was actually
        // shown.
        assertTrue(citation, citation.matches("(Genesis|Psalms|John|1 John) \\d+:\\d+"));
        // More than two characters means more than just the two quote marks.
        assertTrue(text(activity, R.id.kalamothUnpro).getText().length() > 2);
        View root = activity.findViewById(R.id.cwxzeaDeligh);
        int background = shadowOf(root.getBackground()).getCreatedFromResId();
        // The range check relies on the six background ids lying between verse_bg_1 and
        // verse_bg_6.
        assertTrue(background >= R.drawable.verse_bg_1 && background <= R.drawable.verse_bg_6);

        // Ads: every stand-in answers no fill, so the chain ends in the web banner.
        WebView banner = activity.findViewById(R.id.mmizpahMdxqe);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("https://example.com/a/study.bible.grace.to.you.banner.html", shadowOf(banner).getLastLoadedUrl());

        Drawable before = root.getBackground();
        activity.findViewById(R.id.eroxneUprig).performClick();
        // assertNotSame compares object identity, so it passes whenever a new Drawable is set,
        // even one made from the same resource.
        assertNotSame(before, root.getBackground());
        String next = text(activity, R.id.pturneCrooke).getText().toString();
        assertNotEquals(citation, next);
        text(activity, R.id.pturneCrooke).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // The reader gets the book name as a string plus Chap and Ver; joined, they must rebuild
        // the citation shown after the tap.
        assertEquals(next, reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0) + ":" + reader.getIntExtra("Ver", 0));

        // WhatsApp is installed: the drawn screen goes to it as an image.
        activity.findViewById(R.id.bsaveFortif).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, so the target package and type
        // are read from the inner one.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(next));
        // Instagram is not: the share goes through the chooser to any app.
        activity.findViewById(R.id.fdpzgIncen).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A null package means the send intent is not tied to any app.
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        activity.findViewById(R.id.beldestLeprosy).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callVerseChangedByTheBackgroundOpensItsChapter() {
        // No verse extras: only the source "call" is given.
        VerseThought activity = open(new Intent(app, VerseThought.class).putExtra("from", "call"));
        // Unlike the daily case, tapping the background here changes the verse.
        activity.findViewById(R.id.bmidianHolyday).performClick();
        text(activity, R.id.pturneCrooke).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // ChapQuant must equal the database chapter count of the book sent: for Book 19 it must
        // equal getChapterCount(19).
        assertEquals(BibleDatabase.getInstance(app).getChapterCount(reader.getIntExtra("Book", 0)), reader.getIntExtra("ChapQuant", 0));
    }
}
