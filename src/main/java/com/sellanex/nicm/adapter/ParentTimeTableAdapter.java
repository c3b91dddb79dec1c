/*
 * Binds one weekday's lectures for a child and reuses TeacherTimeTableAdapter's helpers for the
 * running-lecture highlight and for the index of the last started lecture. The body says whether
 * homework or a remark was recorded, and it is hidden when neither was.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.TimeTableData;

import java.util.ArrayList;

/**
 * A child's lectures of one weekday: subject, time, and whether homework or a remark was given.
 * The running lecture and current_lect work as in TeacherTimeTableAdapter.
 */
public class ParentTimeTableAdapter extends RecyclerView.Adapter<DetailHolder> {
    /**
     * Static, so every instance shares it and the most recently built one overwrites it; read it
     * right after creating the adapter for the page.
     */
    public static int current_lect;
    private final ArrayList<TimeTableData> lectures;
    private final String weekdayname;

    public ParentTimeTableAdapter(Context context, ArrayList<TimeTableData> lectures, String weekdayname) {
        this.lectures = lectures;
        this.weekdayname = weekdayname;
        // Computed once at construction; it does not advance while the page stays open.
        current_lect = TeacherTimeTableAdapter.lastStarted(lectures, weekdayname);
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(parent);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        TimeTableData data = lectures.get(position);
        // The double space separates the two notes; trim removes it when only homework is present,
        // and an empty result makes DetailHolder hide the body.
        String notes = (data.getHomewrok_present() ? "Homework given  " : "") + (data.getRemark_present() ? "Remark given" : "");
        holder.bind(data.getSubjectName(), data.getStartTime() + " - " + data.getEndTime(), notes.trim());
        // Runs on every bind, so a recycled row that was highlighted is reset.
        TeacherTimeTableAdapter.highlight(holder, data, weekdayname);
    }

    @Override
    public int getItemCount() {
        return lectures.size();
    }
}
