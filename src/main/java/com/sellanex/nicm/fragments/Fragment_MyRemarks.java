/*
 * Lists the selected child's remarks through RowsFragment, queried by the child's class id and
 * roll id.
 */
package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected child's remarks, one GET on the parent API.
 */
public class Fragment_MyRemarks extends RowsFragment {

    public Fragment_MyRemarks() {
        super(R.string.api_homework_url, R.string.remarks_get_url, "No remarks found.");
    }

    @Override
    String query() {
        return "?StdDivId=" + child().getStd_div_id() + "&StdDivRollId=" + child().getStd_div_roll_id();
    }

    @Override
    String[] row(JSONObject item) throws JSONException {
        // getString throws for a missing key; the row is subject, date and remark text.
        return new String[]{item.getString("Subject"), item.getString("Date"), item.getString("Text")};
    }
}
