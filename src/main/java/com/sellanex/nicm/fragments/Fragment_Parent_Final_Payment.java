/*
 * Lists the selected child's fee payments through RowsFragment. The query passes the child's
 * StdDivRollId, and each item becomes a receipt-number title, a date and an amount-and-mode text.
 */
package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fee payments made for the selected child.
 */
public class Fragment_Parent_Final_Payment extends RowsFragment {

    public Fragment_Parent_Final_Payment() {
        super(R.string.api_fee_url, R.string.fee_get_payments_url, "No payments found.");
    }

    @Override
    String query() {
        return "?StdDivRollId=" + child().getStd_div_roll_id();
    }

    @Override
    String[] row(JSONObject item) throws JSONException {
        // getString throws if any of these fields is missing; RowsFragment then drops the whole
        // list and shows the connection message.
        return new String[]{"Receipt No. " + item.getString("ReceiptNo"), item.getString("Date"),
                "Amount: " + item.getString("Amount") + "\nMode: " + item.getString("Mode")};
    }
}
