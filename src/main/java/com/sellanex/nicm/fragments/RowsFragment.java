/*
 * Base for list screens that show rows of title, date and text. A subclass passes two string
 * resource ids and an empty-list message to the constructor, and supplies query() and row().
 * onCreateView builds the URL from RoleRequest.url plus query() and calls load. load GETs the URL
 * and fills the RecyclerView through ListItemAdapter. load is static and takes a Row callback, so
 * it can be called without a subclass.
 */
package com.sellanex.nicm.fragments;

import android.app.Activity;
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
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.support.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of rows {title, date, text} from one GET on the logged-in role's API (RoleRequest), each
 * item of the reply made a row by row(); an empty reply shows emptyMsg.
 */
public abstract class RowsFragment extends Fragment {

    /**
     * Lets the static load call back into a row mapper; onCreateView wraps the abstract row() in
     * one.
     */
    public interface Row {
        String[] row(JSONObject item) throws JSONException;
    }

    RecyclerView list_rcv;
    private final int apiPart, actionPart;
    private final String emptyMsg;

    RowsFragment(int apiPart, int actionPart, String emptyMsg) {
        this.apiPart = apiPart;
        this.actionPart = actionPart;
        this.emptyMsg = emptyMsg;
    }

    /** The query of the request, "?..." */
    abstract String query();

    abstract String[] row(JSONObject item) throws JSONException;

    /**
     * Reads the parent's selected child and throws when the index is outside the child list.
     */
    static ChildData child() {
        return ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rows, container, false);
        try {
            TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
            toolbar_title.setText(Helper.getPri_title());
            list_rcv = (RecyclerView) v.findViewById(R.id.list_rcv);
            // query() runs once per view creation. Anything it throws, such as a missing child,
            // lands in the catch below as a toast.
            load(getActivity(), list_rcv, RoleRequest.url(getContext(), apiPart, actionPart) + query(), emptyMsg, new Row() {
                @Override
                public String[] row(JSONObject item) throws JSONException {
                    return RowsFragment.this.row(item);
                }
            });
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    /** GETs url behind a SchoolStuffDialog and shows the reply's items in list as rows. */
    public static void load(Activity activity, final RecyclerView list, String url, final String emptyMsg, final Row row) {
        // The layout manager is set before the request, so the list is ready when the reply
        // arrives.
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        new RoleRequest(activity) {
            @Override
            protected void onReply(String reply) {
                try {
                    // An empty reply from a failed request fails to parse, and so does any row
                    // that throws. Either way the whole list is dropped and the connection message
                    // shows.
                    JSONArray jsonArray = new JSONArray(reply);
                    ArrayList<String[]> rows = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++)
                        rows.add(row.row(jsonArray.getJSONObject(i)));
                    // An empty array shows emptyMsg, and the list keeps whatever adapter it had.
                    if (rows.size() > 0)
                        list.setAdapter(new ListItemAdapter(list.getContext(), rows));
                    else
                        Toast.makeText(list.getContext(), emptyMsg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(list.getContext(), list.getContext().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }.send(url);
    }
}
