/*
 * Base class for screens. Its onCreate sets up the context fields, the BiblePreferences file and
 * the BibleDatabase singleton, and opens the database. onDestroy releases the database again.
 * Subclasses see null fields until they call super.onCreate. Any override of either method must
 * call super to keep each open paired with a release.
 */
package study.bible.grace.to.you;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.database.BibleDatabase;
import study.bible.grace.to.you.tools.AnalyticsTracker;
import study.bible.grace.to.you.tools.AppHelper;

/**
 * What every screen shares: the app preferences, the helpers and the database, open while the
 * screen lives.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected SharedPreferences prefs;
    protected Context context;
    protected Context appContext;
    protected AppHelper appHelper = AppHelper.INSTANCE;
    protected AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    protected BibleDatabase bibleDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
        prefs = appHelper.getPreferences(this);
        // Uses the application context, so the singleton database never holds on to this activity.
        bibleDatabase = BibleDatabase.getInstance(appContext);
        bibleDatabase.openDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the openDatabase call made in onCreate once per screen lifetime.
        bibleDatabase.release();
    }
}
