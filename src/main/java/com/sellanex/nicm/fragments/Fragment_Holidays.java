package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;

/**
 * Lists the school's holidays for the logged-in user's role.
 */
public class Fragment_Holidays extends Fragment_Events {

    public Fragment_Holidays() {
        super(R.string.api_holiday_url, R.string.holiday_get_url, R.string.sc_holidays, "No holidays found.");
    }
}
