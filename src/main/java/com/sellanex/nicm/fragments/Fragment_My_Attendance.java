/*
 * Shows one child's attendance for a month on a calendar, with the month's present and absent
 * totals and a status line for a tapped day. onCreateView picks the child, sets the month offset
 * to zero and starts a ResponseHandler for the current month; the arrow callbacks move the offset
 * and start another load. Each load fetches JSON on a background thread, and displayData turns it
 * into a fresh StudentAttendanceData, then countAttendance, setAttendance and updateCalendar read
 * that shared object to fill the totals and underline days. onDateSelected reads the same object,
 * so a tapped day shows status only once its month's data has arrived.
 */
package com.sellanex.nicm.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.controls.RobotoCalendarView;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.AttendanceRecord;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.dlogic.StudentAttendanceData;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DateFormat;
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

public class Fragment_My_Attendance extends Fragment implements RobotoCalendarView.RobotoCalendarListener {
    // Order-  View Listing, Variable Declaration, Activity events, Function and Async Task

    //view Listing
    private TextView p_icon;
    private TextView a_icon;
    private TextView h_icon;
    private TextView l_icon;
    private TextView m_present_tv;
    private TextView m_absent_tv;
    private RobotoCalendarView robotoCalendarView;
    private TextView m_halfday_tv;
    private TextView m_late_tv;
    private LinearLayout attendance_status_bg;
    private TextView attendance_status;

    //variable
    private Context context;
    /**
     * Months between today's month and the shown one: 0 is the current month, -1 the month before;
     * every month change rebuilds the calendar from today plus this offset.
     */
    private int currentMonthIndex;
    private Calendar currentCalendar;
    private StudentAttendanceData studentAttendanceData;
    private String std_div_roll_id;
    private String stud_name;
    private String url;
    /**
     * Month number 1 to 12 as text, and the four-digit year of the shown month; ResponseHandler
     * reads both fields to build its query string.
     */
    private String month;
    private int year;
    private int total_month_present;
    private int total_month_absent;
    private int total_month_halfday;
    private int total_month_late;
    String currentmonth;

