package study.bible.grace.to.you.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.onboarding.permission.IntroActivity;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.tools.AppHelper;

/**
 * The launcher. It waits until the application has the database ready, then opens the intro on
 * the first run and home after that, or once the user has asked not to be asked again. A toolbar
 * "Action" is kept in pref "ExtraData" for home.
 * Not a BaseActivity: the database must not be opened before it exists.
 */
public class SplashActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable waitForDatabase = new Runnable() {
        @Override
        public void run() {
            if (!ForwardAshdod.databaseReady) {
                handler.postDelayed(this, 100);
                return;
            }
            SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(SplashActivity.this);
            boolean introShown = prefs.getBoolean("introShown", false) || prefs.getBoolean("neverPermissions", false);
            Intent intent = new Intent(SplashActivity.this, introShown ? HomeActivity.class : IntroActivity.class);
            intent.putExtra("Ref", "Splash");
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("Action");
        if (action != null) {
            AppHelper.INSTANCE.setExtraData(this, action);
        }
        handler.post(waitForDatabase);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(waitForDatabase);
        super.onDestroy();
    }
}
