/*
 * Shows the selected child's lectures for today. onCreateView works out the weekday name and asks
 * DbHandler whether any day named in the tab_bar array has stored lectures. If one does,
 * showLectures reads today's lectures from the database. If none does, it GETs the parent
 * timetable for the child's StdDivId and StdDivRollId. loadTimeTable then replaces the stored
 * timetable, refreshes the widget and calls showLectures. The database is the state these steps
 * share: showLectures reads only from it, never from the reply.
 */
package com.sellanex.nicm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.ParentTimeTableAdapter;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.dlogic.TimeTableData;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.widgets.WidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent home: today's lectures of the selected child from the stored timetable, which is loaded
 * from the parent timetable endpoint first when none is stored.
 */
public class Fragment_ParentDashboard extends Fragment {
    private RecyclerView list_rcv;
    private String weekday_name;

    public Fragment_ParentDashboard() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parent_dashboard, container, false);
        try {
            TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
            toolbar_title.setText(Helper.getPri_title());
            list_rcv = (RecyclerView) v.findViewById(R.id.list_rcv);
            list_rcv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // Locale.ENGLISH keeps the name (for example "Monday") the same whatever the device
            // language; showLectures uses it as the weekday key in the database.
            weekday_name = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
            ((TextView) v.findViewById(R.id.today_tv)).setText(weekday_name);

            DbHandler dbHandler = new DbHandler(getContext());
            boolean stored = false;
            // Because of the short-circuit ||, the database is not queried again once one day with
            // lectures is found.
            for (String day : getResources().getStringArray(R.array.tab_bar))
                stored = stored || dbHandler.getTimeTableOfDay(day).size() > 0;
            if (stored) {
                showLectures();
            } else {
                ChildData child = ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index());
                new RoleRequest(getActivity()) {
                    @Override
                    protected void onReply(String reply) {
                        loadTimeTable(reply);
                    }
                }.send(RoleRequest.url(getContext(), R.string.api_parent_timetable_url, R.string.account_get_parent_time_table)
                        + "?StdDivId=" + child.getStd_div_id() + "&StdDivRollId=" + child.getStd_div_roll_id());
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    private void showLectures() throws Exception {
        // Relies on weekday_name, set in onCreateView before either path calls this method.
        ArrayList<TimeTableData> lectures = new DbHandler(getContext()).getTimeTableOfDay(weekday_name);
        if (lectures.size() > 0) {
            list_rcv.setAdapter(new ParentTimeTableAdapter(getContext(), lectures, weekday_name));
        } else {
            Toast.makeText(getContext(), "No lectures today.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the reply in the same form as MainActivityParent.loadTimeTable.
     */
    private void loadTimeTable(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            DbHandler dbHandler = new DbHandler(getContext());
            // Clears every stored timetable first, so a reload replaces the days and does not add
            // duplicate lectures.
            dbHandler.deleteTimeTables();
            String[] weekdays = getResources().getStringArray(R.array.tab_bar);
            // Stops one short of the array's end, so the last tab_bar name is never read from the
            // reply. With seven names, only indexes 0 to 5 are read.
            for (int j = 0; j < weekdays.length - 1; j++) {
                // A missing day key throws JSONException and shows the connection message. Days
                // already inserted stay in the database.
                JSONArray timetableArr = jsonObject.getJSONArray(weekdays[j]);
                for (int i = 0; i < timetableArr.length(); i++) {
                    JSONObject lectObj = timetableArr.getJSONObject(i);
                    TimeTableData timeTable = new TimeTableData();
                    timeTable.setWeekdayName(weekdays[j]);
                    timeTable.setLecture_no(lectObj.optString("LectureNoId"));
                    timeTable.setTeacherId(lectObj.optString("TeacherId"));
                    // Standard, division and StdDivId are stored blank; the reply is not read for
                    // them.
                    timeTable.setStandardName("");
                    timeTable.setStandardDiv("");
                    timeTable.setSubjectName(lectObj.optString("SubjectName"));
                    timeTable.setStartTime(lectObj.optString("StartTime"));
                    timeTable.setEndTime(lectObj.optString("EndTime"));
                    timeTable.setStdDivId("");
                    timeTable.setSubjectId(lectObj.optString("SubjectId"));
                    // Unlike the optString fields, getBoolean throws when a flag is missing or not
                    // boolean, which aborts the load.
                    timeTable.setHomewrok_present(lectObj.getBoolean("HomeworkFlag"));
                    timeTable.setRemark_present(lectObj.getBoolean("RemarkFlag"));
                    dbHandler.addTimeTable(timeTable);
                }
            }
            // Runs after all inserts so the widget reads the new timetable.
            WidgetManager.updateWidget(getContext().getApplicationContext());
            showLectures();
        } catch (JSONException e) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