    public Fragment_My_Attendance() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_my_attendance, container, false);
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());

        try {

            //google analytics
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_student_attendance_calendar));

            context = getContext();
            //find component
            m_present_tv = (TextView) v.findViewById(R.id.m_present_tv);
            m_absent_tv = (TextView) v.findViewById(R.id.m_absent_tv);
            m_halfday_tv = (TextView) v.findViewById(R.id.m_halfday_tv);
            m_late_tv = (TextView) v.findViewById(R.id.m_late_tv);
            attendance_status = (TextView) v.findViewById(R.id.attendance_status);
            attendance_status_bg = (LinearLayout) v.findViewById(R.id.attendance_status_bg);
            attendance_status_bg.setVisibility(View.GONE);

            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
            p_icon = (TextView) v.findViewById(R.id.p_icon);
            a_icon = (TextView) v.findViewById(R.id.a_icon);
            h_icon = (TextView) v.findViewById(R.id.h_icon);
            l_icon = (TextView) v.findViewById(R.id.l_icon);

            p_icon.setTypeface(font);
            a_icon.setTypeface(font);
            l_icon.setTypeface(font);
            h_icon.setTypeface(font);

            std_div_roll_id = ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).getStd_div_roll_id();

            //initialized calendar
            currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(new Date());
            // Date.getMonth counts from 0, so in March it gives 2 and month becomes "3"; getYear
            // counts from 1900, so adding 1900 gives the four-digit year. The index is then reset
            // to 0 because from here on it holds an offset from today, not a month number.
            currentMonthIndex = currentCalendar.getTime().getMonth();
            month = currentMonthIndex + 1 + "";
            year = currentCalendar.getTime().getYear() + 1900;
            currentMonthIndex = 0;

            //get component from layout
            robotoCalendarView = (RobotoCalendarView) v.findViewById(R.id.robotoCalendarPicker);
            robotoCalendarView.setRobotoCalendarListener(this);
            robotoCalendarView.initializeCalendar(currentCalendar);
            robotoCalendarView.markDayAsSelectedDay(new Date());
            robotoCalendarView.markDayAsCurrentDay(new Date());

            //set url, also for the month arrows once the network is back
            url = SchoolHelper.parent_api_path + getResources().getString(R.string.api_attendance_url)
                    + getResources().getString(R.string.attendance_get_student_attendance_monthly);
            // When offline, the thrown exception carries the no-internet text to the catch below,
            // which shows it as a toast, and the view is still returned without data.
            if (NetworkDetails.isNetworkAvailable(context)){
                //data request
                new ResponseHandler().execute(url, std_div_roll_id, month, year + "");

            }else{
                throw new Exception(getContext().getResources().getString(R.string.no_working_internet_msg));
            }
        }
        catch (Exception e){

        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();}
        //end try_catch
        return v;
    }

    /**
     * Shows the tapped day's present and absent counts when a loaded record has the same
     * dd/MM/yyyy text; the match is an exact string comparison, so ADate from the server has to
     * use that pattern with two-digit day and month.
     */
    @Override
    public void onDateSelected(Date date) {
        String temp_date = null;
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String d = formatter.format(date);
        if(studentAttendanceData != null) {
            for (int i = 0; i < studentAttendanceData.getAttendanceRecords().size(); i++) {

                if (d.equals(studentAttendanceData.getAttendanceRecords().get(i).getDate())) {
                    temp_date = studentAttendanceData.getAttendanceRecords().get(i).getDate();
                    attendance_status_bg.setVisibility(View.VISIBLE);
                    attendance_status.setText(temp_date + " - " +
                            "Present : " + studentAttendanceData.getAttendanceRecords().get(i).getPresent() +
                            " Absent : " + studentAttendanceData.getAttendanceRecords().get(i).getAbsent());

                }
            }
        }
        // temp_date stays null when no record matched, and d.equals(null) is false, so the status
        // bar hides; it also hides before any data has arrived.
        if(!d.equals(temp_date)){attendance_status_bg.setVisibility(View.GONE);}
        robotoCalendarView.markDayAsSelectedDay(date);

    }

    /**
     * Moves one month forward: the offset grows by one, and the calendar, month and year are
     * recomputed from today before the new month is requested.
     */
    @Override
    public void onRightButtonClick() {
        // Hidden because the selected day belongs to the month being left; so do its totals, which
        // the new month's load sets again.
        attendance_status_bg.setVisibility(View.GONE);
        m_present_tv.setText("");
        m_absent_tv.setText("");
        try {
            currentMonthIndex++;
            // Starting again from today keeps the shown month tied to the offset alone, e.g.
            // offset 2 taken in November lands in January, and Calendar carries the year forward.
            currentCalendar = Calendar.getInstance(Locale.getDefault());
            currentCalendar.add(Calendar.MONTH, currentMonthIndex);

            robotoCalendarView.initializeCalendar(currentCalendar);
            month = currentCalendar.getTime().getMonth() + 1 + "";
            year = currentCalendar.getTime().getYear() + 1900;

            // When offline, the offset and calendar have already moved; only the request is
            // skipped and the toast is shown.
            if (NetworkDetails.isNetworkAvailable(context)){
                //data request
                new ResponseHandler().execute(url, std_div_roll_id, month, year + "");
            }else{
                throw new Exception(getContext().getResources().getString(R.string.no_working_internet_msg));
            }

        }catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }



    @Override
    public void onLeftButtonClick() {
        attendance_status_bg.setVisibility(View.GONE);
        m_present_tv.setText("");
        m_absent_tv.setText("");
        try {
            currentMonthIndex--;
            currentCalendar = Calendar.getInstance(Locale.getDefault());
            currentCalendar.add(Calendar.MONTH, currentMonthIndex);
            robotoCalendarView.initializeCalendar(currentCalendar);
            month = currentCalendar.getTime().getMonth() + 1 + "";
            year = currentCalendar.getTime().getYear() + 1900;

            if (NetworkDetails.isNetworkAvailable(context)){

                //data request
                new ResponseHandler().execute(url, std_div_roll_id, month, year + "");

            }else{
                throw new Exception(getContext().getResources().getString(R.string.no_working_internet_msg));}

        }catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Redraws the shown month and underlines each loaded day, in the present colour when Present
     * is above 0 and in the absent colour when Absent is above 0, so a day with both gets both
     * lines. Only records whose month and year equal the shown month are marked.
     */
    private void updateCalendar(){
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);
        month = currentCalendar.getTime().getMonth() + 1 + "";
        robotoCalendarView.initializeCalendar(currentCalendar);
        int month_index = currentCalendar.getTime().getMonth();
        // This local year counts from 1900 and hides the field, hence the +1900 in the test below;
        // the year field keeps the value the arrow handler set.
        int year = currentCalendar.getTime().getYear();

        if(studentAttendanceData != null) {
            for (int i = 0; i < studentAttendanceData.getAttendanceRecords().size(); i++) {

                String d = studentAttendanceData.getAttendanceRecords().get(i).getDate();
                int present = studentAttendanceData.getAttendanceRecords().get(i).getPresent();
                int absent = studentAttendanceData.getAttendanceRecords().get(i).getAbsent();
                // Dates are read as dd/MM/yyyy, giving day, month and year parts; a month part
                // "03" parses to 3 and matches month_index 2.
                String date_part[] = d.split("/");

                if (month_index == (Integer.parseInt(date_part[1]) - 1)
                        & (year + 1900) == Integer.parseInt(date_part[2])) {

                    // The Date constructor takes years since 1900 and a 0-based month, so the
                    // parts are shifted back the same way getYear and getMonth shift them.
                    Date date = new Date(Integer.parseInt(date_part[2]) - 1900, Integer.parseInt(date_part[1]) - 1, Integer.parseInt(date_part[0]));

                    if (present > 0) robotoCalendarView.markSecondUnderlineWithStyle(R.color.color_atten_present, date);
                    if (absent > 0) robotoCalendarView.markThirdUnderlineWithStyle(R.color.color_atten_absent, date);
                }
            }
        }
    }

    /**
     * Turns the reply into a new StudentAttendanceData, then refreshes the totals and the
     * calendar; an empty array still runs the same three steps, so the totals drop to 0 and no new
     * day is underlined.
     */
    private void displayData(String data){
        try {
            JSONArray jsonArray = new JSONArray(data);

            studentAttendanceData = new StudentAttendanceData();

            if (jsonArray.length() > 0) {
                studentAttendanceData.setStd_div_roll_id(std_div_roll_id);
                studentAttendanceData.setStud_name(stud_name);

                ArrayList<AttendanceRecord> attendanceRecords = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    AttendanceRecord attendanceRecord = new AttendanceRecord();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    attendanceRecords.add(attendanceRecord);
                    // optString and optInt give "" and 0 for missing keys instead of throwing, so
                    // a record without Present or Absent adds 0 to the totals.
                    String date = jsonObject.optString("ADate").toString();
                    attendanceRecord.setDate(date);
                    attendanceRecord.setTotal(jsonObject.optInt("Total"));
                    attendanceRecord.setPresent(jsonObject.optInt("Present"));
                    attendanceRecord.setAbsent(jsonObject.optInt("Absent"));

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
        }catch(JSONException e){
            Toast.makeText(context, getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    //end try_catch
    }

    //show monthly attendance totals
    public void setAttendance(){
        m_present_tv.setText(total_month_present+"");
        m_absent_tv.setText(total_month_absent+"");
    }

    //monthly attendance totals
    private void countAttendance(){
        total_month_present = 0;
        total_month_absent = 0;
        total_month_halfday = 0;
        total_month_late = 0;
        for (int i = 0; i < studentAttendanceData.getAttendanceRecords().size(); i++) {

            total_month_present = total_month_present + studentAttendanceData.getAttendanceRecords().get(i).getPresent();
            total_month_absent = total_month_absent + studentAttendanceData.getAttendanceRecords().get(i).getAbsent();


        }
        setAttendance();
    }

    //Async task to load data from server
    private class ResponseHandler extends AsyncTask<String, Void, String>{
        private Dialog dialog;
        public ResponseHandler(){
            this.dialog = new SchoolStuffDialog(context);
        }
        @Override
        protected void onPreExecute() {
            this.dialog.show();
            // Closing the progress dialog cancels the task with interruption, and a cancelled
            // AsyncTask skips onPostExecute, so that month's data is not displayed.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    ResponseHandler.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuffer str = new StringBuffer("");
            try{
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();


                // The query uses the fragment's id, month and year fields as they are when this
                // runs, not params[1] to params[3]; reassigning params[0] changes only the task's
                // argument array, so the url field keeps no query and serves the next load.
                params[0] = params[0] + "?StdDivRollId=" + std_div_roll_id + "&month=" + month + "&year=" + year;
                request.setURI(new URI(params[0]));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String l_response = "";
                while ((l_response = in.readLine()) != null){
                    str.append(l_response);

                }
                System.out.println(str.toString());
                in.close();
            }catch(Exception e){
                System.out.println(e.getCause());
            }finally{
                return str.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An activity left before the reply came has taken the fragment's context with it.
            if (!isAdded()) return;
            // Dismissing here also fires the dismiss listener's cancel call, but the reply is
            // already in s and displayData runs regardless.
            this.dialog.dismiss();
            displayData(s);
        }
    }
}
