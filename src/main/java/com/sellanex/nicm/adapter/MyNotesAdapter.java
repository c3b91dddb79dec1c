/*
 * Presents the notes as an expandable list in which every group has exactly one child, the note's
 * message. Group views use the platform two-line layout for title and date, and child views the
 * one-line layout for the message. Ids are plain positions and hasStableIds is false, so the list
 * does not rely on ids across data changes.
 */
package com.sellanex.nicm.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sellanex.nicm.dlogic.NotesData;

import java.util.ArrayList;

/**
 * Reminder notes: each group shows a note's title and date and expands to its message.
 */
public class MyNotesAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final ArrayList<NotesData> notes;

    public MyNotesAdapter(Activity activity, ArrayList<NotesData> notes) {
        this.activity = activity;
        this.notes = notes;
    }

    @Override
    public int getGroupCount() {
        return notes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return notes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, since position 0 is the only child.
        return notes.get(groupPosition).getMessage();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView comes from the same layout, so the text1 and text2 lookups still
        // find their views.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(notes.get(groupPosition).getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(notes.get(groupPosition).getDate());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast relies on the root of simple_list_item_1 being a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(notes.get(groupPosition).getMessage());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no selection, so tapping a message does nothing.
        return false;
    }
}
