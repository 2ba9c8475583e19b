/*
 * Replacement for the SegmentedButton library's group: a horizontal LinearLayout usable in XML
 * whose children are the segments. A click on child i marks it selected (the others not) and
 * calls OnClickedButtonListener.onClickedButton(i). The first segment starts selected.
 */
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    private OnClickedButtonListener onClickedButtonListener;
    private int position = 0;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /* every addView form (also XML inflation) ends here: each child becomes a clickable segment */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(indexOfChild(v));
                if (onClickedButtonListener != null) {
                    onClickedButtonListener.onClickedButton(position);
                }
            }
        });
        child.setSelected(indexOfChild(child) == position);
    }

    private void select(int newPosition) {
        position = newPosition;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener onClickedButtonListener) {
        this.onClickedButtonListener = onClickedButtonListener;
    }

    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }
}
