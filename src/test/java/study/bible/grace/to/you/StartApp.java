/*
 * Walks the app from its launch intent the way a user would, building each activity in
 * Robolectric, then printing its visible text and saving a 480x800 PNG of it. start() follows
 * explicit intents into this package for at most five steps and stops once it reaches
 * HomeActivity. When a screen starts nothing by itself, the walk clicks the view whose text
 * matches intro_continue, up to ten times, until one of this package's activities is started.
 * Intents aimed at other apps, such as permission settings, end the walk instead of being
 * followed.
 */
package study.bible.grace.to.you;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import study.bible.grace.to.you.tools.BibleContentProviderTest;

/**
 * The start command (README): launches the launcher activity in Robolectric, follows each activity
 * it starts until the home screen, prints each screen's text and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The database must be ready first, or the splash screen keeps waiting and starts nothing.
        BibleContentProviderTest.awaitDatabase();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("study.bible.grace.to.you");
        // ours() is false for a null intent, so the walk ends when a screen starts nothing or
        // HomeActivity sets the intent to null.
        for (int step = 0; ours(intent) && step < 5; step++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Waits up to 100 passes of 10 ms for the activity to start another one; HomeActivity
            // is the end of the walk, so it is not waited on.
            for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null
                    && !(activity instanceof HomeActivity); i++) {
                Thread.sleep(10);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            show(activity);
            // The onboarding pages wait for the user: page on with their button until home.
            View next = find(activity.getWindow().getDecorView(), activity.getString(R.string.intro_continue));
            // Reading the next started activity also takes it off the shadow's list, so the paging
            // loop below only sees new starts.
            intent = activity instanceof HomeActivity ? null : shadowOf(activity).getNextStartedActivity();
            for (int page = 0; next != null && page < 10 && !ours(intent); page++) {
                // Screens of other apps (permission settings) are not followed.
                next.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at an exact 480x800 so that the text dump and
        // the bitmap use the same fixed size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + name + "\n" + text);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named by simple class name, so a screen reached twice overwrites its earlier
        // PNG.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static boolean ours(Intent intent) {
        // Needs an explicit component in this package; implicit intents and other apps' screens
        // give false.
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getPackageName().equals("study.bible.grace.to.you");
    }

    private static View find(View view, String text) {
        // Depth-first in child order, returning the first TextView whose text equals the given
        // string; contentEquals also accepts styled CharSequence text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden text is
        // left out of the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
