/*
 * Singleton that sends screen views to Firebase and named events to both Firebase and the Facebook
 * logger. Each backend must first be set up through its init method; until then its calls are
 * skipped without error. Events, unlike screen views, are sent only when AppHelper reports
 * analytics enabled.
 */
package study.bible.grace.to.you.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {

    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Static, unlike the Firebase field, but with a single enum instance both act as one shared
     * setting.
     */
    private static AppEventsLogger facebookLogger;

    public void initFirebase(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackScreen(Activity activity, String screenName) {

        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        }

    }


    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void trackEvent(Context context, String eventCategory, String eventAction, String eventLabel) {

        if (AppHelper.INSTANCE.isAnalyticsEnabled(context)){
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", eventAction);
                bundle.putString("Label", eventLabel);


                // Firebase event names cannot contain spaces, so "Daily Verse" becomes
                // "Daily_Verse"; Facebook gets the category unchanged.
                String category = eventCategory.replaceAll(" ", "_");

                firebaseAnalytics.logEvent(category, bundle);
            }



            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                // Facebook gets the action as the parameter key and the label as its value.
                bundle.putString(eventAction, eventLabel);
                facebookLogger.logEvent(eventCategory, bundle);
            }
        }
    }

}
