/*
 * Binds one DetailHolder row per subject: the subject name as title, total lectures on the side,
 * and present and absent counts with their percentages in the body.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.SubjectAttendanceData;

import java.util.ArrayList;

/**
 * A student's attendance per subject for the month: present, absent and total lectures, and the
 * percentages.
 */
public class SubjectAttendanceAdapter extends RecyclerView.Adapter<DetailHolder> {
    private final ArrayList<SubjectAttendanceData> subjects;

    public SubjectAttendanceAdapter(Context context, ArrayList<SubjectAttendanceData> subjects) {
        this.subjects = subjects;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(parent);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        SubjectAttendanceData data = subjects.get(position);
        // Values are joined as given and the % sign is added here. Example: 18 present at 90 and 2
        // absent at 10 give "Present: 18 (90%)   Absent: 2 (10%)". The body is never empty, so it
        // is always shown.
        holder.bind(data.getSubjectName(), "Total: " + data.getTotalLect(),
                "Present: " + data.getPresent() + " (" + data.getPresentPercentage() + "%)"
                        + "   Absent: " + data.getAbsent() + " (" + data.getAbsentPercentage() + "%)");
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }
}
