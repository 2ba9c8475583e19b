/*
 * Replacement for the SegmentedButton library's segment: a TextView usable in XML
 * (android:text) inside a SegmentedButtonGroup; drawn filled when selected, outlined otherwise.
 */
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SegmentedButton extends TextView {

    /**
     * Fixed colour: unlike the library's segment, this stub reads no colour attributes from XML.
     */
    private static final int COLOR_ACCENT = Color.rgb(0x1E, 0x88, 0xE5);

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setClickable(true);
        showState(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showState(selected);
    }

    private void showState(boolean selected) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(selected ? COLOR_ACCENT : Color.WHITE);
        background.setStroke((int) getResources().getDisplayMetrics().density, COLOR_ACCENT);
        setBackground(background);
        setTextColor(selected ? Color.WHITE : COLOR_ACCENT);
    }
}
