/*
 * Replacement for the ExtensiblePageIndicator library: a LinearLayout usable in XML that shows
 * one dot per page of a ViewPager's adapter; the current page's dot is wider and coloured, and
 * it follows page changes.
 */
package com.merhold.extensiblepageindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Unlike the library, this version ignores any XML attributes and uses a fixed blue, light grey
 * and 8dp size, and the current dot changes only on onPageSelected, not while a page is being
 * dragged.
 */
public class ExtensiblePageIndicator extends android.widget.LinearLayout {

    private static final int COLOR_CURRENT = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int COLOR_OTHER = Color.LTGRAY;

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void initViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager has no adapter set");
        }
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(new View(getContext()));
        }
        showCurrent(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCurrent(position);
            }
        });
    }

    private void showCurrent(int current) {
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (8 * density);
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean isCurrent = i == current;
            LayoutParams params = new LayoutParams(isCurrent ? size * 3 : size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(params);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(size / 2f);
            shape.setColor(isCurrent ? COLOR_CURRENT : COLOR_OTHER);
            dot.setBackground(shape);
            dot.setSelected(isCurrent);
        }
    }
}
