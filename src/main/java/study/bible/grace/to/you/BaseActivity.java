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
 * screen lives. The helper, tracker and database go by the names the screens use for them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected SharedPreferences prefs;
    protected Context context;
    protected Context appContext;
    protected AppHelper appHelper = AppHelper.INSTANCE;
    protected AppHelper helper = appHelper;
    protected AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    protected AnalyticsTracker analyticsTracker = tracker;
    protected AnalyticsTracker analytics = tracker;
    protected BibleDatabase db;
    protected BibleDatabase bibleData;
    protected BibleDatabase bibleDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
        prefs = appHelper.getPreferences(this);
        db = BibleDatabase.getInstance(appContext);
        bibleData = db;
        bibleDatabase = db;
        db.openDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.release();
    }
}
