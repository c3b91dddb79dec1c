/*
 * Binds each DayLeaveData to a DetailHolder row: the full name as title, an acknowledgement label
 * on the side, and a body of three lines built from roll number, class, date range and reason. The
 * list is kept by reference, so row count and contents follow the caller's list.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.CalendarLeaveData;
import com.sellanex.nicm.dlogic.DayLeaveData;

import java.util.ArrayList;

/**
 * The leaves of the chosen day: student and roll number, whether the leave is acknowledged,
 * class, dates and reason.
 */
public class DayLeaveAdapter extends RecyclerView.Adapter<DetailHolder> {
    private final ArrayList<DayLeaveData> leaves;

    public DayLeaveAdapter(Context context, ArrayList<DayLeaveData> leaves, ArrayList<CalendarLeaveData> monthLeaves) {
        this.leaves = leaves;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(parent);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        DayLeaveData data = leaves.get(position);
        // The body always holds "Roll No: ", so it is never empty and DetailHolder always shows
        // it. Example: roll 12 in class 5 A gives "Roll No: 12   Class: 5 A" as its first line.
        holder.bind(data.getFirst_name() + " " + data.getFathers_name() + " " + data.getLast_name(),
                data.getAcknowledged() ? "Acknowledged" : "Not acknowledged",
                "Roll No: " + data.getRoll_no() + "   Class: " + data.getStd_name() + " " + data.getDiv_name()
                        + "\nFrom " + data.getFrom_date() + " to " + data.getTo_date()
                        + "\nReason: " + data.getLeave_reason());
    }

    @Override
    public int getItemCount() {
        return leaves.size();
    }
}
