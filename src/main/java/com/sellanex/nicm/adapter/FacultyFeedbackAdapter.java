/*
 * Shows each FacultyFeedback as a DetailHolder row, in list order, with the feedback text as title
 * and its date on the side; the list is kept by reference.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.FacultyFeedback;

import java.util.ArrayList;

/**
 * Feedback given on a faculty member: the date and the feedback text.
 */
public class FacultyFeedbackAdapter extends RecyclerView.Adapter<DetailHolder> {
    private final ArrayList<FacultyFeedback> feedbacks;

    public FacultyFeedbackAdapter(Context context, ArrayList<FacultyFeedback> feedbacks) {
        this.feedbacks = feedbacks;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(parent);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        FacultyFeedback data = feedbacks.get(position);
        // An empty body makes DetailHolder hide the text view, so each row is only the title and
        // the side note.
        holder.bind(data.getFeedback(), data.getDate(), "");
    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }
}
