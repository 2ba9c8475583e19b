/*
 * Pages a ViewPager through the layout ids given at construction: one page per id, in array order.
 * Each page is inflated fresh when the pager asks for it and removed when the pager drops it. The
 * inflated View itself is the page key.
 */
package com.raldatix.comman.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The get-started slides, one layout per page.
 */
public class GetStaredAdapter extends PagerAdapter {

    private Context mContext;
    private int[] layouts;

    public GetStaredAdapter(Context context, int[] layouts) {
        this.mContext = context;
        this.layouts = layouts;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching and then added here, because instantiateItem must put the
        // page into the container itself.
        View view = LayoutInflater.from(mContext).inflate(layouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page view, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
