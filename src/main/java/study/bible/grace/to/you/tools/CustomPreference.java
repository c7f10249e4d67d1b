/*
 * A preference with no behavior of its own: its three constructors pass context, attributes and
 * style straight to the androidx Preference base class.
 */
package study.bible.grace.to.you.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class CustomPreference extends Preference {
    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
