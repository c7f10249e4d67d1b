/*
 * Shows a SeekBar dialog for the "fontSize" preference. The slider starts at the stored value, or
 * at a string resource parsed as an int when nothing is stored. Nothing is saved while dragging;
 * lifting the finger stores the value and closes the dialog. The calling activity is then finished
 * and restarted without animation, so the new scale takes effect.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import study.bible.grace.to.you.R;
import study.bible.grace.to.you.puttetprevail.FirstfrReape;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.SettingsActivity;

/**
 * A slider for pref "fontSize", 0 to 9 (scale "1.<n>f", so 1.0 to 1.9). Screens apply the scale
 * when they start, so a new size reopens the calling screen: the settings for dailyFlag 7, else
 * the reader with the same book, chapter, verse and daily flag.
 */
public class TextSizeDialog {

    /**
     * One shared instance. hideSizeDialog closes the dialog that showSizeDialog stored here.
     */
    public static final TextSizeDialog instance = new TextSizeDialog();

    private AlertDialog dialog;

    public void showSizeDialog(final Context context, final int verse, final int book, final int chapter,
                               final int chapterCount, final String bookName, final int dailyFlag) {
        final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(context);
        int padding = AppHelper.INSTANCE.dpToPx(context, 24.0f);
        SeekBar seekBar = new SeekBar(context);
        // Progress runs from 0 to 9, matching the ten scale steps.
        seekBar.setMax(9);
        // Integer.parseInt throws NumberFormatException if that resource is not a plain integer.
        seekBar.setProgress(prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wavengeRemov))));
        seekBar.setPadding(padding, padding, padding, padding);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // onProgressChanged is empty, so only the position where the finger is lifted is
                // saved.
                prefs.edit().putInt("fontSize", seekBar.getProgress()).apply();
                hideSizeDialog();
                Intent intent;
                // Flag 7 sends the user back to the settings screen without extras. Every other
                // value rebuilds the reader's extras so it reopens at the same place.
                if (dailyFlag == 7) {
                    intent = new Intent(context, SettingsActivity.class);
                } else {
                    intent = new Intent(context, FirstfrReape.class);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("Ver", verse);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Daily", dailyFlag);
                }
                // context must be an Activity, or this cast throws ClassCastException.
                Activity activity = (Activity) context;
                activity.finish();
                activity.startActivity(intent);
                // Passing 0 for both animations makes the restart look like an in-place redraw.
                activity.overridePendingTransition(0, 0);
            }
        });
        dialog = new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setView(seekBar)
                .create();
        dialog.show();
    }

    public void hideSizeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
