package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;

/**
 * Lists the school's notices and circulars for the logged-in user's role.
 */
public class Fragment_Notice extends Fragment_Events {

    public Fragment_Notice() {
        super(R.string.api_notice_url, R.string.notice_get_url, R.string.sc_notice, "No notices found.");
    }
}
