/*
 * Shared app helpers in a single enum instance. Most state lives in the "BiblePreferences" file or
 * the default preferences, and screens read and write it through these methods. Every alarm goes
 * through one PendingIntent builder, so scheduling, cancelling and the reminders check address the
 * same broadcasts. Mark colours are mapped between names and integer keys. The rest wraps dialogs,
 * navigation intents, image work and ad settings. The running flag is the only mutable field and
 * is changed by setRunning and initialize.
 */
package study.bible.grace.to.you.tools;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import pub.devrel.easypermissions.PermissionRequest;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.puttetprevail.FirstfrReape;
import study.bible.grace.to.you.puttetprevail.PwayzJudging;

/**
 * The app's shared helpers: preferences, alarms, navigation, colours, images, dialogs and ads.
 */
public enum AppHelper {

    /**
     * The enum gives one instance per process, created on first use.
     */
    INSTANCE;

    /**
     * A class name relative to the package; broadcast() puts the package name in front of it.
     */
    private static final String verseReceiver = "silengeshur.PossessHimsel";
    // Mark colours; a colour's mark key is its index + 2 (0 is "no mark", BibleDatabase treats "1" apart).
    private static final String[] markNames = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    // Snackbar backgrounds for styles 1-4 (favorites, notes, highlights, hints); 0 keeps the default.
    private static final int[] snackbarColors = {0xFFAD1457, 0xFF2E7D32, 0xFF6A1B9A, 0xFF1565C0};
    /**
     * Six backgrounds, numbered 1 to 6 by getImageBackground; getBackgroundDrawable turns that
     * number back into an index.
     */
    private static final int[] backgrounds = {R.drawable.verse_bg_1, R.drawable.verse_bg_2,
            R.drawable.verse_bg_3, R.drawable.verse_bg_4, R.drawable.verse_bg_5, R.drawable.verse_bg_6};

