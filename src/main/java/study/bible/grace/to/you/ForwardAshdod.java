package study.bible.grace.to.you;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.tools.AnalyticsTracker;

/**
 * The application: keeps the app context and the state the screens share while the process lives.
 */
public class ForwardAshdod extends Application {

    private static ForwardAshdod shared;
    // Reset to 0 by each screen's onCreate.
    public static int visitCount;
    // Copied from pref "etelmelaDiscr"; the key the stored text is decoded with.
    public static String decodeKey = "DEFAULT";
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static boolean interstitialLoaded;
    public static int interstitialRetryCount;
    public static int orientation;
    public static int launches;
    public static int backPresses;
    public static int blessingRetries;
    public static boolean resumed;
    public static boolean databaseReady;
    // The onboarding page whose permission request is still pending, 0 when none.
    private int pendingPermission;

    @Override
    public void onCreate() {
        super.onCreate();
        shared = this;
        FacebookSdk.sdkInitialize(this);
        AnalyticsTracker.INSTANCE.initFirebase(this);
        AnalyticsTracker.INSTANCE.initFacebook(this);
        BibleDatabase.getInstance(this).prepareDatabase();
    }

    public static Context getAppContext() {
        return shared.getApplicationContext();
    }

    public static ForwardAshdod getShared() {
        return shared;
    }

    public int getPendingPermission() {
        return pendingPermission;
    }

    public void setPendingPermission(int pendingPermission) {
        this.pendingPermission = pendingPermission;
    }
}
