/*
 * Shows the students of the class chosen on the dashboard, each with their P, A, L and HD counts
 * for the month held in the shared static AttendanceMonth.month. onCreateView wires a title tap to
 * the month picker and a row tap to the attendance calendar, then calls loadStudents. loadStudents
 * works out the year, retitles the list and requests the server. showStudents turns the JSON reply
 * into the students array and the visible rows. The array is filled in the same order as the rows,
 * so a tapped position is also the index of that student's object.
 */
package com.sellanex.nicm.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.activity.AttendanceCalendar;
import com.sellanex.nicm.activity.AttendanceMonth;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.support.Helper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The students of the class chosen on the dashboard with their P/A/L/HD counts for
 * AttendanceMonth.month (picked by tapping the title); a student opens their attendance calendar.
 */
public class Fragment_Class_Student_Report extends Fragment {
    /**
     * DateFormatSymbols.getMonths() returns 13 entries, the last empty for 13-month calendars, so
     * only the first 12 are kept; index 0 is January in the default locale, so month m is MONTHS[m
     * - 1].
     */
    private static final String[] MONTHS = Arrays.copyOf(new DateFormatSymbols().getMonths(), 12);
    private TextView list_title;
    private ListView list_lv;
    private ClassTeacherClassData data;
    /**
     * Starts empty rather than null, so it always has a value before the first reply arrives.
     */
    private JSONArray students = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_class, container, false);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(Helper.getPri_title());
        list_title = (TextView) v.findViewById(R.id.list_title);
        list_lv = (ListView) v.findViewById(R.id.list_lv);
        data = Fragment_Class_Report.selectedClass(getContext());
        // Without a selected class, the view is returned with no listeners and no request, and the
        // title keeps its layout text.
        if (data == null)
            return v;
        list_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickMonth();
            }
        });
        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i matches index i because showStudents adds one row per array element,
                // in order.
                JSONObject student = students.optJSONObject(i);
                // optInt gives 0 for a missing count, and each count travels as a string extra.
                startActivity(new Intent(getContext(), AttendanceCalendar.class)
                        .putExtra("std_div_roll_id", student.optString("StdDivRollId"))
                        .putExtra("stud_name", student.optString("StudentName"))
                        .putExtra("p", String.valueOf(student.optInt("P")))
                        .putExtra("a", String.valueOf(student.optInt("A")))
                        .putExtra("l", String.valueOf(student.optInt("L")))
                        .putExtra("h", String.valueOf(student.optInt("HD"))));
            }
        });
        loadStudents();
        return v;
    }

    private void pickMonth() {
        final Dialog d = new Dialog(getContext());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_month_picker);
        ((TextView) d.findViewById(R.id.title_tv)).setText("Select Month");
        ListView month_lv = (ListView) d.findViewById(R.id.month_lv);
        month_lv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.dialog_month_picker_text, MONTHS));
        month_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The list index is 0-based and AttendanceMonth.month is 1-based, so tapping
                // "March" (index 2) stores 3; the value is static and shared with other screens.
                AttendanceMonth.month = index + 1;
                d.dismiss();
                // Reloads after the dialog closes so the title and counts follow the new month.
                loadStudents();
            }
        });
        d.show();
    }

    /** A month later in the year than the current one is of the previous year, as in AttendanceCalendar. */
    private void loadStudents() {
        Calendar now = Calendar.getInstance();
        // A month after the current one is taken from last year: in June (Calendar.MONTH = 5),
        // month 9 gives 8 > 5, so year - 1, while month 6 gives 5 > 5, false, so this year.
        int year = now.get(Calendar.YEAR) - (AttendanceMonth.month - 1 > now.get(Calendar.MONTH) ? 1 : 0);
        // Uses the class object's toString for the class name.
        list_title.setText("Class " + data + " - " + MONTHS[AttendanceMonth.month - 1] + " " + year);
        // The query sends the class id, the 1-based month and the derived year.
        new RoleRequest(getActivity()) {
            @Override
            protected void onReply(String reply) {
                showStudents(reply);
            }
        }.send(RoleRequest.url(getContext(), R.string.api_report_url, R.string.report_get_student_month_url)
                + "?stanDivId=" + data.getStd_div_id() + "&month=" + AttendanceMonth.month + "&year=" + year);
    }

    private void showStudents(String reply) {
        try {
            // Any reply that is not a JSON array, an empty reply included, lands in the catch
            // below and shows the no-internet message.
            students = new JSONArray(reply);
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                rows.add(student.optString("RollNo") + ". " + student.optString("StudentName") + "\nP " + student.optInt("P")
                        + "   A " + student.optInt("A") + "   L " + student.optInt("L") + "   HD " + student.optInt("HD"));
            }
            list_lv.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
            // An empty array still sets an empty adapter, so rows from an earlier month are
            // cleared.
            if (rows.isEmpty())
                Toast.makeText(getContext(), "No students found", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