    // Phone makers' autostart settings screens.
    public final List<Intent> autostartIntents = Arrays.asList(
            new Intent().setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new Intent().setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutostartManageActivity"),
            new Intent().setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new Intent().setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new Intent().setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new Intent().setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));

    // False once the user has chosen to exit, until the next start.
    private boolean running = true;

    //---preferences and state---

    public SharedPreferences getPreferences(Context context) {
        // Every caller gets the same named file. MODE_MULTI_PROCESS asks Android to reload it when
        // another process has changed it.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    public void initialize(Context context) {
        // Resets running, so screens stop finishing themselves after an earlier exit choice.
        running = true;
        ForwardAshdod.decodeKey = getPreferences(context).getString("etelmelaDiscr", "DEFAULT");
    }

    public void initializeServices(Context context) {
        // The toolbar service starts only when the "pref_toolbar" switch in the default
        // preferences is on.
        if (isToolbarEnabled(context)) {
            startToolbarService(context);
        }
        // Reminders are scheduled only while the daily action-2 broadcast does not exist yet, so
        // calling this on every start does not move the existing alarm times.
        if (!areRemindersScheduled(context)) {
            scheduleReminders(context);
        }
    }

    public void applyGlobals(ForwardAshdod app) {
        ForwardAshdod.decodeKey = getPreferences(app).getString("etelmelaDiscr", "DEFAULT");
    }

    public void setRunning(Context context, boolean running) {
        this.running = running;
    }

    /**
     * The activity is not used. The result is true from setRunning(false) until the next
     * initialize.
     */
    public boolean shouldFinish(Activity activity) {
        return !running;
    }

    public void setForeground(boolean foreground, Activity activity) {
        getPreferences(activity).edit().putBoolean("isForeground", foreground).apply();
    }

    public void setCallMode(Context context, boolean callMode) {
        getPreferences(context).edit().putBoolean("callMode", callMode).apply();
    }

    public void setServiceRunning(Context context, boolean serviceRunning) {
        getPreferences(context).edit().putBoolean("serviceRunning", serviceRunning).apply();
    }

    // The toolbar notification's setting: the switch that isToolbarEnabled reads.
    public void setNotificationEnabled(Context context, boolean enabled) {
        // Written to the default preferences, not BiblePreferences, because isToolbarEnabled and
        // showToolDialog use that file.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public void setExtraData(Context context, String extraData) {
        getPreferences(context).edit().putString("ExtraData", extraData).apply();
    }

    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String userId = prefs.getString("userId", null);
        // The first call creates a random UUID and stores it. Every later call returns that same
        // id.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        return userId;
    }

    public String getLastChapter(Context context, String bookName) {
        // Written by ChapterDialog when a chapter is tapped. Null until a chapter of that book has
        // been opened there.
        return getPreferences(context).getString("last" + bookName, null);
    }

    public boolean isPurchased(Context context) {
        return getPreferences(context).getBoolean("isPurchased", false);
    }

    public boolean isAdFree(Context context) {
        return isPurchased(context);
    }

    // Free users reach the screens through the splash while the subscription is on offer.
    public boolean shouldShowPaywall(Context context) {
        return !context.getString(R.string.csorryDisplea).equals("");
    }

    public boolean isAnalyticsEnabled(Context context) {
        return true;
    }

    // The TTS hint is shown the first three times.
    public boolean shouldShowHint(Context context) {
        SharedPreferences prefs = getPreferences(context);
        int shown = prefs.getInt("ttsHint", 0);
        // The counter rises each time this returns true: stored values 0, 1 and 2 give true, and 3
        // gives false from then on.
        if (shown >= 3) {
            return false;
        }
        prefs.edit().putInt("ttsHint", shown + 1).apply();
        return true;
    }

    //---text---

    // The stored text is not decoded here: it is handed back unchanged.
    public String decode(String text, String key) {
        return text;
    }

    public String encrypt(String text) {
        // The text's bytes in the platform default charset, encoded as Base64 on a single line.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public String formatDate(String date) {
        // Parses the US-format timestamp and rewrites it in the device's medium date style. A
        // parse failure, or a null date, returns the input unchanged.
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    // Capitalises each word of a voice description, e.g. "sfg local" -> "Sfg Local".
    public String formatLabel(String label) {
        StringBuilder out = new StringBuilder();
        // Trimming first and splitting on runs of spaces drops extra blanks. An empty label yields
        // one empty word and so returns "".
        for (String word : label.trim().split(" +")) {
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(word.isEmpty() ? word : word.substring(0, 1).toUpperCase() + word.substring(1));
        }
        return out.toString();
    }

    public String buildShareText(Context context, String target, String bookName, String chapter, String verseNumber, String verseText) {
        // For example, target "WA" with John, 3, 16 and "text" gives "\"text\" *John 3:16*"
        // followed by the store link. Any other target except "FB" gives the same without the
        // asterisks.
        String citation = bookName + " " + chapter + ":" + verseNumber;
        if (target.equals("WA")) {
            citation = "*" + citation + "*";
        }
        String text = "\"" + verseText + "\" " + citation;
        // Facebook gets the store link as the shared link itself.
        if (target.equals("FB")) {
            return text;
        }
        return text + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public float fitTextSize(int baseSp, String verse) {
        int length = verse.length();
        // Long verses shrink the text: base 20 with 250 characters gives 17.0, and with 400
        // characters gives 14.0. Up to 180 characters the size is kept.
        return length > 300 ? baseSp * 0.7f : length > 180 ? baseSp * 0.85f : baseSp;
    }

    //---daily verse and alarms---

    public String[] getDefaultTime() {
        // Hour and minute as strings, so getDefaultVerseTime gives "8:00", the "H:M" form that
        // scheduleAlarm parses.
        return new String[]{"8", "00"};
    }

    public String getDefaultVerseTime() {
        return getDefaultTime()[0] + ":" + getDefaultTime()[1];
    }

    /**
     * The stored "dailyVerse" (bookId|version|chapter|verse|background|chapterCount|bookName|text)
     * in reader order: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter,
     * 6 version, 7 background. Empty when no verse is stored.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> verse = new ArrayList<>();
        String stored = getPreferences(context).getString("dailyVerse", null);
        if (stored != null) {
            // The limit of 8 keeps any '|' inside the last field, the text. For example,
            // "43|v|3|16|2|21|John|text" becomes [21, text, 43, John, 16, 3, v, 2]. A value with
            // fewer than 8 fields leaves the list empty.
            String[] f = stored.split("\\|", 8);
            if (f.length == 8) {
                verse.addAll(Arrays.asList(f[5], f[7], f[0], f[6], f[3], f[2], f[1], f[4]));
            }
        }
        return verse;
    }

    /**
     * Repeats a broadcast of action String.valueOf(action) to the package-relative receiver at
     * time "H:M", daily or weekly; "never" cancels it. The time and frequency are kept in the
     * default preferences under prefKey and "verFreq".
     */
    public void scheduleAlarm(int requestCode, String time, Context context, String frequency, String receiver, int action, String prefKey) {
        // Saved before the "never" check, so a cancellation is remembered as the chosen frequency
        // too.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(prefKey, time).putString("verFreq", frequency).apply();
        // FLAG_UPDATE_CURRENT with the same request code, action and receiver reuses the existing
        // PendingIntent, so the new alarm replaces the old one instead of adding a second.
        PendingIntent pending = broadcast(context, requestCode, receiver, action, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (frequency.equals("never")) {
            alarms.cancel(pending);
            return;
        }
        String[] parts = time.split(":");
        Calendar next = Calendar.getInstance();
        // The time must be "H:M" with numeric parts, or parseInt throws NumberFormatException.
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time that has already passed today, or is exactly now, moves to tomorrow: 8:00
        // scheduled at 9:30 first fires at 8:00 the next day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // "week" repeats every 7 days. Any other value that is not "never" repeats daily.
        long interval = frequency.equals("week") ? 7 * AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY;
        // RTC_WAKEUP fires even while the device sleeps.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
    }

    /**
     * Sets the verse alarm again from the saved time and frequency (if one was ever set), and a
     * daily action "2" broadcast that repeats this.
     */
    public void scheduleReminders(Context context) {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        // Present only after scheduleAlarm has saved a time under "verTime"; without one, only the
        // daily broadcast below is set.
        String time = defaults.getString("verTime", null);
        if (time != null) {
            // Request code 1 and action 1 set the verse alarm, kept apart from the code-2
            // broadcast below, so neither replaces the other.
            scheduleAlarm(1, time, context, defaults.getString("verFreq", "day"), verseReceiver, 1, "verTime");
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First fires a day from now and then about daily. RTC does not wake the device, and
        // inexact timing lets Android batch it.
        alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, broadcast(context, 2, verseReceiver, 2, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public boolean areRemindersScheduled(Context context) {
        // FLAG_NO_CREATE returns null rather than creating an intent when no PendingIntent with
        // this request code, action and receiver exists.
        return broadcast(context, 2, verseReceiver, 2, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void onAlarmReceived(Context context) {
        // Rebuilds both alarms from the saved settings. FLAG_UPDATE_CURRENT makes this replace
        // them, not duplicate them.
        scheduleReminders(context);
    }

    private PendingIntent broadcast(Context context, int requestCode, String receiver, int action, int flags) {
        // The action is the number as a string, and the component is package name + "." +
        // receiver.
        Intent intent = new Intent(String.valueOf(action)).setClassName(context, context.getPackageName() + "." + receiver);
        // Android 12 and later require a mutability flag on every PendingIntent. FLAG_IMMUTABLE
        // exists from API 23 (M), so it is added from there on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    //---navigation---

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(context, FirstfrReape.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        // NEW_TASK lets callers without an activity, such as services or receivers, start the
        // reader.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // The "str"/"vid" pages live under the web base address.
    public boolean isFeatureEnabled(Context context, String code) {
        // The code argument is not used, so every code gives the same answer, taken from one
        // string resource.
        return !context.getString(R.string.gwildernOfferet).equals("");
    }

    public void openFeature(Context context, String code) {
        Intent intent = new Intent(context, PwayzJudging.class);
        // The code travels to PwayzJudging in the "whoUrl" extra.
        intent.putExtra("whoUrl", code);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openUrl(Context context, String url) {
        // If no installed app can open the link, the exception is caught and nothing happens.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void rateApp(Context context) {
        try {
            // Tries the store app's market: link first, and falls back to the web page through
            // openUrl.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    // In the reader: asks for a rating every tenth chapter opened, until the user has rated.
    public void rateApp(Context context, AppCompatActivity activity) {
        // launches of 0, 10, 20 and so on qualify. The prompts stop once the rate dialog's OK has
        // set "rateMeCall" to 1.
        if (ForwardAshdod.launches % 10 == 0 && getPreferences(context).getInt("rateMeCall", 0) == 0) {
            showRateDialog(activity);
        }
    }

    public void startToolbarService(Context context) {
        // On Android 8 and later a service started this way must call startForeground soon after
        // it starts.
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    public boolean isToolbarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    // The toolbar is a notification, so it is blocked while notifications are turned off.
    public boolean isToolbarBlocked(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public boolean canAddShortcut(Context context) {
        // False when the launcher cannot pin shortcuts, in which case showShortcutPrompt has
        // nothing to ask.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public int getAppVersionCode(Context context) {
        try {
            // The long version code is cast to int. A lookup failure for this package returns 0.
            return (int) PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // Asks the launcher to pin a home-screen shortcut, once per app version.
    public void showShortcutPrompt(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // The version is recorded as soon as the request is sent, whether or not the user accepts
        // the pin.
        getPreferences(context).edit().putInt("ShorcutInstalled", getAppVersionCode(context)).apply();
    }

    //---permissions---

    public PermissionRequest buildPermissionRequest(Context context, Fragment host, int requestCode, String... perms) {
        // Hosted by the fragment, so EasyPermissions delivers the result to that fragment. The
        // context is not used.
        return new PermissionRequest.Builder(host, requestCode, perms)
                .setRationale(R.string.permission_rationale)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    // True when drawing over other apps is already allowed; otherwise opens its settings screen.
    public boolean requestOverlayPermission(Context context, Fragment host) {
        // Before Android 6 (M) there is no runtime overlay permission, so it counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // The result comes back to the fragment's onActivityResult with request code 5469.
        host.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 5469);
        return false;
    }

    //---dialogs---

    public boolean isPromoAvailable(Context context) {
        // Depends on connectivity alone.
        return isOnline(context);
    }

    // Offers the notification toolbar; null when it is on already or cannot be shown.
    public Dialog showToolDialog(final Context context, String tag) {
        final SharedPreferences prefs = getPreferences(context);
        // Returns null when the toolbar is already on, when notifications are off, or when the
        // "toolbar" preference (default from a resource) is 0.
        if (isToolbarEnabled(context) || isToolbarBlocked(context)
                || prefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.mmoreoBetra))) == 0) {
            return null;
        }
        return showDialog(context, R.string.tool_title, R.string.tool_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same switch that isToolbarEnabled reads, so the toolbar also starts again
                // through initializeServices on later runs.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", true).apply();
                prefs.edit().putInt("toolbar", 1).putInt("rateMeTool", 1).apply();
                startToolbarService(context);
            }
        });
    }

    public Dialog showRateDialog(final Context context) {
        return showDialog(context, R.string.rate_title, R.string.rate_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "rateMeCall" = 1 stops the periodic prompt in rateApp(context, activity).
                getPreferences(context).edit().putInt("rateMeNow", 1).putInt("rateMeCall", 1).apply();
                rateApp(context);
            }
        });
    }

    private Dialog showDialog(Context context, int title, int message, DialogInterface.OnClickListener onOk) {
        // show() both builds and displays the dialog and returns it. Cancel only closes it.
        return new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showSnackbar(Context context, View root, String text, String length, int style) {
        // Any length other than "LONG" is short. style must be 0 to 4, because it indexes
        // snackbarColors with style - 1.
        Snackbar snackbar = Snackbar.make(root, text, length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        if (style > 0) {
            snackbar.setBackgroundTint(snackbarColors[style - 1]);
        }
        snackbar.show();
    }

    //---device---

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException means the package is not installed or not visible to this app.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsappInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }

    //---layout---

    public void applyWindowStyle(Context context, Window window) {
        // Status bar colouring exists from Android 5 (Lollipop). The flag lets the window paint
        // the bar with the colour set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.siniquMoon));
        }
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        // Changes the resources shared by this context. Only text inflated or measured afterwards
        // uses the new scale, which is why TextSizeDialog restarts the screen.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public int dpToPx(Context context, float dp) {
        // 16 dp at density 2.0 gives 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // 45 px at density 3.0 gives 15 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimension, and then the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public View getChildAt(int position, ListView list) {
        // Only visible rows are children, so the adapter position is offset by the first visible
        // one. Rows off screen give null, which animateBackground accepts.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public void setScrollDelay(ListView list, int ms) {
        list.setScrollBarDefaultDelayBeforeFade(ms);
    }

    public void animateView(View view, int ms) {
        // The view starts fully transparent and fades to opaque over ms milliseconds.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(ms);
    }

    // Fades a row's background; the row may have scrolled out of sight (null).
    public void animateBackground(Context context, final View view, int from, int to, int ms, int flag) {
        if (view == null) {
            return;
        }
        // ArgbEvaluator blends each colour channel separately. Interpolating the packed int
        // directly would pass through unrelated colours.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    //---mark colours---

    public int getMarkColor(String colorName) {
        // "SoftGray" gives 2 and "SoftYellow" gives 7. An unknown name has index -1 and so gives
        // 1.
        return Arrays.asList(markNames).indexOf(colorName) + 2;
    }

    // Unknown keys (such as an old "1") show as yellow.
    public String getColorName(int markKey) {
        // 7 gives "SoftYellow" and 11 gives "SoftBrown". 0, 1 and 12 fall outside the range and
        // give "SoftYellow".
        return markKey >= 2 && markKey < markNames.length + 2 ? markNames[markKey - 2] : "SoftYellow";
    }

    // The colour resource of that name, in the context's day or night form.
    public int resolveColor(Context context, String colorName) {
        // getIdentifier returns 0 for an unknown name, and getColor then throws
        // Resources.NotFoundException.
        return ContextCompat.getColor(context, context.getResources().getIdentifier(colorName, "color", context.getPackageName()));
    }

    //---verse images---

    public int getImageBackground(Context context) {
        // Returns 1 to 6 inclusive, the numbering getBackgroundDrawable expects.
        return new Random().nextInt(backgrounds.length) + 1;
    }

    public Drawable getBackgroundDrawable(Context context, int background) {
        // Turns the number back into an index: 1 gives index 0 and 7 wraps to 0. 0 gives index 1
        // through Math.abs.
        return ContextCompat.getDrawable(context, backgrounds[Math.abs(background - 1) % backgrounds.length]);
    }

    public Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so the bitmap is clamped to at least 1 by
        // 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getBitmapFromView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Saves the image to the gallery (MediaStore) and returns its content Uri, or null.
    public Uri saveImage(Context context, Bitmap bitmap, boolean isDownload, String citation, String verseText,
                         String shareKey, String folder, boolean share) {
        // MediaStore uses shareKey as the title and the citation as the description. It returns
        // null when the insert fails.
        String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, shareKey, citation);
        return saved == null ? null : Uri.parse(saved);
    }

    //---ads---

    // First ad source: 2 AdMob native, 1 Facebook native, 3 web banner.
    public int getAdNetwork(Context context) {
        // For example, AdMob off and Facebook on gives 1, and both off gives 3.
        return ForwardAshdod.admobEnabled ? 2 : ForwardAshdod.facebookEnabled ? 1 : 3;
    }

    // 1 = AdMob native layout rather than the banner.
    public int adVariant(Context context) {
        return 1;
    }

    // 1 = ads may be requested; no consent form is shown by this app.
    public int getConsentStatus(Context context) {
        return 1;
    }

    public boolean isFbAdsAllowed(Context context) {
        // Allowed exactly when the Facebook app is installed.
        return isFacebookInstalled(context);
    }

    // A banner as wide as the screen.
    public AdSize getAdSize(Context context, AppCompatActivity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The screen width converted to dp, with a fixed height of 50 dp: 1080 px at density 2.75
        // gives a width of 392.
        return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
    }

    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean showBody) {
        TextView headline = view.findViewById(R.id.ad_headline);
        TextView body = view.findViewById(R.id.ad_body);
        Button action = view.findViewById(R.id.ad_call_to_action);
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        body.setVisibility(showBody ? View.VISIBLE : View.GONE);
        action.setText(ad.getCallToAction());
        view.setHeadlineView(headline);
        view.setBodyView(body);
        view.setCallToActionView(action);
        // setNativeAd comes after the asset views are registered, so the SDK can link clicks and
        // impressions to them.
        view.setNativeAd(ad);
    }
}
