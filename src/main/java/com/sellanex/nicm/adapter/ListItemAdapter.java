/*
 * Binds each String[] row to an item_list_row view: index 0 is the title, 1 the date and 2 the
 * body. The date and body views are hidden when their value is null or empty, and shown otherwise.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellanex.nicm.R;

import java.util.ArrayList;

/**
 * Shows rows of {title, date, text}; an empty date or text is hidden.
 */
public class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String[]> rows;

    public ListItemAdapter(Context context, ArrayList<String[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each array needs at least three elements; a shorter one throws
        // ArrayIndexOutOfBoundsException here.
        String[] row = rows.get(position);
        holder.item_title.setText(row[0]);
        show(holder.item_date, row[1]);
        show(holder.item_text, row[2]);
    }

    private void show(TextView view, String text) {
        view.setText(text);
        // Visibility is set both ways because a recycled holder may still be GONE from an earlier
        // row.
        view.setVisibility(text == null || text.equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_title, item_date, item_text;

        ViewHolder(View v) {
            super(v);
            item_title = (TextView) v.findViewById(R.id.item_title);
            item_date = (TextView) v.findViewById(R.id.item_date);
            item_text = (TextView) v.findViewById(R.id.item_text);
        }
    }
}
