/*
 * Paints a translucent black box behind each laid-out line before the text is drawn, so every line
 * gets its own highlight.
 */
package study.bible.grace.to.you.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineHighlightTextView extends AppCompatTextView {

    public LineHighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect textRect = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Alpha 200 out of 255 leaves the black slightly see-through.
            paint.setAlpha(200);

            // Each box spans the line's left and right edges widened by 10 px, from the line top
            // to its bottom minus the added spacing; the last line keeps its full bottom because
            // space is 0 there.
            for (int i = 0; i < lineCount; ) {
                textRect.top = getLayout().getLineTop(i);
                textRect.left = (int) (getLayout().getLineLeft(i) - 10);
                textRect.right = (int) getLayout().getLineRight(i) + 10;
                i++;
                float space = i == lineCount ? 0 : getLayout().getSpacingAdd();
                textRect.bottom = (int) (getLayout().getLineBottom(i - 1) - space);
                canvas.drawRect(textRect, paint);
            }
        }
        // The boxes are painted first so the text lands on top of them.
        super.draw(canvas);
    }
}
