/*
 * Runs as a foreground service whose ongoing notification carries six shortcut buttons: Bible,
 * Favorites, Notes, Daily, Random and Settings. startForegroundNotification creates the channel,
 * picks a layout by OS version, attaches a pending intent to each button and promotes the service.
 * The serviceStarted flag turns later calls from onCreate and onStartCommand into no-ops once
 * promotion has succeeded. From Android 12 the buttons open SplashActivity directly; below that
 * they go through NotificationIntentService. The running flag in AppHelper is set when the
 * notification is built and cleared on destroy and when the task is removed.
 */
package study.bible.grace.to.you.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.SplashActivity;

public class ToolbarService extends Service {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    /**
     * Must be set before createNotificationChannel runs, because the channel is created with this
     * id.
     */
    public String channelId;
    /**
     * Becomes true only after startForeground succeeds, so a failed attempt is tried again on the
     * next onStartCommand.
     */
    private boolean serviceStarted = false;

    private void startForegroundNotification(Context context) {
        if (!serviceStarted) {
            // Assigned first so that the channel and the builder below both use the same id.
            channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();
            Intent notificationIntent = new Intent(context, HomeActivity.class);
            int layout;
            // One layout for Android 12 and later, one for Lollipop through 11, and one for older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layout = R.layout.psalter_shalt;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layout = R.layout.hypocri_godline;
            } else {
                layout = R.layout.thous_kingdo;
            }
            RemoteViews notificationView = new RemoteViews(context.getPackageName(), layout);
            // From Android 12 a service started by a notification may not open a screen, so there
            // the buttons open the splash, which hands the action on to home.
            boolean viaSplash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
            Class<?> target = viaSplash ? SplashActivity.class : NotificationIntentService.class;
            // Each button needs its own intent: extras do not make PendingIntents distinct, so the
            // differing actions and the request codes 0 to 5 keep the six apart.
            Intent bible = new Intent(this, target);
            Intent favorites = new Intent(this, target);
            Intent notes = new Intent(this, target);
            Intent daily = new Intent(this, target);
            Intent random = new Intent(this, target);
            Intent settings = new Intent(this, target);

            // NotificationIntentService reads getAction; the Action extra carries the same value
            // on the splash path.
            bible.setAction("Bible").putExtra("Action", "Bible");
            favorites.setAction("Favorites").putExtra("Action", "Favorites");
            notes.setAction("Notes").putExtra("Action", "Notes");
            daily.setAction("Daily").putExtra("Action", "Daily");
            random.setAction("Random").putExtra("Action", "Random");
            settings.setAction("Settings").putExtra("Action", "Settings");

            // From Android 12 a mutability flag is required; UPDATE_CURRENT refreshes the extras
            // of a matching pending intent.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            notificationView.setOnClickPendingIntent(R.id.xgfyrhArmy, buttonIntent(viaSplash, 0, bible, flag));
            notificationView.setOnClickPendingIntent(R.id.kstepsGznuh, buttonIntent(viaSplash, 1, favorites, flag));
            notificationView.setOnClickPendingIntent(R.id.xfuaFigures, buttonIntent(viaSplash, 2, notes, flag));
            notificationView.setOnClickPendingIntent(R.id.fmolochPain, buttonIntent(viaSplash, 3, daily, flag));
            notificationView.setOnClickPendingIntent(R.id.qjbhxWrappe, buttonIntent(viaSplash, 4, random, flag));
            notificationView.setOnClickPendingIntent(R.id.hfirstfExchang, buttonIntent(viaSplash, 5, settings, flag));

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 the content intent must declare mutability, and here it is
                // declared mutable; older versions pass no flags.
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.jspottedNouris))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(notificationView)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.jspottedNouris)))
                    .setContentIntent(pendingIntent)
                    .build();
            // The expanded notification uses the same button layout.
            notification.bigContentView = notificationView;

            try {
                // Notification id 1; on failure the error is logged and serviceStarted stays
                // false.
                startForeground(1, notification);
                serviceStarted = true;
            } catch (Exception e) {
                String errorString = "Error: " + e;
                tracker.trackEvent(context, "Tool service", "User country", errorString);
            }
            // The service is marked running even when startForeground threw.
            appHelper.setServiceRunning(getApplicationContext(), true);
            Intent chatIntent = new Intent(this, BackgroundService.class);
            // BackgroundService is stopped each time the notification is built.
            stopService(chatIntent);
        }
    }

    // A toolbar button opens the splash itself, or goes through the notification service.
    private PendingIntent buttonIntent(boolean viaSplash, int requestCode, Intent intent, int flag) {
        return viaSplash ? PendingIntent.getActivity(this, requestCode, intent, flag)
                : PendingIntent.getService(this, requestCode, intent, flag);
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; low importance keeps the notification quiet.
            NotificationChannel serviceChannel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper.setServiceRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // A null intent means the system restarted the service after killing it; that case returns
        // NOT_STICKY so it is not restarted again, while normal starts ask to be restarted.
        return intent == null ? START_NOT_STICKY : START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task clears both the running flag and the notification-enabled flag.
        appHelper.setServiceRunning(getApplicationContext(), false);
        appHelper.setNotificationEnabled(getApplicationContext(), false);
    }
}
