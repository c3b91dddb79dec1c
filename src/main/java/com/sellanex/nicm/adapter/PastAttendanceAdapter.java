/*
 * Shows each PastAttendanceData as a DetailHolder row with the attendance date as title, the
 * display start and end times on the side as "start - end", and no body.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.PastAttendanceData;

import java.util.ArrayList;

/**
 * The lectures a subject's attendance was taken for: date and lecture time.
 */
public class PastAttendanceAdapter extends RecyclerView.Adapter<DetailHolder> {
    private final ArrayList<PastAttendanceData> lectures;

    public PastAttendanceAdapter(Context context, ArrayList<PastAttendanceData> lectures) {
        this.lectures = lectures;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(parent);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        PastAttendanceData data = lectures.get(position);
        // The empty body makes DetailHolder hide the text view.
        holder.bind(data.getAttendanceDate(), data.getDisplayStartTime() + " - " + data.getDisplayEndTime(), "");
    }

    @Override
    public int getItemCount() {
        return lectures.size();
    }
}
