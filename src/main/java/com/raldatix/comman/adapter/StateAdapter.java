/*
 * Gives CheckTextAdapter each StateBean's name as the row label. The row layout and list handling
 * come from the base class.
 */
package com.raldatix.comman.adapter;

import android.content.Context;

import com.raldatix.comman.Bean.StateBean;

import java.util.ArrayList;

/**
 * Rows of the state picker (dialog_state).
 */
public class StateAdapter extends CheckTextAdapter<StateBean> {

    public StateAdapter(Context context, ArrayList<StateBean> arrayList) {
        super(context, arrayList);
    }

    @Override
    String nameOf(StateBean item) {
        return item.getName();
    }
}
