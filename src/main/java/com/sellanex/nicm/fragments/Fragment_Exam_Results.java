/*
 * Lists the selected child's exam results through RowsFragment, queried by the child's roll id,
 * with one row per result.
 */
package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected child's exam results.
 */
public class Fragment_Exam_Results extends RowsFragment {

    public Fragment_Exam_Results() {
        super(R.string.api_exam_url, R.string.exam_get_results_url, "No results found.");
    }

    @Override
    String query() {
        // child() comes from RowsFragment and gives the child whose results are shown.
        return "?StdDivRollId=" + child().getStd_div_roll_id();
    }

    @Override
    String[] row(JSONObject item) throws JSONException {
        // getString throws for a missing key; for example, Result "Pass" and Percentage "82" give
        // the body "Result: Pass\nPercentage: 82%".
        return new String[]{item.getString("Exam"), item.getString("Date"),
                "Result: " + item.getString("Result") + "\nPercentage: " + item.getString("Percentage") + "%"};
    }
}
