package com.raldatix.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Row of the state / city / police department pickers; the chosen row is checked.
 */
public class MyCustomCheckboxTextView extends CheckedTextView {

    public MyCustomCheckboxTextView(Context context) {
        super(context);
    }

    public MyCustomCheckboxTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomCheckboxTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
