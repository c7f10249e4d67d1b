/*
 * Puts a SettingsFragment into the activity's content area and turns on the action bar's up arrow
 * when an action bar exists.
 */
package study.bible.grace.to.you.tools;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.onboarding.permission.SettingsFragment;
import study.bible.grace.to.you.BaseActivity;

/**
 * Hosts the settings screen. The fragment handles the up button with onBackPressed.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment and replacing it would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
