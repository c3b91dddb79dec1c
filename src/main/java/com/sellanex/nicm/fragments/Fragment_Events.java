/*
 * Lists items from one server endpoint through RowsFragment, which asks it for the query string
 * and for the texts of each row. The public constructor picks the events endpoint. The package
 * constructor lets Fragment_Notice and Fragment_Holidays reuse everything with another endpoint,
 * screen name and empty message.
 */
package com.sellanex.nicm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanex.nicm.R;
import com.sellanex.nicm.ga.GoogleAnalytics;

import org.json.JSONObject;

/**
 * Lists the school's events for the logged-in user's role, oldest first. Fragment_Notice and
 * Fragment_Holidays are the same list from another endpoint.
 */
public class Fragment_Events extends RowsFragment {

    /**
     * String resource id of the analytics screen name, resolved in onCreateView.
     */
    private final int screenName;

    public Fragment_Events() {
        this(R.string.api_events_url, R.string.events_get_url, R.string.sc_events, "No events found.");
    }

    Fragment_Events(int apiPart, int actionPart, int screenName, String emptyMsg) {
        super(apiPart, actionPart, emptyMsg);
        this.screenName = screenName;
    }

    @Override
    String query() {
        // Filters by the stored user name, so each role sees its own list.
        return "?UserName=" + RoleRequest.userName(getContext());
    }

    @Override
    String[] row(JSONObject item) {
        return RoleRequest.row(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the screen view before the base class builds the list view.
        GoogleAnalytics.sendScreenView(getResources().getString(screenName));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
