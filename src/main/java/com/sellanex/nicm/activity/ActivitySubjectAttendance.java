/*
 * Shows the subjects the logged-in teacher takes in one class. onCreate reads the class id from
 * the intent, wires the back button and titles, then requests every class-subject pairing for the
 * teacher. The reply arrives in the RoleRequest subclass's onReply and goes to showSubjects.
 * showSubjects parses it as a JSON array, keeps only the rows whose StadDivId matches std_div_id,
 * and hands them to ClassSubjectAdapter. std_div_id is read before the request is sent, so it is
 * set when the reply is parsed.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.ClassSubjectAdapter;
import com.sellanex.nicm.dlogic.ClassSubjectData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.fragments.RoleRequest;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subjects the teacher takes in the class of extra "std_div_id" (the teacher's class-subject
 * list, filtered); a subject opens its past attendance.
 */
public class ActivitySubjectAttendance extends Activity {
    private String std_div_id;
    private RecyclerView class_subject_rcv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_attendance);
        // Kept as a string and compared with each row's numeric StadDivId turned into text. If the
        // extra is missing (null), no row matches and the empty-list toast appears.
        std_div_id = getIntent().getStringExtra("std_div_id");
        Button back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText("Attendance");
        ((TextView) findViewById(R.id.att_class_title)).setText(Helper.getMy_Class());
        class_subject_rcv = (RecyclerView) findViewById(R.id.class_subject_rcv);
        class_subject_rcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The request fetches the teacher's full list. Filtering by class happens on the device in
        // showSubjects, not on the server.
        new RoleRequest(this) {
            @Override
            protected void onReply(String reply) {
                showSubjects(reply);
            }
        }.send(SchoolHelper.teacher_api_path + getString(R.string.api_class_subject_url)
                + getString(R.string.attendance_get_class_subject_attendance_url) + "?teacherId=" + Teacher.getTeacher_id());
    }

    private void showSubjects(String reply) {
        try {
            JSONArray jsonArray = new JSONArray(reply);
            ArrayList<ClassSubjectData> subjects = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Example: with std_div_id "12", a row with StadDivId 12 gives "12" and is kept,
                // while StadDivId 7 is skipped. An extra written as "012" would never match,
                // because 12 converts to "12".
                if (!String.valueOf(jsonObject.getInt("StadDivId")).equals(std_div_id))
                    continue;
                ClassSubjectData data = new ClassSubjectData();
                data.setSubjectId(jsonObject.getInt("subjectId"));
                data.setSubjectName(jsonObject.getString("SubjectName"));
                data.setStandardDivId(jsonObject.getInt("StadDivId"));
                data.setStandardName(jsonObject.getString("StandardName"));
                data.setDivisionName(jsonObject.getString("DivisionName"));
                subjects.add(data);
            }
            // An empty list still gets an adapter below, so the screen shows no rows alongside the
            // toast.
            if (subjects.isEmpty())
                Toast.makeText(this, "No subjects found for this class", Toast.LENGTH_SHORT).show();
            class_subject_rcv.setAdapter(new ClassSubjectAdapter(this, subjects));
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
