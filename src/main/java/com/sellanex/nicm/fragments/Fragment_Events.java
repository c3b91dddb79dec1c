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
import com.sellanex.nicm.adapter.ListItemAdapter;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists the school's events for the logged-in user's role, oldest first. Fragment_Notice and
 * Fragment_Holidays are the same list from another endpoint.
 */
public class Fragment_Events extends Fragment {

    private int apiPart, actionPart, screenName;
    private String emptyMsg;
    private RecyclerView list_rcv;

    public Fragment_Events() {
        this(R.string.api_events_url, R.string.events_get_url, R.string.sc_events, "No events found.");
    }

    Fragment_Events(int apiPart, int actionPart, int screenName, String emptyMsg) {
        this.apiPart = apiPart;
        this.actionPart = actionPart;
        this.screenName = screenName;
        this.emptyMsg = emptyMsg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events, container, false);
        GoogleAnalytics.sendScreenView(getResources().getString(screenName));
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());

        list_rcv = (RecyclerView) v.findViewById(R.id.list_rcv);
        list_rcv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        new RoleRequest(getActivity()) {
            @Override
            void onReply(String reply) {
                try {
                    ArrayList<String[]> rows = rows(reply);
                    if (rows.size() > 0)
                        list_rcv.setAdapter(new ListItemAdapter(getContext(), rows));
                    else
                        Toast.makeText(getContext(), emptyMsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }.send(RoleRequest.listUrl(getContext(), apiPart, actionPart));
        return v;
    }
}
