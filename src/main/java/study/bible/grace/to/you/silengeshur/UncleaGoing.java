/*
 * Receiver that, for any broadcast with an action, reschedules all reminders and then schedules
 * the verse alarm from the saved time and frequency.
 */
package study.bible.grace.to.you.silengeshur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.tools.AppHelper;

public class UncleaGoing extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (intent.getAction() != null) {

            AppHelper helper = AppHelper.INSTANCE;
            helper.scheduleReminders(ForwardAshdod.getAppContext());
            // The time falls back to AppHelper's default hour and minute joined by a colon; the
            // frequency falls back to "day".
            String vTime = preferences.getString("verTime", helper.getDefaultTime()[0] + ":" + helper.getDefaultTime()[1]);
            String dFreq = preferences.getString("verFreq", "day");

            helper.scheduleAlarm(1, vTime, context,
                    dFreq, "silengeshur.PossessHimsel", 1, "verTime");
        }

    }
}
