/*
 * RecyclerView adapter over a list of ClassSubjectData. Each row shows the subject name and the
 * class (standard plus division) through DetailHolder, with an empty third field. A click starts
 * AttendanceList with that row's object as an extra.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sellanex.nicm.activity.AttendanceList;
import com.sellanex.nicm.dlogic.ClassSubjectData;

import java.util.ArrayList;

/**
 * The subjects a teacher teaches, with their class; a tap opens the subject's past attendance
 * (AttendanceList with the row as "ClassSubjectData").
 */
public class ClassSubjectAdapter extends RecyclerView.Adapter<DetailHolder> {
    private final Context context;
    private final ArrayList<ClassSubjectData> subjects;

    public ClassSubjectAdapter(Context context, ArrayList<ClassSubjectData> subjects) {
        this.context = context;
        // Keeps the caller's list as given. Later changes to it show only after the adapter is
        // notified.
        this.subjects = subjects;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(parent);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        final ClassSubjectData data = subjects.get(position);
        // Example: standard "5" and division "A" show as "5 A".
        holder.bind(data.getSubjectName(), data.getStandardName() + " " + data.getDivisionName(), "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object travels in the intent as an extra, so ClassSubjectData must be
                // Serializable or Parcelable for this putExtra call.
                context.startActivity(new Intent(context, AttendanceList.class).putExtra("ClassSubjectData", data));
            }
        });
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }
}
