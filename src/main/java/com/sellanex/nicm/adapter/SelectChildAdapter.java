/*
 * Lists the children as single-choice rows and tracks the chosen index in a static field. Each tap
 * records that row's position and calls notifyDataSetChanged, which redraws every row so that only
 * the matching one stays checked.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.sellanex.nicm.dlogic.ChildData;

import java.util.ArrayList;

/**
 * The parent's children, one checkable row each (name and class). Tapping a row makes it the
 * checked one and stores its index in selectedPosition, which MainActivityParent reads on Done.
 */
public class SelectChildAdapter extends BaseAdapter {
    /**
     * Static, so it keeps its value across adapter instances; it starts at 0, so the first child
     * is checked until another is tapped, and an index past the list leaves no row checked.
     */
    public static int selectedPosition;
    private final Context context;
    private final ArrayList<ChildData> children;

    public SelectChildAdapter(Context context, ArrayList<ChildData> children) {
        this.context = context;
        this.children = children;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_single_choice is a CheckedTextView, which the cast relies
        // on.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        ChildData child = children.get(position);
        view.setText(child.getStudent_name() + " (" + child.getStd_div_name() + ")");
        view.setChecked(position == selectedPosition);
        // A new listener on every bind captures this row's position, so a recycled view reports
        // its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
