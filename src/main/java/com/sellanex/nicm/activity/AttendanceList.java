/*
 * Shows the lectures a teacher has already recorded for one class subject. onCreate reads the
 * ClassSubjectData passed in the intent, titles the screen with its standard, division and
 * subject, and starts AttendanceListAsync with the subject and standard-division ids. The task
 * fetches a JSON array from the teacher API and passes the body to displayPastAttendanceData,
 * which turns each entry into a PastAttendanceData, shows the count and sets a
 * PastAttendanceAdapter on the RecyclerView.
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
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.PastAttendanceAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.ClassSubjectData;
import com.sellanex.nicm.dlogic.PastAttendanceData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.SchoolHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceList extends Activity {

    /**
     * Public and static, so the value from the latest launch stays reachable from other classes
     * until another launch overwrites it.
     */
    public static ClassSubjectData classSubjectData;
    private TextView backBtn, totalLectures, classSubjectName;
    private Typeface font;
    private RecyclerView recyclerView;
    private ArrayList<PastAttendanceData> pastAttendanceData;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_list);

        font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        backBtn = (TextView) findViewById(R.id.back_btn);
        backBtn.setTypeface(font);

        bundle = getIntent().getExtras();

        // The extra must be present; its value is cast straight to ClassSubjectData.
        classSubjectData = (ClassSubjectData) bundle.get("ClassSubjectData");

        classSubjectName = (TextView) findViewById(R.id.att_class_title);

        classSubjectName.setText(classSubjectData.getStandardName() + " " + classSubjectData.getDivisionName() + " - " + classSubjectData.getSubjectName());

        totalLectures = (TextView) findViewById(R.id.total_lec_tv);
        recyclerView = (RecyclerView) findViewById(R.id.lectures_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Without a network no request is made and the toast shows the message.
        try {
            if (!NetworkDetails.isNetworkAvailable(AttendanceList.this)) {
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            }
            String url = SchoolHelper.teacher_api_path + getResources().getString(R.string.api_attendance_url) + getResources().getString(R.string.attendance_get_past_attendance_url);
            // The two ids go as strings in params[1] and params[2]; the teacher id is added when
            // the query is built.
            new AttendanceListAsync().execute(url, String.valueOf(classSubjectData.getSubjectId()),String.valueOf(classSubjectData.getStandardDivId()));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AttendanceList.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public class AttendanceListAsync extends AsyncTask<String, Void, String> {

        private Dialog dialog = new SchoolStuffDialog(AttendanceList.this);

        @Override
        protected void onPreExecute() {
            this.dialog.show();
            // Dismissing the loading dialog cancels the task, so a dismissed request never reaches
            // displayPastAttendanceData.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AttendanceListAsync.this.cancel(true);
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            StringBuffer data = new StringBuffer("");
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();

                // The teacher id is read from Teacher's static getter at the moment the background
                // work runs.
                params[0] += "?Teacher_RegistrationID=" + Teacher.getTeacher_id() + "&SubjectID=" + params[1]+"&StandardDivId="+params[2];
                request.setURI(new URI(params[0]));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader
                        (new InputStreamReader(response.getEntity().getContent()));
                String line = "";

                while ((line = in.readLine()) != null) {
                    data.append(line);
                }
                System.out.println(data.toString());
                in.close();

            } catch (Exception e) {
                System.out.println(e.getCause());
            } finally {
                // Returning from finally makes any failure yield the text read so far, usually "".
                return data.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissing triggers cancel(true), but the task has already finished, so the result
            // is still displayed.
            dialog.dismiss();
            displayPastAttendanceData(result);
        }
    }

    /**
     * Builds the whole list before touching the views. A parse failure, including the "" returned
     * after a failed request, leaves the count and adapter as they were and shows the no-internet
     * toast.
     */
    private void displayPastAttendanceData(String s) {
        try {
            pastAttendanceData = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PastAttendanceData lecture = new PastAttendanceData();
                // Convert the date part of an ISO timestamp to dd/MM/yyyy
                String[] data = jsonObject.getString("AttendanceDate").split("T")[0].split("-");
                // Example: "YYYY-MM-DDThh:mm:ss" splits into {YYYY, MM, DD} and is written back as
                // DD/MM/YYYY.
                lecture.setAttendanceDate(data[2] + "/" + data[1] + "/" + data[0]);
                // getString throws on a missing key, which abandons the whole list; the keys,
                // including "EndtTimeAMPM", must match the server's spelling exactly.
                lecture.setStartTime(jsonObject.getString("StartTime"));
                lecture.setEndTime(jsonObject.getString("EndTime"));
                lecture.setDisplayStartTime(jsonObject.getString("StartTimeAMPM"));
                lecture.setDisplayEndTime(jsonObject.getString("EndtTimeAMPM"));
                pastAttendanceData.add(lecture);
            }

            // The count shown is the number of entries parsed, so an empty array shows zero and an
            // empty list.
            totalLectures.setText("Total Lectures : " + pastAttendanceData.size());
            recyclerView.setAdapter(new PastAttendanceAdapter(AttendanceList.this, pastAttendanceData));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(AttendanceList.this, getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
