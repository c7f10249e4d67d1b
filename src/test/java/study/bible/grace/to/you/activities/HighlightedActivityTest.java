/*
 * Checks the highlights screen, reached from the home menu, against a database in which one verse
 * is marked SoftPink in setUp. The list, choose, reference, colour and message helpers come from
 * DeliveEphesdaTest, so rows here are read and acted on the same way as on the favourites screen.
 * Each test reads row 1 because child 0 is the list header.
 */
package study.bible.grace.to.you.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static study.bible.grace.to.you.puttetprevail.DeliveEphesdaTest.*;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.puttetprevail.FearedTidin;
import study.bible.grace.to.you.puttetprevail.PwayzJudging;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.SettingsActivity;
import study.bible.grace.to.you.verse.VerseThought;

/** The highlights list: rows in their colour, removal, the share items and the screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class HighlightedActivityTest {

    private HighlightedActivity screen;

    @Before
    public void setUp() throws InterruptedException {
        // The highlight is stored before the screen opens, so the loaded list holds exactly that
        // verse.
        openDatabase().setMark(JOHN_3_16, AppHelper.INSTANCE.getMarkColor("SoftPink"));
        screen = openFromHome(R.id.menu_high, HighlightedActivity.class).get();
    }

    /**
     * Reads from the screen's own shadow, so starts made by the home activity in setUp are not
     * seen here.
     */
    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rowsShowTheirColourAndRemovingTheHighlightEmptiesTheList() throws InterruptedException {
        View row = list(screen).getChildAt(1);
        assertEquals("John 3:16", reference(row));
        assertEquals(AppHelper.INSTANCE.resolveColor(screen, "SoftPink"), colour(row));
        // The row menu offers "Remove highlight" for a marked verse; after removal only the header
        // is left, which gives a count of 1, and the snackbar reports the empty list.
        assertEquals("Remove highlight", choose(row, R.id.mark));
        assertEquals(1, list(screen).getCount());
        assertEquals("No highlighted verses yet", message(screen));
    }

    @Test
    public void verseMenuSharesToWhatsappWhenInstalledToFacebookAndAsImage() throws InterruptedException {
        View row = list(screen).getChildAt(1);
        // With no WhatsApp package installed the item is not offered, so choose returns null.
        assertNull(choose(row, R.id.whats));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the package makes the item appear, and the send intent is then aimed at that
        // package with the bold reference in its text.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        choose(row, R.id.whats);
        Intent send = next();
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("*John 3:16*"));

        // The Facebook item is checked only after INTERNET is granted, and it then opens
        // FacebookActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        choose(row, R.id.face);
        assertEquals(FacebookActivity.class.getName(), next().getComponent().getClassName());

        choose(row, R.id.share_as_img);
        Intent image = next();
        assertEquals(VerseThought.class.getName(), image.getComponent().getClassName());
        // Sharing as an image passes book 43, chapter 3 and verse 16 to VerseThought as separate
        // int extras.
        assertEquals(43, image.getIntExtra("b_id", 0));
        assertEquals(3, image.getIntExtra("c_number", 0));
        assertEquals(16, image.getIntExtra("v_number", 0));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        int[] items = {R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_settings, R.id.menu_store,
                R.id.menu_ads};
        Class<?>[] screens = {HomeActivity.class, DeliveEphesda.class, FearedTidin.class, SettingsActivity.class,
                PwayzJudging.class, SubscriptionActivity.class};
        // The two arrays are paired by index, item to the screen it must open.
        for (int i = 0; i < items.length; i++) {
            shadowOf(screen).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        shadowOf(screen).clickMenuItem(R.id.menu_feedback);
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
    }
}
