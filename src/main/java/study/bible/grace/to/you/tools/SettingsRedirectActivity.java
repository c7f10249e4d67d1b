/*
 * Opened from a notification, applies the saved night mode, logs the open and forwards to the
 * settings screen, which is kept out of the back stack.
 */
package study.bible.grace.to.you.tools;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import study.bible.grace.to.you.BaseActivity;

public class SettingsRedirectActivity extends BaseActivity {

    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is 1, and the value goes straight to setDefaultNightMode, so stored values
        // must be AppCompatDelegate mode constants.
        modType = prefs.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);
        AnalyticsTracker.INSTANCE.trackEvent(this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
