/*
 * Receiver that, for any broadcast carrying a non-null action, has AppHelper schedule the
 * reminders with the application context from ForwardAshdod.
 */
package study.bible.grace.to.you.silengeshur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.tools.AppHelper;

public class BelovedPlagu extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    if (intent.getAction() != null) {
        AppHelper.INSTANCE.scheduleReminders(ForwardAshdod.getAppContext());
    }
    }
    }
