package study.bible.grace.to.you.sync;

import android.app.Activity;

import study.bible.grace.to.you.tools.AppHelper;

/**
 * Registers the purchase of this install. There is no server, so the registration is kept on the
 * device as pref "tokenRegistered".
 */
public class TokenManager {

    private static final TokenManager instance = new TokenManager();

    public static TokenManager getInstance() {
        return instance;
    }

    public void registerToken(Activity activity) {
        AppHelper.INSTANCE.getPreferences(activity).edit().putBoolean("tokenRegistered", true).apply();
    }
}
