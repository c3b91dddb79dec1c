/*
 * Shows one month's fee heads for the parent's currently selected child. onCreate wires the back
 * button and the title. It picks the child from ParentDetails by the stored selected index and
 * builds the fee-detail URL from that child's roll id and the month name. It then passes the URL
 * to RowsFragment.load with a Row mapper that turns each JSON item into three lines of text.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.fragments.RowsFragment;
import com.sellanex.nicm.support.SchoolHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected child's fee heads for the month in the "month_name" extra.
 */
public class FeeDetail extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_detail);
        try {
            TextView backBtn = (TextView) findViewById(R.id.back_btn);
            backBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            String month_name = getIntent().getStringExtra("month_name");
            ((TextView) findViewById(R.id.toolbar_title)).setText(month_name + " Fees");
            // If the selected index is outside the child list, this line throws. The catch below
            // turns that into a toast showing the exception message.
            ChildData child = ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index());
            String url = SchoolHelper.parent_api_path
                    + getResources().getString(R.string.api_fee_url)
                    + getResources().getString(R.string.fee_get_detail_url)
                    + "?StdDivRollId=" + child.getStd_div_roll_id() + "&month=" + month_name;
            RowsFragment.load(this, (RecyclerView) findViewById(R.id.list_rcv), url, "No fee details found.", new RowsFragment.Row() {
                @Override
                public String[] row(JSONObject item) throws JSONException {
                    // Each item becomes a title, a due line and an amount line with the paid
                    // status. Example: FeeHead "Tuition", Amount "500", Paid false gives the title
                    // "Tuition" and a third line "Amount: 500", with "Not paid" on a new line.
                    return new String[]{item.getString("FeeHead"), "Due: " + item.getString("DueDate"),
                            "Amount: " + item.getString("Amount") + "\n" + (item.getBoolean("Paid") ? "Paid" : "Not paid")};
                }
            });
        } catch (Exception e) {
            // Any setup failure, such as a missing view or child, shows its message here. The
            // screen stays open with whatever was set up before the failure.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
