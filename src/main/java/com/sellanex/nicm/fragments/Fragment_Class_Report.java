/*
 * Looks up the class chosen on the dashboard through the shared Teacher data, fetches its monthly
 * attendance via RoleRequest, and builds one row of views per month. Each row has a month label
 * and four columns: a percent label above a coloured bar whose height in dp equals the rounded
 * percent. Rows are added in reply order, and the reply's last entry is assumed to be the current
 * month.
 */
package com.sellanex.nicm.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.support.Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month by month attendance of the class chosen on the dashboard: a row of P/A/L/HD % bars per
 * month, the last row being the current month.
 */
public class Fragment_Class_Report extends Fragment {
    /**
     * Static, so it keeps its value between fragment instances. It is set elsewhere and used as an
     * index into Teacher's class list.
     */
    public static int selected_std_div_index;
    /**
     * KEYS, LABELS and COLORS are parallel arrays: index k gives the JSON key read, the text shown
     * and the bar colour for one column.
     */
    private static final String[] KEYS = {"P_Percent", "A_Percent", "L_Percent", "HD_Percent"};
    private static final String[] LABELS = {"P", "A", "L", "HD"};
    private static final int[] COLORS = {R.color.color_atten_present, R.color.color_atten_absent,
            R.color.color_atten_late, R.color.color_atten_halfday};
    private LinearLayout bars_ll;

    /** The class at selected_std_div_index, or null (with a toast) for a teacher without a class. */
    static ClassTeacherClassData selectedClass(Context context) {
        // A count of 0 stops here with a toast, so the list is never touched. The screen then
        // stays without a title or bars.
        if (Teacher.getClass_teacher_count() == 0) {
            Toast.makeText(context, "No class is assigned to you", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The index is not checked against the list size here.
        return Teacher.getClassTeacherClassDatas().get(selected_std_div_index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_class_report, container, false);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(Helper.getPri_title());
        bars_ll = (LinearLayout) v.findViewById(R.id.bars_ll);
        ClassTeacherClassData data = selectedClass(getContext());
        // On null no request is sent; the inflated layout is returned empty.
        if (data != null) {
            ((TextView) v.findViewById(R.id.list_title)).setText("Class " + data + " Attendance");
            // The reply goes straight to showMonths, which treats unparseable text, including an
            // empty reply, as a connection problem.
            new RoleRequest(getActivity()) {
                @Override
                protected void onReply(String reply) {
                    showMonths(reply);
                }
            }.send(RoleRequest.url(getContext(), R.string.api_report_url, R.string.report_get_class_month_url)
                    + "?stanDivId=" + data.getStd_div_id());
        }
        return v;
    }

    private void showMonths(String reply) {
        try {
            JSONArray months = new JSONArray(reply);
            // An empty array shows a toast; the loop below then adds no rows.
            if (months.length() == 0)
                Toast.makeText(getContext(), "No attendance recorded for this class", Toast.LENGTH_SHORT).show();
            Calendar month = Calendar.getInstance();
            // Starts n-1 months back so the last of n rows lands on the current month. Example: n
            // = 3 sets the label to two months ago, and the loop steps forward through last month
            // to this month.
            month.add(Calendar.MONTH, 1 - months.length());
            // Converts dp to pixels for padding and bar sizes. At density 2.0, 8dp of padding is
            // 16 pixels.
            float dp = getResources().getDisplayMetrics().density;
            // The month label advances once per row, in step with i.
            for (int i = 0; i < months.length(); i++, month.add(Calendar.MONTH, 1)) {
                JSONObject data = months.getJSONObject(i);
                LinearLayout row = new LinearLayout(getContext());
                row.setGravity(Gravity.BOTTOM);
                row.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
                TextView label = new TextView(getContext());
                // Pattern MMM ''yy prints the short month name, a literal apostrophe and a
                // two-digit year.
                label.setText(new SimpleDateFormat("MMM ''yy").format(month.getTime()));
                row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                for (int k = 0; k < KEYS.length; k++) {
                    // A missing or non-numeric key reads as 0, giving a zero-height bar. Example:
                    // 87.6 rounds to 88 and shows "P 88%".
                    long percent = Math.round(data.optDouble(KEYS[k], 0));
                    LinearLayout column = new LinearLayout(getContext());
                    column.setOrientation(LinearLayout.VERTICAL);
                    column.setGravity(Gravity.CENTER_HORIZONTAL);
                    TextView value = new TextView(getContext());
                    value.setText(LABELS[k] + " " + percent + "%");
                    column.addView(value);
                    View bar = new View(getContext());
                    bar.setBackgroundColor(getResources().getColor(COLORS[k]));
                    // The bar is 24dp wide and percent dp tall, so 88% at density 2.0 is 48 by 176
                    // pixels. A value over 100 simply draws a taller bar.
                    column.addView(bar, new LinearLayout.LayoutParams((int) (24 * dp), (int) (percent * dp)));
                    row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
                bars_ll.addView(row);
            }
        } catch (JSONException e) {
            // A malformed reply or entry stops the loop, so rows already added stay on screen
            // while the rest are dropped.
            Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
