/*
 * Binds each sent message to a MessageHolder with no sender line and a recipient line built from
 * the message's classes and then its students. The first recipient gets the "To: " prefix and each
 * later one a comma, so a message with no recipients yields an empty string and MessageHolder
 * hides that line.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.PrincipalMessageData;
import com.sellanex.nicm.dlogic.StudentAttendanceData;

import java.util.ArrayList;

/**
 * Messages the teacher sent: day and date, subject, message, the classes and students it went
 * to, and the attached files.
 */
public class TeacherAssessmentSentAdapter extends RecyclerView.Adapter<MessageHolder> {
    private final ArrayList<PrincipalMessageData> messages;

    public TeacherAssessmentSentAdapter(Context context, ArrayList<PrincipalMessageData> messages) {
        this.messages = messages;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(parent);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        PrincipalMessageData data = messages.get(position);
        StringBuilder to = new StringBuilder();
        // Classes come first, each shown by its trimmed toString text.
        if (data.getClassTeacherClassDatas() != null)
            for (ClassTeacherClassData c : data.getClassTeacherClassDatas())
                to.append(to.length() == 0 ? "To: " : ", ").append(c.toString().trim());
        // Students follow the classes on the same line. Example: one class, then student X with
        // roll 4, gives the class text followed by ", X (4)".
        if (data.getStudentAttendanceDatas() != null)
            for (StudentAttendanceData s : data.getStudentAttendanceDatas())
                to.append(to.length() == 0 ? "To: " : ", ").append(s.getStud_name()).append(" (").append(s.getRoll_no()).append(")");
        // The empty sender makes MessageHolder hide the sender view.
        holder.bind("", to.toString(), data);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
