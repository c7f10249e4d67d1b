/*
 * Handles a tapped toolbar button on a worker thread. Before Android 12 it first closes the
 * notification shade; it then logs the action, stores it under ExtraData and opens the matching
 * screen. Purchased users, and users not due a paywall, go straight to the screen for the action.
 * Everyone else goes to the splash screen with the action as an extra. Every screen starts in a
 * new task, and anything above an existing instance of it is cleared.
 */
package study.bible.grace.to.you.tools;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.activities.SplashActivity;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.puttetprevail.FearedTidin;
import study.bible.grace.to.you.verse.VerseThought;

public class NotificationIntentService extends IntentService {

    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    public NotificationIntentService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Context context = getApplicationContext();
        // Apps may not send the close-dialogs broadcast from Android 12, so it is sent only on
        // older versions, and any failure is logged rather than thrown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                String errorString = "Error: " + e;
                tracker.trackEvent(context, "Tool service", "Close notification", errorString);
            }
        }
        String action = null;
        if (workIntent != null) {
            action = workIntent.getAction();
            tracker.trackEvent(context, "Toolbar", "Action", action);
        }
        SharedPreferences prefs = appHelper.getPreferences(context);
        // A null action stored with putString removes the ExtraData key; SubscriptionActivity also
        // clears this key on resume.
        prefs.edit().putString("ExtraData", action).apply();

        if (action != null) {
            Intent intent = null;
            if (appHelper.isPurchased(context) || !appHelper.shouldShowPaywall(context)) {
                // An unknown action leaves intent null, so nothing is started.
                switch (action) {
                    case "Bible":
                        intent = new Intent(context, HomeActivity.class);
                        break;
                    case "Favorites":
                        intent = new Intent(context, DeliveEphesda.class);
                        break;
                    case "Notes":
                        intent = new Intent(context, FearedTidin.class);
                        break;
                    case "Daily":
                        intent = new Intent(context, VerseThought.class);
                        ArrayList<String> verseData = appHelper.getDailyVerse(context);
                        // The daily verse list is read by position: 0 chapter count, 1 text, 2
                        // book id, 3 book name, 4 verse, 5 chapter, 7 background. Index 6 is
                        // skipped, and the list needs at least eight entries or get throws.
                        if (verseData.size() > 0) {
                            int chapQuant = Integer.parseInt(verseData.get(0));
                            String verseText = verseData.get(1);
                            int bookID = Integer.parseInt(verseData.get(2));
                            String bookName = verseData.get(3);
                            int verseNo = Integer.parseInt(verseData.get(4));
                            int chapNo = Integer.parseInt(verseData.get(5));
                            int imgBg = Integer.parseInt(verseData.get(7));
                            intent.putExtra("ChapQuant", chapQuant);
                            intent.putExtra("v_text", verseText);
                            intent.putExtra("b_name", bookName);
                            intent.putExtra("v_number", verseNo);
                            intent.putExtra("c_number", chapNo);
                            intent.putExtra("b_id", bookID);
                            intent.putExtra("imgBg", imgBg);
                            intent.putExtra("from", "daily");
                        }
                        break;
                    case "Random":
                        // Random opens the verse screen without extras.
                        intent = new Intent(context, VerseThought.class);
                        break;
                    case "Settings":
                        intent = new Intent(context, SettingsActivity.class);
                        break;
                }
            } else {
                // The action goes to the splash screen as the Action extra.
                intent = new Intent(context, SplashActivity.class);
                intent.putExtra("Action", action);
            }
            if (intent != null) {
                // A start from a service context needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}
