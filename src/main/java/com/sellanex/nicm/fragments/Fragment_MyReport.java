/*
 * Lists the selected child's marks through RowsFragment, queried by the child's roll id.
 */
package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected child's marks, one row per exam and subject.
 */
public class Fragment_MyReport extends RowsFragment {

    public Fragment_MyReport() {
        super(R.string.api_report_url, R.string.report_get_marks_url, "No marks found.");
    }

    @Override
    String query() {
        return "?StdDivRollId=" + child().getStd_div_roll_id();
    }

    @Override
    String[] row(JSONObject item) throws JSONException {
        // For example, Marks "45" and OutOf "50" give the body "Marks: 45 / 50".
        return new String[]{item.getString("Subject"), item.getString("Exam"),
                "Marks: " + item.getString("Marks") + " / " + item.getString("OutOf")};
    }
}
