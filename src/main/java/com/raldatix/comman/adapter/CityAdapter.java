/*
 * Gives CheckTextAdapter each CityBean's name as the row label. The row layout and list handling
 * come from the base class.
 */
package com.raldatix.comman.adapter;

import android.content.Context;

import com.raldatix.comman.Bean.CityBean;

import java.util.ArrayList;

/**
 * Rows of the city picker (dialog_state).
 */
public class CityAdapter extends CheckTextAdapter<CityBean> {

    public CityAdapter(Context context, ArrayList<CityBean> arrayList) {
        super(context, arrayList);
    }

    @Override
    String nameOf(CityBean item) {
        return item.getName();
    }
}
