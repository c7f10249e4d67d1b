/*
 * Exercises SubscriptionActivity with the real billing library in an environment that has no
 * store, so billing stays unavailable. Purchases are simulated by calling onProductPurchased
 * directly, and the test then reads isPurchased from the app preferences, the restart alarm and
 * the state of the buy button. Opening the screen always drains the main looper so that queued
 * billing callbacks and toasts have run before anything is asserted.
 */
package study.bible.grace.to.you.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import androidx.preference.PreferenceFragmentCompat;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.BibleContentProviderTest;
import study.bible.grace.to.you.tools.SettingsActivity;

/** The remove-ads subscription with the real billing library and no store installed. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws InterruptedException {
        BibleContentProviderTest.awaitDatabase();
        // The same preferences file the activity writes isPurchased to.
        prefs = AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
    }

    private SubscriptionActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class));
    }

    private SubscriptionActivity open(Intent intent) {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        // Idling runs the callbacks the activity posted during setup, such as the
        // unavailable-billing toast.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void fromSettingsWithoutStoreBillingIsUnavailableAndBuyDoesNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("pref_subscribe").performClick();
        SubscriptionActivity activity = open(shadowOf(settings).getNextStartedActivity());
        assertEquals(activity.getString(R.string.qnorthDeadly), ShadowToast.getTextOfLatestToast());
        Button buy = activity.findViewById(R.id.buy);
        // The button stays enabled without a store, but a click neither starts a purchase flow nor
        // stores a purchase.
        assertTrue(buy.isEnabled());
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs.getBoolean("isPurchased", false));
    }

    @Test
    public void reportedPurchaseIsStoredAndRestartsThroughSplash() {
        SubscriptionActivity activity = open();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"remove_ads_subscription\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"t\"}";
        // The purchase JSON carries the fields a PurchaseInfo is parsed from, and its productId
        // matches the subscription being reported.
        activity.onProductPurchased("remove_ads_subscription", new PurchaseInfo(json, "sig"));
        assertTrue(prefs.getBoolean("isPurchased", false));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button ends the process, so the security manager turns any exit call into a
        // SecurityException and the test JVM keeps running; checkPermission is left empty so that
        // every other check passes.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.nferventUtterly).performClick();
        } catch (SecurityException expected) {
        } finally {
            // The earlier security manager is restored even if the click throws something else.
            System.setSecurityManager(previous);
        }
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Before exiting, the activity scheduled an alarm whose PendingIntent reopens
        // SplashActivity.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // A freshly opened screen reads the stored purchase and disables buying.
        assertFalse(((Button) open().findViewById(R.id.buy)).isEnabled());
    }

    @Test
    public void manageLinkOpensStoreOnlyWhenOnline() {
        SubscriptionActivity activity = open();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        activity.findViewById(R.id.bmevqGrant).performClick();
        // With a network present, the link opens a VIEW intent for the store's subscription page
        // for this product.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/account/subscriptions?sku=remove_ads_subscription"));
        // Clearing the active network makes the same click start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.bmevqGrant).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
