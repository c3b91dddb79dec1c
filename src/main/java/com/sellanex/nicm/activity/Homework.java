/*
 * Composes homework or a remark for one class and posts it. onCreate reads the remark flag and the
 * class id, clears the static attachments list, and wires the buttons. Attach opens a file picker,
 * and onActivityResult adds the picked file to the list. View lists the attachments. Send checks
 * that both fields are filled and then calls submit. submit builds a JSON body and hands it, with
 * the attachments, to Fragment_PTC_ClassTeacher.Sender, passing a Runnable that finishes the
 * activity. onResume refreshes the attachment count shown on the view button.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.AttachmentData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.fragments.Fragment_PTC_ClassTeacher;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes homework (with attachments) or, with extra "remark", a remark for the class
 * Helper.getMy_Class() (extra "std_div_id"), and posts it for the parents of that class.
 */
public class Homework extends Activity {
    /**
     * Static, so the list outlives each instance. onCreate clears it so files from an earlier
     * compose do not carry over.
     */
    public static ArrayList<AttachmentData> attachments = new ArrayList<>();
    private EditText subject_et, message_et;
    private Button view_btn;
    private boolean remark;
    private String std_div_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        remark = getIntent().getBooleanExtra("remark", false);
        std_div_id = getIntent().getStringExtra("std_div_id");
        attachments.clear();

        Button back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText(Helper.getPri_title());
        ((TextView) findViewById(R.id.to_title)).setText(Helper.getMy_Class());
        findViewById(R.id.to_lv).setVisibility(View.GONE);
        subject_et = (EditText) findViewById(R.id.subject_et);
        message_et = (EditText) findViewById(R.id.message_et);
        view_btn = (Button) findViewById(R.id.view_btn);
        // Remarks carry no attachments, so both attachment buttons are hidden. submit also passes
        // null instead of the list for remarks.
        if (remark) {
            findViewById(R.id.attach_btn).setVisibility(View.GONE);
            view_btn.setVisibility(View.GONE);
        }
        findViewById(R.id.attach_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only if mayRead allows it. onActivityResult does not check
                // request code 1; it looks only at the result code.
                if (Fragment_PTC_ClassTeacher.mayRead(Homework.this))
                    startActivityForResult(Fragment_PTC_ClassTeacher.filePicker(), 1);
            }
        });
        view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_PTC_ClassTeacher.viewAttachments(Homework.this, attachments, "homework");
            }
        });
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Fragment_PTC_ClassTeacher.filled(Homework.this, subject_et, message_et))
                    submit();
            }
        });
    }

    private void submit() {
        JSONObject json = new JSONObject();
        try {
            json.put("TeacherId", Teacher.getTeacher_id());
            json.put("StdDivId", std_div_id);
            json.put("Subject", subject_et.getText().toString());
            json.put("Text", message_et.getText().toString());
        } catch (JSONException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // A remark posts to remarks_post_url with no attachments. Homework posts to
        // homework_post_url with the list. When posting completes, the Runnable closes this
        // screen.
        new Fragment_PTC_ClassTeacher.Sender(this, remark ? null : attachments, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }).post(SchoolHelper.teacher_api_path + getString(R.string.api_homework_url)
                + getString(remark ? R.string.remarks_post_url : R.string.homework_post_url), json);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the list unchanged.
        if (resultCode == RESULT_OK)
            Fragment_PTC_ClassTeacher.addAttachment(this, data, attachments);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so after a pick the count shown already includes
        // the new file.
        Fragment_PTC_ClassTeacher.showCount(view_btn, attachments);
    }
}
