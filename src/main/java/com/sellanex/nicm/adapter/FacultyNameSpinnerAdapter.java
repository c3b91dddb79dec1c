/*
 * Wraps the faculty list in a platform ArrayAdapter with the stock spinner layouts and replaces
 * only the text of each row: the closed spinner shows the name, and the open list adds the
 * feedback count.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellanex.nicm.dlogic.FacultyDetailsData;

import java.util.ArrayList;

/**
 * Faculty names for the feedback spinner, in list order (item 0 is the "Select Faculty" entry);
 * the drop-down also shows each faculty's feedback count.
 */
public class FacultyNameSpinnerAdapter extends ArrayAdapter<FacultyDetailsData> {

    public FacultyNameSpinnerAdapter(Context context, ArrayList<FacultyDetailsData> faculties) {
        super(context, android.R.layout.simple_spinner_item, faculties);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock simple_spinner_item root is a TextView, which the cast relies on; the text the
        // base class set from toString() is replaced with the name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        // The count is a string, and trimming means a blank value adds nothing. Example: name X
        // with count " 3 " shows "X (3 feedbacks)".
        String count = getItem(position).getFeedback_count().trim();
        view.setText(getItem(position).getName() + (count.isEmpty() ? "" : " (" + count + " feedbacks)"));
        return view;
    }
}
