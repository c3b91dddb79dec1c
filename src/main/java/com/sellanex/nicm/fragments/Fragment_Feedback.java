/*
 * Collects feedback text and a bug-or-suggestion choice, then posts them as JSON with the user
 * name and stored role. The reply decides the outcome: "Success" clears the text and thanks the
 * user. An empty reply shows the no-internet message, and any other reply shows a generic error.
 */
package com.sellanex.nicm.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a bug report or a suggestion with the user's name and role.
 */
public class Fragment_Feedback extends Fragment {

    private EditText feedback_text;
    private RadioButton feedback_bug;

    /**
     * Android re-creates fragments through a public no-argument constructor.
     */
    public Fragment_Feedback() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_feedback));
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());

        feedback_text = (EditText) v.findViewById(R.id.feedback_text);
        feedback_bug = (RadioButton) v.findViewById(R.id.feedback_bug);
        v.findViewById(R.id.feedback_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postFeedback();
            }
        });
        return v;
    }

    private void postFeedback() {
        // Only a truly empty text is rejected; unlike filled() in Fragment_PTC_ClassTeacher, it
        // does not trim, so spaces alone pass.
        if (feedback_text.getText().toString().equals("")) {
            Toast.makeText(getContext(), "Please write your feedback.", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("UserName", RoleRequest.userName(getContext()));
            // The role comes from the app's shared preferences under "role_name", or "" when it
            // was never stored.
            json.put("Role", getActivity().getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE).getString("role_name", ""));
            // If the bug button is not checked, the feedback counts as a suggestion.
            json.put("Type", feedback_bug.isChecked() ? "Bug" : "Suggestion");
            json.put("Feedback", feedback_text.getText().toString());
        } catch (JSONException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        new RoleRequest(getActivity()) {
            @Override
            protected void onReply(String reply) {
                // Only the exact reply "Success" counts as sent; the text is kept otherwise so the
                // user can retry.
                if (reply.equals("Success")) {
                    feedback_text.setText("");
                    Toast.makeText(getContext(), "Thank you for the feedback", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), reply.equals("") ? getResources().getString(R.string.no_working_internet_msg) : "Error Occured", Toast.LENGTH_SHORT).show();
                }
            }
        }.send(RoleRequest.url(getContext(), R.string.api_account_url, R.string.account_post_feedback_url), json.toString());
    }
}
