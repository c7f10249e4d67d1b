/*
 * Lets the user buy a subscription through an in-app billing processor, then records the purchase
 * in preferences and restarts the app. onCreate builds the processor and wires up the buy and
 * manage buttons. The processor calls onBillingInitialized, which sets purchaseReady, and the buy
 * button does nothing until that happens. onProductPurchased stores an encrypted record, sets
 * isPurchased and shows a dialog whose button schedules the splash screen and exits the process.
 * The processor is released and set to null in both onPause and onDestroy, so after a pause the
 * buy button returns early until the activity is created again.
 */
package study.bible.grace.to.you.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import study.bible.grace.to.you.BaseActivity;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.sync.TokenManager;

public class SubscriptionActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Created in onCreate and set to null on pause or destroy, so the buy handler checks it for
     * null before every use.
     */
    private BillingProcessor billingProcessor;
    /**
     * Set to true only in onBillingInitialized and never set back to false, even after the
     * processor is released.
     */
    private boolean purchaseReady;
    private String userId;
    /**
     * Font size step read from preferences in onCreate; onResume turns it into a scale factor.
     */
    private int fontSize;
    /**
     * Lets the anonymous click listeners and the dialog reach this activity; showSuccessDialog
     * checks that it is not finishing before it shows anything.
     */
    private Activity hostActivity;
    
    /**
     * Static product id, reloaded from a string resource on each onCreate; it is used both to
     * subscribe and to build the manage-subscription link.
     */
    private static String productSku;

    /**
     * Builds an untitled dialog that the user cannot cancel; its only way out is the button, which
     * restarts the app.
     */
    private void showSuccessDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout dialogView = (LinearLayout) layoutInflater.inflate(R.layout.israe_thousan, null);
        Button supportBtn = dialogView.findViewById(R.id.nferventUtterly);
        supportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mStartActivity = new Intent(SubscriptionActivity.this, SplashActivity.class);
                PendingIntent mPendingIntent;
                // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // added there; FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
                // same request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mPendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    mPendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // Schedules the splash screen for 100 ms from now, before the process is
                    // killed, so the app starts again from the splash screen; if no AlarmManager
                    // is returned, the process still exits with nothing scheduled.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }
                System.exit(0);
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        // Showing a dialog on a finishing activity fails with a window token error, so the dialog
        // is skipped in that case.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handled_render);
        // Resets the shared visit counter kept in ForwardAshdod each time this screen is created.
        ForwardAshdod.visitCount = 0;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        hostActivity = this;
        appHelper.applyWindowStyle(context, getWindow());
        if (analytics != null) {
            analytics.trackScreen(this, "Subscription");
        }

        productSku = context.getResources().getString(R.string.csorryDisplea);

        // Passed to the billing processor as its merchant id, next to the license key.
        final String mKey = context.getResources().getString(R.string.xleviteForsook);
        // Read once here to disable the buy button; onProductPurchased writes this flag.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        userId = appHelper.getUserId(context);
        // The default comes from a string resource parsed as an int, so that resource must hold a
        // plain integer or parseInt throws.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wavengeRemov)));
        // Writes removeAds as 1 on every visit to this screen, whether or not anything has been
        // bought.
        prefs.edit().putInt("removeAds", 1).apply();

        String key = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        billingProcessor = new BillingProcessor(context.getApplicationContext(), key, mKey, this);
        // Initialization finishes asynchronously; onBillingInitialized is called back once the
        // service is ready.
        billingProcessor.initialize();

        Button buy = findViewById(R.id.buy);
        if (isPurchased) {
            buy.setEnabled(false);
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any one of these checks turns the tap into a silent no-op: the processor is
                // released, there is no network, billing is not ready, the service is unavailable,
                // or the processor is not initialized.
                if (billingProcessor == null || !appHelper.isOnline(context) || !purchaseReady || !BillingProcessor.isIabServiceAvailable(context.getApplicationContext()) || !billingProcessor.isInitialized()) {
                    return;
                }
                // The outcome comes back through onProductPurchased or onBillingError.
                billingProcessor.subscribe(hostActivity, productSku);
            }
        });

        TextView cancel = findViewById(R.id.bmevqGrant);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appHelper.isOnline(context)) {
                    // Opens the store's subscription page for this product and package, where the
                    // user can manage or cancel; taps while offline do nothing.
                    String url = "https://play.google.com/store/account/subscriptions?sku=" + productSku + "&package=" + context.getPackageName();
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The null check stops a second release when onPause has already released the processor.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text: a stored 2 becomes "1.2f", which parseFloat accepts with its
        // suffix and reads as 1.2.
        String size = "1." + fontSize + "f";
        float fontSize = Float.parseFloat(size);
        appHelper.applyFontScale(this, getResources().getConfiguration(), fontSize);
        // Clears ExtraData every time this screen resumes; NotificationIntentService writes the
        // toolbar action under that key.
        prefs.edit().putString("ExtraData", "").apply();
    }

    // Billing is ready, purchases may start
    @Override
    public void onBillingInitialized() {
        purchaseReady = true;
    }

    // Purchase completed: store its data and mark the app as purchased
    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // A null details object saves nothing and shows no dialog.
        if (details != null) {
            long time = details.purchaseData.purchaseTime.getTime();
            String orderId = details.purchaseData.orderId;
            String purchaseDate = details.purchaseData.purchaseTime.toString();
            String signature = details.signature;
            String timeString = String.valueOf(time);
            // Fields are joined with '|' in the order user, product, order, date text, epoch
            // millis, signature, and the whole string is encrypted before it is stored.
            String purchaseData = userId + "|" + productId + "|" + orderId + "|" + purchaseDate + "|" + timeString + "|" + signature;
            // Save purchase data
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("purchaseInfo", appHelper.encrypt(purchaseData));
            editor.putBoolean("isPurchased", true);
            editor.apply();
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new values when the token is registered.
            TokenManager.getInstance().registerToken(this);
            if (analytics != null) {
                analytics.trackEvent(context, "Subscription", "Result", "Success");
            }
            showSuccessDialog();
        }
    }

    // Billing error: report it and tell the user
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (analytics != null) {
            // A null error still concatenates, giving "Error: null".
            String errStr = "Error: " + error;
            analytics.trackEvent(context, "Subscription", "Result", errStr);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.qnorthDeadly), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }
}
