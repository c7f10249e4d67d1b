/*
 * Handles reminder broadcasts whose action string picks the work. Every non-empty action first
 * makes sure reminders are scheduled; action "1" posts a daily-verse notification for upgraded
 * users, and action "2" reschedules the reminders. The verse comes from BibleDatabase's blessing
 * row and is saved to preferences as a pipe-joined record. It is shown through a collapsed and an
 * expanded RemoteViews layout chosen by SDK level, and tapping it opens VerseThought with the
 * verse as extras.
 */
package study.bible.grace.to.you.silengeshur;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.database.BibleDatabase;

import java.util.ArrayList;

import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.puttetprevail.FirstfrReape;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.verse.VerseThought;

public class PossessHimsel extends BroadcastReceiver {

    /**
     * Set on every onReceive from the first four characters of a string resource, and used for
     * both the builder and the channel created on Android O and above.
     */
    public String channelId;
    /**
     * Expanded layout, assigned only on Lollipop and above before it is read.
     */
    private RemoteViews remoteViews;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Notification channel id
        channelId = context.getResources().getString(R.string.dzeboimStubble).substring(0, 4);


        String data = intent.getAction();

    // Null or empty actions are ignored entirely; nothing is scheduled or shown.
    if (data != null && !data.equals("")){

        AppHelper helper = AppHelper.INSTANCE;
        SharedPreferences preferences =  helper.getPreferences(context);
        // Only upgraded installs get the verse notification; the value is false when the key was
        // never written.
        boolean isFullVersion = preferences.getBoolean("isUpgraded", false);


        // Runs for every non-empty action, so any broadcast here restores missing reminders before
        // the action-specific work.
        if (!helper.areRemindersScheduled(context)){
            helper.scheduleReminders(ForwardAshdod.getAppContext());
        }


        if (data.equals("1") && isFullVersion) {
            // create and show a notification


            BibleDatabase dbHelper = BibleDatabase.getInstance(context);
            dbHelper.openDatabase();
            ArrayList<String> blessing = dbHelper.getBlessing();
            String version ;
            String bookName ;
            String text;
            int pos;
            int chapter;
            int testament;
            int totalChapter;
            // An empty list means nothing is posted. Entries are read by position: 0 verse number,
            // 1 testament id, 2 chapter, 3 book name, 4 text.
            if (blessing.size()>0){
                    text = blessing.get(4);
                    bookName = blessing.get(3);
                    pos = Integer.parseInt(blessing.get(0));
                    chapter = Integer.parseInt(blessing.get(2));
                    testament = Integer.parseInt(blessing.get(1));
                    totalChapter = dbHelper.getChapterCount(testament);

                // Chapter 3 and verse 16 of a book named X with text T give: X 3:16 "T", used as
                // the collapsed content text.
                String content = bookName+" "+chapter+":"+pos+" \""+text+"\"";

                int imgBg = helper.getImageBackground(context);
                version = dbHelper.getVersion(testament);

                // Stored as testament|version|chapter|verse|imgBg|totalChapter|bookName|text; any
                // reader that splits on '|' relies on this field order.
                preferences.edit().putString("dailyVerse",testament+"|"+version+"|"+chapter+"|"+pos+"|"+imgBg+"|"+totalChapter+"|"+bookName+"|"+text).apply();

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Initialize pending intent
                Intent intent1 = new Intent(context, VerseThought.class);
                intent1.putExtra("ChapQuant", totalChapter);
                intent1.putExtra("v_text", text);
                intent1.putExtra("b_name", bookName);
                intent1.putExtra("v_number", pos);
                intent1.putExtra("c_number", chapter);
                intent1.putExtra("b_id", testament);
                intent1.putExtra("imgBg", imgBg);
                intent1.putExtra("from", "daily");
                // A unique action keeps Intent.filterEquals from matching an earlier
                // PendingIntent, so this verse's extras are not swapped for older ones.
                intent1.setAction((Long.toString(System.currentTimeMillis())));

                Intent dailyIntent = new Intent(context, FirstfrReape.class);
                dailyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                dailyIntent.putExtra("Daily", 1);
                // Initialize pending intent
                PendingIntent contentIntent;
                PendingIntent mainPendingIntent;
                // Android 12 and above require an explicit mutability flag, hence FLAG_IMMUTABLE
                // there; FLAG_ONE_SHOT lets each intent be sent once. The request code is the
                // current time truncated to int.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.S){
                    contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                            intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE );
                    mainPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                            dailyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                }else {
                    contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                            intent1, PendingIntent.FLAG_ONE_SHOT);
                    mainPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                            dailyIntent, PendingIntent.FLAG_ONE_SHOT);

                }

                NotificationManager notificationManager = (NotificationManager) context
                         .getSystemService(Context.NOTIFICATION_SERVICE);

                // normal notification layout
                int iconLayout;
                // Icon and collapsed layout follow the SDK: Android 12+ uses small_smitten,
                // Lollipop through 11 uses holin_middle with the launcher icon, and older releases
                // use against_because.
                int smallIcon = R.drawable.gathe_servan;
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.S){
                    smallIcon = R.drawable.gathe_servan;
                    iconLayout = R.layout.small_smitten;
                }else
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                    smallIcon = R.drawable.ic_launcher;
                    iconLayout = R.layout.holin_middle;
                }else{
                    iconLayout = R.layout.against_because;
                    smallIcon = R.drawable.ic_launcher;
                }
                // The expanded view shows the verse text and reference over the background picked
                // by imgBg.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                    remoteViews =
                            new RemoteViews(context.getPackageName(),
                                    R.layout.years_gersho);
                    remoteViews.setTextViewText(R.id.rshelahYgxz, "\"" + text+ "\"");
                    remoteViews.setTextViewText(R.id.pturneCrooke, bookName + " " + chapter + ":" + pos);
                    remoteViews.setImageViewBitmap(R.id.cwxzeaDeligh, helper.toBitmap(helper
                            .getBackgroundDrawable(context, imgBg)));
                }

                // Collapsed view, set as the builder's content; it uses the same view ids as the
                // expanded one and adds " (+)" after the text.
                RemoteViews iconView = new RemoteViews(context.getPackageName(),
                        iconLayout);
                iconView.setTextViewText(R.id.rshelahYgxz, "\"" + text+ "\"" + " (+)");
                iconView.setTextViewText(R.id.pturneCrooke, bookName + " " + chapter + ":" + pos);
                iconView.setImageViewBitmap(R.id.cwxzeaDeligh, helper.toBitmap(helper
                        .getBackgroundDrawable(context, imgBg)));

                // Initialize Notification Builder
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(context.getResources().getString(R.string.jspottedNouris))
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContent(iconView)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(defaultSoundUri);

                // setCustomBigContentView takes effect from Android N on; for API 22 and 23 the
                // expanded view is set directly on the built notification below.
                if ( Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                    builder.setCustomBigContentView(remoteViews);
                }
                builder.setContentIntent(contentIntent);

                // Notification channel on Android O and above
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                    // Posting on Android O and above needs the channel to exist; the package name
                    // serves as its visible name, at high importance.
                    NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager != null)
                        notificationManager.createNotificationChannel(channel);
                    builder.setChannelId(channelId);
                }

                Notification notification = builder.build();
                // Covers API 22 and 23 only, since the condition leaves out Lollipop itself and N
                // onward.
                if ( Build.VERSION.SDK_INT< Build.VERSION_CODES.N &&  Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP)
                    notification.bigContentView = remoteViews;
                if (notificationManager != null) {
                    // The fixed id 3010 makes each new daily verse replace the previous
                    // notification instead of stacking.
                    notificationManager.notify(3010, notification);
                }
            }
        }else if(data.equals("2")) {
            // Action "2" reschedules without the upgrade check, after the call above has already
            // run if reminders were missing.
            helper.scheduleReminders(ForwardAshdod.getAppContext());
        }
    }
    }

}
