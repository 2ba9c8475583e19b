/*
 * Base for the picker adapters. It holds a list of T and renders each row by inflating
 * item_check_text as a MyCustomCheckboxTextView labelled with nameOf(item), so subclasses only
 * supply nameOf. The list reference is kept as given, so changes the caller makes show after
 * notifyDataSetChanged.
 */
package com.raldatix.comman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldatix.R;
import com.raldatix.helper.MyCustomCheckboxTextView;

import java.util.ArrayList;

/**
 * Rows of a picker in dialog_state: one MyCustomCheckboxTextView with each item's name.
 */
abstract class CheckTextAdapter<T> extends BaseAdapter {

    private Context mContext;
    private ArrayList<T> arrayList;

    CheckTextAdapter(Context context, ArrayList<T> arrayList) {
        this.mContext = context;
        this.arrayList = arrayList;
    }

    abstract String nameOf(T item);

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only its text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_text, parent, false);
        }
        // This cast requires the root view of item_check_text to be a MyCustomCheckboxTextView.
        MyCustomCheckboxTextView textView = (MyCustomCheckboxTextView) convertView;
        textView.setText(nameOf(arrayList.get(position)));
        return convertView;
    }
}
