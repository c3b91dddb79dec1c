/*
 * Composes a subject and message with file attachments and posts them for the class checked in
 * to_lv. Attaching runs mayRead, then the file picker; onActivityResult adds the file path, and
 * onResume refreshes the count. Sending runs filled, then send; send builds the JSON, address adds
 * the sender and recipients and returns the URL, and Sender uploads the files before posting. On
 * "Success", clearForm empties the form. Subclasses change the recipients, the attachment list and
 * the operation through the protected setUp, address, attachments and operation hooks.
 */
package com.sellanex.nicm.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.activity.Assessment_TeacherPastMsg;
import com.sellanex.nicm.activity.Attachments;
import com.sellanex.nicm.dlogic.AttachmentData;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.fileManager.FileManager;
import com.sellanex.nicm.network.FileUploader;
import com.sellanex.nicm.support.Helper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PT Connect for a class teacher: a message with attachments to the parents of the class picked
 * in the list, and a way to the past messages. Fragment_PTC_Principal and Homework compose the
 * same way; the static helpers below serve all three.
 */
public class Fragment_PTC_ClassTeacher extends Fragment {
    /**
     * Static, so it is shared across instances and outlives this fragment's view.
     */
    public static ArrayList<AttachmentData> attachments = new ArrayList<>();
    /**
     * Protected so subclasses overriding setUp can fill it with their own recipients.
     */
    protected ListView to_lv;
    private EditText subject_et, message_et;
    private Button view_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ptc_class_teacher, container, false);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(Helper.getPri_title());
        to_lv = (ListView) v.findViewById(R.id.to_lv);
        subject_et = (EditText) v.findViewById(R.id.subject_et);
        message_et = (EditText) v.findViewById(R.id.message_et);
        view_btn = (Button) v.findViewById(R.id.view_btn);
        // Emptied on each view creation so files from an earlier message are not carried into a
        // new one.
        attachments().clear();
        v.findViewById(R.id.attach_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the permission is missing, nothing opens and the user has to tap again
                // after granting it.
                if (mayRead(getActivity()))
                    startActivityForResult(filePicker(), 1);
            }
        });
        view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes operation() as the "operation" extra of the Attachments screen.
                viewAttachments(getContext(), attachments(), operation());
            }
        });
        v.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send runs only when both fields are non-blank after trimming.
                if (filled(getContext(), subject_et, message_et))
                    send();
            }
        });
        // Runs last, so overrides of setUp find every view field already assigned.
        setUp(v);
        return v;
    }

    /** Lists the teacher's classes, the one chosen on the dashboard checked, and shows Past messages. */
    protected void setUp(View v) {
        to_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        to_lv.setAdapter(new ArrayAdapter<ClassTeacherClassData>(getContext(),
                android.R.layout.simple_list_item_single_choice, Teacher.getClassTeacherClassDatas()));
        // Pre-checks the class chosen on the dashboard, using the index stored by
        // Fragment_Class_Report.
        to_lv.setItemChecked(Fragment_Class_Report.selected_std_div_index, true);
        View past_btn = v.findViewById(R.id.past_btn);
        // This version shows the past-messages button; an override of setUp that skips this leaves
        // it as the layout has it.
        past_btn.setVisibility(View.VISIBLE);
        past_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), Assessment_TeacherPastMsg.class));
            }
        });
    }

    private void send() {
        JSONObject json = new JSONObject();
        try {
            json.put("Subject", subject_et.getText().toString());
            json.put("Message", message_et.getText().toString());
            String url = address(json);
            // A null URL from address() means nothing is sent and no message is shown.
            if (url != null)
                new Sender(getActivity(), attachments(), clearForm()).post(url, json);
        } catch (JSONException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** Puts the sender and the recipients into the message; returns the URL to post it to, or null. */
    protected String address(JSONObject json) throws JSONException {
        json.put("TeacherId", Teacher.getTeacher_id());
        // The checked position indexes the same static class list the adapter shows.
        json.put("StdDivId", Teacher.getClassTeacherClassDatas().get(to_lv.getCheckedItemPosition()).getStd_div_id());
        return RoleRequest.url(getContext(), R.string.api_ptc_url, R.string.ptc_post_teacher_msg_url);
    }

    /**
     * Hook that lets a subclass keep its own attachment list instead of this static one.
     */
    protected ArrayList<AttachmentData> attachments() {
        return attachments;
    }

    protected String operation() {
        return "ptconnect_teacher";
    }

    /**
     * Runs only after a "Success" reply; it empties both fields and the list, then shows the count
     * as 0.
     */
    private Runnable clearForm() {
        return new Runnable() {
            @Override
            public void run() {
                subject_et.setText("");
                message_et.setText("");
                attachments().clear();
                showCount(view_btn, attachments());
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result adds the picked file; the request code is not checked.
        if (resultCode == Activity.RESULT_OK)
            addAttachment(getContext(), data, attachments());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the count when returning from the picker or another screen that may have
        // changed the list.
        showCount(view_btn, attachments());
    }

    /** True when the files may be read; otherwise asks for the permission (the user taps again). */
    public static boolean mayRead(Activity activity) {
        // Runtime permission checks apply only from Android M (API 23); below that, the manifest
        // grant is enough and this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asks with request code 3; the result is not awaited, so false is returned at once.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            return false;
        }
        return true;
    }

    public static Intent filePicker() {
        // Accepts any MIME type, limited to openable content, and shows a chooser titled "Select a
        // file".
        return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE), "Select a file");
    }

    public static void addAttachment(Context context, Intent data, ArrayList<AttachmentData> list) {
        try {
            AttachmentData attachment = new AttachmentData();
            // Converts the picked content Uri into a file path; any exception, such as a missing
            // Uri, only toasts its message and adds nothing.
            attachment.setAttachment_path(FileManager.getPath(context, data.getData()));
            list.add(attachment);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void viewAttachments(Context context, ArrayList<AttachmentData> list, String operation) {
        if (list.isEmpty())
            Toast.makeText(context, "No files attached", Toast.LENGTH_SHORT).show();
        else
            context.startActivity(new Intent(context, Attachments.class).putExtra("operation", operation));
    }

    public static void showCount(Button view_btn, ArrayList<AttachmentData> list) {
        // For example, two files show "Attachments (2)".
        view_btn.setText("Attachments (" + list.size() + ")");
    }

    public static boolean filled(Context context, EditText... fields) {
        for (EditText field : fields) {
            // Stops at the first field that is blank after trimming, so "   " counts as empty and
            // only one toast is shown.
            if (field.getText().toString().trim().equals("")) {
                Toast.makeText(context, "Please fill in all the fields", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Posts a JSON message; with files, first uploads them into Attachments/ and names them in its
     * "Attachments" ("a.pdf,b.png"). On "Success" it toasts and runs done.
     */
    public static class Sender extends RoleRequest {
        private final Context context;
        private final ArrayList<AttachmentData> files;
        /**
         * Runs only on a "Success" reply, after the toast.
         */
        private final Runnable done;

        public Sender(Context context, ArrayList<AttachmentData> files, Runnable done) {
            super(context);
            this.context = context;
            this.files = files;
            this.done = done;
        }

        public void post(String url, JSONObject json) {
            // The JSON goes as the second parameter, which doInBackground reads as params[1] and
            // may rewrite before sending.
            send(url, json.toString());
        }

        @Override
        protected String doInBackground(String... params) {
            // A null list skips uploading; an empty list adds "Attachments" as "".
            if (files != null) {
                try {
                    FileUploader uploader = new FileUploader(context);
                    StringBuilder names = new StringBuilder();
                    for (AttachmentData attachment : files) {
                        File file = new File(attachment.getAttachment_path());
                        // A failed upload returns "", which onReply shows as the no-internet
                        // message; the JSON is not sent.
                        if (!uploader.uploadAttachment(file))
                            return "";
                        // Builds a comma list without a leading comma: a.pdf, then b.png, gives
                        // "a.pdf,b.png".
                        names.append(names.length() == 0 ? "" : ",").append(file.getName());
                    }
                    // The body is replaced in params so the parent request sends the JSON with the
                    // "Attachments" field included.
                    params[1] = new JSONObject(params[1]).put("Attachments", names.toString()).toString();
                } catch (Exception e) {
                    // Any exception in uploading or re-parsing the body also yields "", and
                    // nothing is posted.
                    return "";
                }
            }
            return super.doInBackground(params);
        }

        @Override
        protected void onReply(String reply) {
            // Only the exact reply "Success" clears the form; an empty reply gets the no-internet
            // message and anything else a generic error.
            if (reply.equals("Success")) {
                Toast.makeText(context, "Sent successfully", Toast.LENGTH_SHORT).show();
                done.run();
            } else {
                Toast.makeText(context, reply.equals("") ? context.getString(R.string.no_working_internet_msg) : "Error Occured", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
