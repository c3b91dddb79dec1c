/*
 * Shows one student's attendance for a single month on a calendar and keeps four per-status totals
 * beside it. onCreate first shows totals passed in the launching intent, positions the calendar on
 * the chosen month, then starts a ResponseHandler fetch; the arrow callbacks shift the month and
 * fetch again. Each response goes through displayData, which replaces studentAttendanceData,
 * recounts the totals and redraws the calendar with a coloured underline per record in the shown
 * month. The fields currentMonthIndex, yearchange and month are shared by every step: the first
 * two fix the shown month relative to today, and month is the number sent to the server.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;
import com.sellanex.nicm.controls.RobotoCalendarView;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.AttendanceRecord;
import com.sellanex.nicm.dlogic.StudentAttendanceData;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.SchoolHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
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

public class AttendanceCalendar extends Activity implements RobotoCalendarView.RobotoCalendarListener {
    RobotoCalendarView robotoCalendarView;
    TextView back_btn,toolbar_title;
    Calendar currentCalendar;
    /**
     * Offset in months from today's month; it is applied together with yearchange each time the
     * calendar is rebuilt.
     */
    int currentMonthIndex;
    String url;
    TextView att_class_title;
    private TextView m_present_tv, m_absent_tv, m_halfday_tv, m_late_tv;
    int total_month_present, total_month_absent, total_month_halfday, total_month_late;
    private TextView l_icon, h_icon, a_icon, p_icon;
    StudentAttendanceData studentAttendanceData;
    /**
     * month holds the shown month as a 1-based number in string form; it is sent in each request
     * and printed in the date toasts.
     */
    String std_div_roll_id, stud_name,month;
    /**
     * Set to 0 or -1 only in onCreate, so stepping across a year boundary with the arrows is left
     * to Calendar.add on the month offset.
     */
    int yearchange=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_attendance_calendar);
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_student_attendance_calendar));
            m_present_tv = (TextView) findViewById(R.id.m_present_tv);
            m_absent_tv = (TextView) findViewById(R.id.m_absent_tv);
            m_halfday_tv = (TextView) findViewById(R.id.m_halfday_tv);
            m_late_tv = (TextView) findViewById(R.id.m_late_tv);
            url = SchoolHelper.parent_api_path + getResources().getString(R.string.api_attendance_url) + getResources().getString(R.string.get_student_attendance_monthly);
            Bundle b = getIntent().getExtras();
            std_div_roll_id = b.getString("std_div_roll_id");
            stud_name = b.getString("stud_name");

            Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
            p_icon = (TextView) findViewById(R.id.p_icon);
            a_icon = (TextView) findViewById(R.id.a_icon);
            h_icon = (TextView) findViewById(R.id.h_icon);
            l_icon = (TextView) findViewById(R.id.l_icon);
            p_icon.setTypeface(font);
            a_icon.setTypeface(font);
            l_icon.setTypeface(font);
            h_icon.setTypeface(font);

            // These totals stay on screen until the first response replaces them; a missing or
            // non-numeric extra makes parseInt throw, and the catch below shows its message and
            // skips the rest of setup.
            total_month_present = Integer.parseInt(b.getString("p"));
            total_month_absent = Integer.parseInt(b.getString("a"));
            total_month_late = Integer.parseInt(b.getString("l"));
            total_month_halfday = Integer.parseInt(b.getString("h"));
            setAttendance();

            att_class_title = (TextView) findViewById(R.id.att_class_title);
            att_class_title.setText(stud_name);

            toolbar_title=(TextView)findViewById(R.id.toolbar_title);
            toolbar_title.setText("Attendance Record");
            // A selected month later than the current one belongs to the previous year
            if (AttendanceMonth.month - 1 > new Date().getMonth()) {
                yearchange = -1;
            }

            // Example: today in March (getMonth() is 2) with month 5 chosen gives 4 > 2, so
            // yearchange is -1 and the index is 5 - 2 - 1 = 2, showing May of the previous year;
            // month 1 chosen gives index -2 and January of this year.
            currentMonthIndex = (AttendanceMonth.month - new Date().getMonth()) - 1;
            month = "" + AttendanceMonth.month;
            robotoCalendarView = (RobotoCalendarView) findViewById(R.id.robotoCalendarPicker);
            robotoCalendarView.setRobotoCalendarListener(this);
            currentCalendar = Calendar.getInstance(Locale.getDefault());


            // Both offsets are added to a fresh calendar for today, which with the values above
            // lands on the chosen month.
            currentCalendar.add(Calendar.MONTH, currentMonthIndex);
            currentCalendar.add(Calendar.YEAR, yearchange);

            robotoCalendarView.initializeCalendar(currentCalendar);
            back_btn = (Button) findViewById(R.id.back_btn);
            back_btn.setTypeface(font);

            back_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The network check comes after the calendar is set up, so without a connection the
            // calendar is still shown, no request is made and the toast shows the message.
            if (!NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            }
            url = SchoolHelper.parent_api_path + getResources().getString(R.string.api_attendance_url) + getResources().getString(R.string.get_student_attendance_monthly);
            // doInBackground builds its query from the std_div_roll_id and month fields, not from
            // the second and third arguments.
            new ResponseHandler().execute(url, std_div_roll_id, month);
        } catch (Exception e) {

            Toast.makeText(AttendanceCalendar.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDateSelected(Date date) {
        // Records are matched by exact string equality, so their ADate values must use this same
        // dd/MM/yyyy form with leading zeros.
        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy");
        String d = sdfOutput.format(date);

        // Before the first response studentAttendanceData is null and only the selection is drawn;
        // every record is checked, so two records for the same day raise two toasts.
        if (studentAttendanceData != null) {
            for (int i = 0; i < studentAttendanceData.getAttendanceRecords().size(); i++) {

                if (d.equals(studentAttendanceData.getAttendanceRecords().get(i).getDate())) {
                    if (studentAttendanceData.getAttendanceRecords().get(i).getStatus_id().equalsIgnoreCase("Present")) {
                        // The month in the toast comes from the month field, not from the tapped
                        // date; getYear() counts from 1900, hence the added 1900.
                        Toast.makeText(AttendanceCalendar.this, " Present on " + date.getDate() + "-" + month + "-" + (date.getYear() + 1900), Toast.LENGTH_SHORT).show();
                    } else if (studentAttendanceData.getAttendanceRecords().get(i).getStatus_id().equalsIgnoreCase("Absent")) {
                        Toast.makeText(AttendanceCalendar.this, " Absent on " + date.getDate() + "-" + month + "-" + (date.getYear() + 1900), Toast.LENGTH_SHORT).show();
                    } else if (studentAttendanceData.getAttendanceRecords().get(i).getStatus_id()
                            .equalsIgnoreCase("Late")) {
                        Toast.makeText(AttendanceCalendar.this, " Late on " + date.getDate() + "-" + month + "-" + (date.getYear() + 1900), Toast.LENGTH_SHORT).show();
                    } else if (studentAttendanceData.getAttendanceRecords().get(i).getStatus_id()
                            .equalsIgnoreCase("HD")) {
                        Toast.makeText(AttendanceCalendar.this, " Half day on " + date.getDate() + "-" + month + "-" + (date.getYear() + 1900), Toast.LENGTH_SHORT).show();
                    }
                }


            }

        }

        // The day is marked as selected whether or not a record matched it.
        robotoCalendarView.markDayAsSelectedDay(date);
    }

    /**
     * The calendar is rebuilt from today plus currentMonthIndex and yearchange rather than stepped
     * from the previous calendar, so these alone decide which month is shown.
     */
    @Override
    public void onRightButtonClick() {

        try {
            currentMonthIndex++;
            currentCalendar = Calendar.getInstance(Locale.getDefault());
            currentCalendar.add(Calendar.MONTH, currentMonthIndex);
            currentCalendar.add(Calendar.YEAR, yearchange);
            robotoCalendarView.initializeCalendar(currentCalendar);

            month = "" + (currentCalendar.getTime().getMonth() + 1);

            if (!NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            }
            new ResponseHandler().execute(url, std_div_roll_id, month);
        } catch (Exception e) {
            Toast.makeText(AttendanceCalendar.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLeftButtonClick() {

        try {
            // Stepping left from index 0 gives -1, the previous month; month is then read back
            // from the rebuilt calendar, so a step from January to December yields "12".
            currentMonthIndex--;
            currentCalendar = Calendar.getInstance(Locale.getDefault());
            currentCalendar.add(Calendar.MONTH, currentMonthIndex);
            currentCalendar.add(Calendar.YEAR, yearchange);
            robotoCalendarView.initializeCalendar(currentCalendar);

            // getMonth() is 0-based, so 1 is added to match the number sent to the server.
            month = "" + (currentCalendar.getTime().getMonth() + 1);

            if (!NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            }
            new ResponseHandler().execute(url, std_div_roll_id, month);
        } catch (Exception e) {
            Toast.makeText(AttendanceCalendar.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the calendar from the shared offsets and underlines each record that falls in the
     * shown month with its status colour. It also resets the month field from the rebuilt
     * calendar.
     */
    private void updateCalendar() {

        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);
        currentCalendar.add(Calendar.YEAR, yearchange);

        month = "" + (currentCalendar.getTime().getMonth() + 1);
        robotoCalendarView.initializeCalendar(currentCalendar);
        // This local month shadows the field and is 0-based, and year counts from 1900, so the
        // test below adjusts the record's values to match.
        int month = currentCalendar.getTime().getMonth();
        int year = currentCalendar.getTime().getYear();

        if (studentAttendanceData != null) {
            for (int i = 0; i < studentAttendanceData.getAttendanceRecords().size(); i++) {
                String d = studentAttendanceData.getAttendanceRecords().get(i).getDate();
                String status_id = studentAttendanceData.getAttendanceRecords().get(i).getStatus_id();
                // A dd/MM/yyyy date splits into {dd, MM, yyyy}; a record whose MM is 03 matches
                // when the local month is 2.
                String[] d_p = d.split("/");

                // Only mark records that fall in the displayed month and year
                if (month == (Integer.parseInt(d_p[1]) - 1) & year + 1900 == Integer.parseInt(d_p[2])) {
                    // Date takes the year minus 1900 and a 0-based month, the same offsets used in
                    // the test above.
                    Date date = new Date(Integer.parseInt(d_p[2]) - 1900, Integer.parseInt(d_p[1]) - 1, Integer.parseInt(d_p[0]));
                    // The switch compares the status exactly, so unlike countAttendance and
                    // onDateSelected a status in different letter case, or any other status, gets
                    // no underline.
                    switch (status_id) {
                        case "Late":
                            robotoCalendarView.markSecondUnderlineWithStyle(R.color.color_atten_late, date);
                            break;
                        case "Absent":
                            robotoCalendarView.markSecondUnderlineWithStyle(R.color.color_atten_absent, date);
                            break;
                        case "HD":
                            robotoCalendarView.markSecondUnderlineWithStyle(R.color.color_atten_halfday, date);
                            break;
                        case "Present":
                            robotoCalendarView.markSecondUnderlineWithStyle(R.color.color_atten_present, date);
                            break;

                    }
                }
            }
        }

    }

    /**
     * Parses the response as a JSON array of objects with ADate and Status. A new
     * StudentAttendanceData is created only after parsing succeeds, so on a JSONException,
     * including the "" returned after a failed request, the earlier records and totals stay and
     * the no-internet toast is shown.
     */
    private void displayData(String d) {
        try {


            JSONArray jsonArray = new JSONArray(d);

            studentAttendanceData = new StudentAttendanceData();
            // Both branches store a list, recount, show the totals and redraw; an empty array sets
            // every total to zero.
            if (jsonArray.length() > 0) {
                studentAttendanceData.setStd_div_roll_id(std_div_roll_id);
                studentAttendanceData.setStud_name(stud_name);
                ArrayList<AttendanceRecord> attendanceRecords = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {


                    AttendanceRecord attendanceRecord = new AttendanceRecord();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    attendanceRecords.add(attendanceRecord);

                    // optString returns "" for a missing key, so such a record is kept but matches
                    // no tapped date and no status.
                    String date = jsonObject.optString("ADate").toString();
                    attendanceRecord.setDate(date);

                    attendanceRecord.setStatus_id(jsonObject.optString("Status").toString());

                }
                studentAttendanceData.setAttendanceRecords(attendanceRecords);
                countAttendance();
                setAttendance();
                updateCalendar();
            } else {

                ArrayList<AttendanceRecord> attendanceRecords = new ArrayList<>();
                studentAttendanceData.setAttendanceRecords(attendanceRecords);
                countAttendance();
                setAttendance();
                updateCalendar();

            }


        } catch (JSONException e) {
            Toast.makeText(AttendanceCalendar.this, AttendanceCalendar.this.getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public void setAttendance() {
        m_present_tv.setText("" + total_month_present);
        m_absent_tv.setText("" + total_month_absent);
        m_halfday_tv.setText("" + total_month_halfday);
        m_late_tv.setText("" + total_month_late);
    }

    /**
     * Resets the four totals and adds each record to at most one of them by case-insensitive
     * status; statuses other than the four are counted nowhere. It refreshes the labels itself at
     * the end.
     */
    private void countAttendance() {
        total_month_present = 0;
        total_month_absent = 0;
        total_month_halfday = 0;
        total_month_late = 0;
        for (int i = 0; i < studentAttendanceData.getAttendanceRecords().size(); i++) {
            if (studentAttendanceData.getAttendanceRecords().get(i).getStatus_id().equalsIgnoreCase("Present")) {
                total_month_present = total_month_present + 1;
            } else if (studentAttendanceData.getAttendanceRecords().get(i).getStatus_id().equalsIgnoreCase("Absent")) {
                total_month_absent = total_month_absent + 1;
            } else if (studentAttendanceData.getAttendanceRecords().get(i).getStatus_id()
                    .equalsIgnoreCase("Late")) {
                total_month_late = total_month_late + 1;
            } else if (studentAttendanceData.getAttendanceRecords().get(i).getStatus_id()
                    .equalsIgnoreCase("HD")) {
                total_month_halfday = total_month_halfday + 1;
            }
        }

        setAttendance();
    }


    /**
     * Runs one GET for the current student and month off the main thread and hands the body to
     * displayData on the main thread.
     */
    private class ResponseHandler extends AsyncTask<String, Void, String> {
        private Dialog dialog = new SchoolStuffDialog(AttendanceCalendar.this);

        @Override
        protected void onPreExecute() {
            this.dialog.show();
            // Dismissing the loading dialog cancels the task; AsyncTask then skips onPostExecute
            // if it has not yet run.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ResponseHandler.this.cancel(true);
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            StringBuffer data=new StringBuffer("");
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                // The query takes std_div_roll_id and month from the activity fields at the moment
                // the background work runs.
                params[0]+="?StdDivRollId="+std_div_roll_id+ "&month="+month;
                SchoolStuff.log("monthstu", "" + params[0]);
                request.setURI(new URI(params[0]));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader
                        (new InputStreamReader(response.getEntity().getContent()));
                String line ="";

                // readLine drops line breaks, so the body is joined into one string.
                while ((line = in.readLine()) != null) {
                    data.append(line);
                }
                System.out.println(data.toString());
                in.close();

            } catch(Exception e) {
                System.out.println(e.getCause());
            }finally{
                // Returning from finally makes any failure yield the text read so far, usually "",
                // which displayData then fails to parse.
                return data.toString();
            }
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Dismissing here also triggers cancel(true), but the task has already finished, so
            // displayData still runs.
            this.dialog.dismiss();
            displayData(result);
        }
    }
}
