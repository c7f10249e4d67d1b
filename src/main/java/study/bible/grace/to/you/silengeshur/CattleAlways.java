/*
 * Receiver that passes every broadcast it gets straight to AppHelper's onAlarmReceived, with no
 * check of the intent's action.
 */
package study.bible.grace.to.you.silengeshur;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import study.bible.grace.to.you.tools.AppHelper;

public class CattleAlways extends BroadcastReceiver {

    /**
     * Shared singleton helper; the receiver keeps no state of its own.
     */
    private final AppHelper helper = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        helper.onAlarmReceived(context);

    }
}
