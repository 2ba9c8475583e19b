/*
 * Labels each row with the object's "police_department" string, read with optString, which gives
 * an empty string when that key is missing. Everything else comes from CheckTextAdapter.
 */
package com.raldatix.comman.adapter;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rows of the police department picker (dialog_state).
 */
public class PoliceDepartmentAdapter extends CheckTextAdapter<JSONObject> {

    public PoliceDepartmentAdapter(Context context, ArrayList<JSONObject> arrayList) {
        super(context, arrayList);
    }

    @Override
    String nameOf(JSONObject item) {
        return item.optString("police_department");
    }
}
