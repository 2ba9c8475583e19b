/*
 * Runs as an Android Filter. performFiltering builds a new list from the full list given at
 * construction, and publishResults makes that list the adapter's data and refreshes the view. The
 * full list is only read, never changed, so each search starts from every entry, and a blank
 * search brings all of them back.
 */
package com.raldatix.helper;

import android.widget.Filter;

import com.raldatix.citizen.adapter.LawyersDirectoryAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the lawyers directory by the typed text, case-insensitive, on the name, e-mail and
 * phone, and shows the matches in the adapter. An empty text shows the whole list again.
 */
public class CustomFilter extends Filter {

    private LawyersDirectoryAdapter adapter;
    /**
     * The complete list that every search runs against; it is not modified here.
     */
    private List<JSONObject> filterList;

    public CustomFilter(List<JSONObject> filterList, LawyersDirectoryAdapter adapter) {
        this.adapter = adapter;
        this.filterList = filterList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        List<JSONObject> filteredList = new ArrayList<>();
        if (constraint == null || constraint.toString().trim().length() == 0) {
            filteredList.addAll(filterList);
        } else {
            // Trimmed and lowercased once per search: " Smi " becomes "smi", which matches "John
            // Smith".
            String text = constraint.toString().trim().toLowerCase(Locale.US);
            for (JSONObject jsonObject : filterList) {
                // First and last name are joined with a space, so "n s" matches "John Smith"; a
                // missing name part becomes "".
                String name = jsonObject.optString("first_name") + " " + jsonObject.optString("last_name");
                if (name.toLowerCase(Locale.US).contains(text)
                        || jsonObject.optString("email").toLowerCase(Locale.US).contains(text)
                        || jsonObject.optString("phone").contains(text)) {
                    filteredList.add(jsonObject);
                }
            }
        }
        results.count = filteredList.size();
        results.values = filteredList;
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Replaces the adapter's list with the result list instead of copying entries into the
        // existing one.
        adapter.myCardsList = (List<JSONObject>) results.values;
        adapter.notifyDataSetChanged();
    }
}
