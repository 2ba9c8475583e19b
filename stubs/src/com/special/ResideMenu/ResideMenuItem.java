/*
 * Replacement for ResideMenu's menu item (customised fork): a clickable row with an icon and a
 * title, of a given width; setResideMenuItemSelect switches its icon and marks it selected.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out its row in code: a 28dp icon, then a 16sp dark grey title, padded 12dp, in a clickable
 * horizontal row of the given width.
 */
public class ResideMenuItem extends LinearLayout {

    private static final int COLOR_NORMAL = Color.DKGRAY;
    private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x88, 0xE5);

    private final ImageView iconView;
    private final TextView titleView;

    public ResideMenuItem(Context context, int icon, String title, int width) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setPadding(0, pad, 0, pad);
        setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LinearLayout.LayoutParams((int) (28 * density), (int) (28 * density)));

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(COLOR_NORMAL);
        titleView.setPadding(pad, 0, 0, 0);
        addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setResideMenuItemSelect(boolean selected, int normalIcon, int activeIcon) {
        iconView.setImageResource(selected ? activeIcon : normalIcon);
        titleView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        setSelected(selected);
    }
}
