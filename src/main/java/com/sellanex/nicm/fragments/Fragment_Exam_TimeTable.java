/*
 * Lists the teacher's exams through RowsFragment, queried by the teacher id held in the static
 * Teacher data.
 */
package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.Teacher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The teacher's exam timetable.
 */
public class Fragment_Exam_TimeTable extends RowsFragment {

    public Fragment_Exam_TimeTable() {
        super(R.string.api_exam_url, R.string.exam_get_timetable_url, "No exams found.");
    }

    @Override
    String query() {
        return "?teacherId=" + Teacher.getTeacher_id();
    }

    @Override
    String[] row(JSONObject item) throws JSONException {
        // For example, Exam "Unit 1" and Subject "Maths" make the heading "Unit 1 - Maths", and
        // the class and time share the body on two lines.
        return new String[]{item.getString("Exam") + " - " + item.getString("Subject"), item.getString("Date"),
                item.getString("Class") + "\n" + item.getString("Time")};
    }
}
