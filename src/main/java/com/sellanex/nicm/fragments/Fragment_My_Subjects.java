/*
 * Lists the subjects of the selected child's class through RowsFragment, queried by the class id.
 */
package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subjects of the selected child's class with their teachers.
 */
public class Fragment_My_Subjects extends RowsFragment {

    public Fragment_My_Subjects() {
        super(R.string.api_mysubject_url, R.string.my_subject_get_student_subjects_url, "No subjects found.");
    }

    @Override
    String query() {
        return "?StdDivId=" + child().getStd_div_id();
    }

    @Override
    String[] row(JSONObject item) throws JSONException {
        // The second field is left empty because a subject row has no date.
        return new String[]{item.getString("Subject"), "", item.getString("Teacher")};
    }
}
