/*
 * Shows the PT Connect messages received by the logged-in user. onCreateView picks the endpoint
 * from the role_name preference: a teacher gets their own messages through the principal API path,
 * and any other role gets the selected child's messages through the parent path. RoleRequest hands
 * the reply to loadMessages. That method turns each JSON object into a PTCReceivedMsgData through
 * Assessment_TeacherPastMsg.receivedMsg and fills the RecyclerView.
 */
package com.sellanex.nicm.fragments;

import android.content.SharedPreferences;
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
import com.sellanex.nicm.activity.Assessment_TeacherPastMsg;
import com.sellanex.nicm.adapter.PTCReceivedMsgAdapter;
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.PTCReceivedMsgData;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * PT Connect inbox: a parent's messages for the selected child, or the messages a teacher received.
 */
public class Fragment_PTC_ReceivedMsg extends Fragment {
    private RecyclerView messages_rcv;

    public Fragment_PTC_ReceivedMsg() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ptc_received_msg, container, false);
        try {
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_pt_connect_received_msg));
            TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
            toolbar_title.setText(Helper.getPri_title());
            // The shared layout holds a month title that this screen hides.
            v.findViewById(R.id.att_month_title).setVisibility(View.GONE);
            messages_rcv = (RecyclerView) v.findViewById(R.id.messages_rcv);
            messages_rcv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            SharedPreferences sPref = getContext().getSharedPreferences(getResources().getString(R.string.spref_name), getContext().MODE_PRIVATE);
            String url;
            // Case-insensitive match on the teacher role string. Any other value, including the ""
            // default, takes the parent branch, which needs a selected child.
            if (sPref.getString("role_name", "").equalsIgnoreCase(getString(R.string.role_teacher))) {
                url = SchoolHelper.principal_api_path + getResources().getString(R.string.api_principal_msg_url)
                        + getResources().getString(R.string.principal_msg_get_teachers_msg_url)
                        + "?teacherId=" + Teacher.getTeacher_id();
            } else {
                // Throws when the selected index is outside the child list; the catch below shows
                // the exception's message and the empty view is still returned.
                ChildData child = ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index());
                url = SchoolHelper.parent_api_path + getResources().getString(R.string.api_ptc_url)
                        + getResources().getString(R.string.ptc_get_parent_msg_url)
                        + "?stadDivRollNoId=" + child.getStd_div_roll_id();
            }
            new RoleRequest(getActivity()) {
                @Override
                protected void onReply(String reply) {
                    loadMessages(reply);
                }
            }.send(url);
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    private void loadMessages(String response) {
        try {
            // A literal "null" body is read as an empty array, so it gives the "no message" toast
            // and not the connection error. An empty body from a failed request fails to parse and
            // gives the connection error.
            JSONArray jsonArray = new JSONArray(response.equals("null") ? "[]" : response);
            ArrayList<PTCReceivedMsgData> ptcReceivedMsgDatas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ptcReceivedMsgDatas.add(Assessment_TeacherPastMsg.receivedMsg(jsonArray.getJSONObject(i)));
            }
            // The adapter is set only when there is at least one message; otherwise the list stays
            // empty.
            if (ptcReceivedMsgDatas.size() > 0) {
                messages_rcv.setAdapter(new PTCReceivedMsgAdapter(getContext(), ptcReceivedMsgDatas));
            } else {
                Toast.makeText(getContext(), "There is no message.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
