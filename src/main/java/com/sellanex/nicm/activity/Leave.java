/*
 * Shows a month calendar of student leave applications for one standard/division and lists the
 * leaves of a tapped day. onCreate and each month button start a ResponseHandler that fetches that
 * month's leaves for the teacher and division. Its text goes to displayData, which rebuilds
 * calendarLeaveDatas, underlines days that have leaves through updateCalendar, then selects today
 * through onDateSelected. The month state is shared: currentMonthIndex is an offset in months from
 * today, and month/year are the 1-based month and four-digit year sent to the server.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.DayLeaveAdapter;
import com.sellanex.nicm.controls.RobotoCalendarView;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.CalendarLeaveData;
import com.sellanex.nicm.dlogic.DayLeaveData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Leave extends Activity implements RobotoCalendarView.RobotoCalendarListener {
    /**
     * url is only the base endpoint; doInBackground appends the teacher, division, month and year
     * query for each request.
     */
    private String std_div_id, url, teacher_id;
    private TextView std_div_class;
    private Button back_btn;
    private Calendar currentCalendar;
    /**
     * currentMonthIndex starts at 0, meaning the current month; month holds 1 to 12 and year a
     * full year such as 2024.
     */
    private int currentMonthIndex, month, year;
    private RobotoCalendarView robotoCalendarView;

    public RecyclerView leave_rcv;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Stays null until the first response is parsed, which is why getDateIndex checks for null.
     */
    private ArrayList<CalendarLeaveData> calendarLeaveDatas;
    /**
     * Leaves of the currently selected day, handed to DayLeaveAdapter together with the whole
     * month list.
     */
    public ArrayList<DayLeaveData> dayLeaveDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_leave);
            GoogleAnalytics.sendScreenView(
                    getResources().getString(R.string.sc_student_leaves_month));
            // A missing extras bundle throws here and lands in the catch below, skipping the rest
            // of the setup.
            std_div_id = getIntent().getExtras().getString("std_div_id");

            //TEXT ON APPBAR
            ((TextView)findViewById(R.id.toolbar_title)).setText("Student Leaves");

            std_div_class = (TextView) findViewById(R.id.std_div_class);
            std_div_class.setText(Helper.getMy_Class());

            //BACK BUTTON
            back_btn = (Button) findViewById(R.id.back_btn);
            Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
            back_btn.setTypeface(font);
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            robotoCalendarView = (RobotoCalendarView) findViewById(R.id.robotoCalendarPicker);
            robotoCalendarView.setRobotoCalendarListener(this);
            robotoCalendarView.markDayAsCurrentDay(new Date());
            // Date.getMonth is 0-based, so March gives 2 and month becomes 3, the form the server
            // query uses.
            month = (new Date()).getMonth()+1;
            currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(new Date());
            // Date.getYear counts from 1900, so 124 + 1900 = 2024.
            year = currentCalendar.getTime().getYear()+1900;

            leave_rcv = (RecyclerView) findViewById(R.id.leave_rcv);
            leave_rcv.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            leave_rcv.setLayoutManager(layoutManager);

            url = SchoolHelper.teacher_api_path +
                    getResources().getString(R.string.api_leave_url) +
                    getResources().getString(R.string.leave_get_month_wise_leave_newurl);

            teacher_id = Teacher.getTeacher_id();

            // Throwing here skips the fetch. url and teacher_id are already set, so the month
            // buttons fetch once the network is back.
            if(!NetworkDetails.isNetworkAvailable(getApplicationContext()))
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            // The argument order must match data[0] to data[4] in doInBackground: base url,
            // teacher, division, month, year.
            new ResponseHandler().execute(url, teacher_id, std_div_id, month+"", year+"");
        } catch (Exception e){
            // Any setup failure, including no network, ends as a short toast while the activity
            // stays open.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDateSelected(Date date) {
        try {
            String month, d;
            // Builds "dd/MM/yyyy" with zero padding; getMonth is 0-based, so values up to 8
            // (January to September) get a leading zero. For 5 March 2024 the key is "05/03/2024",
            // the same day/month/year layout that updateCalendar splits.
            if (date.getMonth() < 9)
                month = "0" + (date.getMonth() + 1);
            else
                month = "" + (date.getMonth() + 1);

            if (date.getDate() < 10)
                d = "0" + date.getDate();
            else
                d = "" + date.getDate();

            d = d + "/" + month + "/" + (date.getYear() + 1900);

            int index = getDateIndex(d);
            // A day with no entry clears the list instead of leaving the previous day's leaves on
            // screen.
            if (index == -1) {
                leave_rcv.setAdapter(null);
            } else {
                dayLeaveDatas = calendarLeaveDatas.get(index).getDayLeaveDatas();
                adapter = new DayLeaveAdapter(Leave.this, dayLeaveDatas, calendarLeaveDatas);
                leave_rcv.setAdapter(adapter);
            }
            robotoCalendarView.markDayAsSelectedDay(date);
        } catch (Exception e){
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRightButtonClick() {
        try {
            // The offset is always applied to a fresh Calendar for today, not to the shown month:
            // with index 2 in November the calendar shows January, so month is 1 and year is one
            // higher.
            currentMonthIndex++;
            currentCalendar = Calendar.getInstance(Locale.getDefault());
            currentCalendar.add(Calendar.MONTH, currentMonthIndex);
            robotoCalendarView.initializeCalendar(currentCalendar);
            // Clears the old month's list before the new fetch so stale rows are not shown.
            leave_rcv.setAdapter(null);

            month = currentCalendar.getTime().getMonth()+1;
            year = currentCalendar.getTime().getYear()+1900;

            // The calendar has already moved, so when offline the new month is shown with no data
            // and no underlines.
            if(!NetworkDetails.isNetworkAvailable(this))
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));

            new ResponseHandler().execute(url, teacher_id, std_div_id, month + "", year+"");
        } catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLeftButtonClick() {
        try {
            // Mirrors onRightButtonClick with the offset going one month back.
            currentMonthIndex--;
            currentCalendar = Calendar.getInstance(Locale.getDefault());
            currentCalendar.add(Calendar.MONTH, currentMonthIndex);
            robotoCalendarView.initializeCalendar(currentCalendar);
            leave_rcv.setAdapter(null);

            month = currentCalendar.getTime().getMonth()+1;
            year = currentCalendar.getTime().getYear()+1900;

            if(!NetworkDetails.isNetworkAvailable(this))
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));

            new ResponseHandler().execute(url, teacher_id, std_div_id, month+"", year+"");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws the shown month and underlines every day of that month that has at least one leave
     * in calendarLeaveDatas.
     */
    private void updateCalendar() {
        try {
            currentCalendar = Calendar.getInstance(Locale.getDefault());
            currentCalendar.add(Calendar.MONTH, currentMonthIndex);
            robotoCalendarView.initializeCalendar(currentCalendar);

            // Both values stay in Date's raw form (0-based month, years since 1900), so the
            // comparisons below subtract 1 from the month part and add 1900 to the year:
            // "05/03/2024" gives 3 - 1 = 2 and 124 + 1900 = 2024.
            int month_index = currentCalendar.getTime().getMonth();
            int year = currentCalendar.getTime().getYear();

            for(int i = 0; i < calendarLeaveDatas.size(); i++) {
                String[] date_part = calendarLeaveDatas.get(i).getDate().split("/");
                boolean in_shown_month = month_index == Integer.parseInt(date_part[1])-1;
                in_shown_month = in_shown_month & year+1900 == Integer.parseInt(date_part[2]);

                if(in_shown_month) {
                    // The deprecated Date constructor takes years since 1900 and a 0-based month,
                    // hence the two adjustments.
                    Date date = new Date(Integer.parseInt(date_part[2])-1900, Integer.parseInt(date_part[1])-1, Integer.parseInt(date_part[0]));
                    int count = calendarLeaveDatas.get(i).getDayLeaveDatas().size();
                    // Entries whose list is empty are not marked.
                    if(count > 0)
                        robotoCalendarView.markSecondUnderlineWithStyle(R.color.pi_events, date);
                }
            }
        } catch (Exception e){
            // A date string that does not split into three numbers stops the loop, so later days
            // stay unmarked.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void displayData(String response) {
        try {
            // Replaced on every response so entries from a previously shown month do not linger.
            calendarLeaveDatas = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CalendarLeaveData calendarLeaveData = new CalendarLeaveData();
                    calendarLeaveData.setDate(jsonObject.optString("Date").toString());

                    JSONArray day_leave_data = jsonObject.getJSONArray("list");
                    ArrayList<DayLeaveData> dayLeaveDatas = new ArrayList<DayLeaveData>();
                    for (int j = 0; j < day_leave_data.length(); j++) {
                        DayLeaveData leaveData = new DayLeaveData();
                        JSONObject day_leave_object = day_leave_data.getJSONObject(j);

                        leaveData.setLeave_app_id(day_leave_object.optString("LeaveApplicationId").toString());
                        leaveData.setRoll_no(day_leave_object.optString("RollNo").toString());
                        leaveData.setFirst_name(day_leave_object.optString("FirstName").toString());
                        leaveData.setFathers_name(day_leave_object.optString("FatherName").toString());
                        leaveData.setLast_name(day_leave_object.optString("LastName").toString());
                        leaveData.setLeave_reason(day_leave_object.optString("LeaveReason").toString());

                        String from_date, to_date;
                        from_date = day_leave_object.optString("FromDate").toString();
                        to_date = day_leave_object.optString("ToDate").toString();
                        leaveData.setFrom_date(from_date);
                        leaveData.setTo_date(to_date);

                        leaveData.setStd_name(day_leave_object.optString("StandardName").toString());
                        leaveData.setDiv_name(day_leave_object.optString("DivisionName").toString());

                        // Only "1", in any case, counts as acknowledged; any other value,
                        // including a missing key that optString turns into "", gives false.
                        boolean flag = day_leave_object.optString("Acknowledge").toString().equalsIgnoreCase("1") ? true : false;
                        leaveData.setAcknowledged(flag);
                        dayLeaveDatas.add(leaveData);
                    }
                    calendarLeaveData.setDayLeaveDatas(dayLeaveDatas);
                    calendarLeaveDatas.add(calendarLeaveData);
                }
            } else {
                // An empty array still falls through to redraw the calendar and select today
                // below.
                Toast.makeText(this, "No leaves in this month.", Toast.LENGTH_SHORT).show();
            }
            updateCalendar();
            // Always selects today, whatever month is shown; when another month is shown, today
            // usually has no entry and the list ends up empty.
            onDateSelected(new Date());
        } catch (JSONException e) {
            // An empty or cut-off body from a failed request fails parsing here and is reported
            // with the no-internet message.
            Toast.makeText(this, getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        } catch (Exception e){
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan for the entry whose date string equals the given "dd/MM/yyyy" key; with
     * duplicate dates the last match wins, and -1 means no data or no match.
     */
    public int getDateIndex(String date) {
        int date_index = -1;
        if(calendarLeaveDatas != null) {
            for (int i = 0; i < calendarLeaveDatas.size(); i++) {
                if (calendarLeaveDatas.get(i).getDate().equals(date)) {
                    date_index = i;
                }
            }
        }
        return date_index;
    }

    /**
     * Runs one GET per month change: shows the progress dialog, reads the body off the main
     * thread, then passes it to displayData.
     */
    private class ResponseHandler extends AsyncTask<String, Void, String> {
        private Dialog dialog = new SchoolStuffDialog(Leave.this);
        @Override
        protected void onPreExecute() {
            dialog.show();
            // Dismissing the dialog, for example with back, cancels the task; AsyncTask then calls
            // onCancelled instead of onPostExecute, so displayData does not run for that request.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... data) {
            StringBuffer sb = new StringBuffer("");

            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                // Turns the base url into, for example, base +
                // "?tchrId=12&stanDivId=7&month=3&year=2024".
                data[0] = data[0] + "?tchrId=" + data[1] + "&stanDivId=" + data[2] + "&month=" + data[3] + "&year=" + data[4];
                request.setURI(new URI(data[0]));
                Log.e("Leave", "" + data[0]);
                HttpResponse response = client.execute(request);

                // Lines are joined without separators, which JSON parsing does not need.
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while ((line = in.readLine()) != null)
                    sb.append(line);

                System.out.println(sb.toString());
                in.close();
            } catch (Exception e) {
                System.out.println(e.getCause());
            } finally {
                // whatever was read so far is returned, even after a failure
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing so it is gone even if displayData only shows
            // a toast.
            dialog.dismiss();
            displayData(s);
        }
    }
}
