/*
 * Shows the selected child's photo, name and details. onCreateView finds the three views and calls
 * setText. While the fragment is resumed, a receiver registered on the activity for the
 * "reload_profile" action calls setText again, so the page follows later changes. Subclasses
 * override only setText to show other data in the same layout.
 */
package com.sellanex.nicm.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;
import com.squareup.picasso.Picasso;

/**
 * Read-only profile of the selected child; refreshed by the "reload_profile" broadcast.
 * Fragment_Teacher_Profile is the same page with the teacher's details.
 */
public class Fragment_Student_Profile extends Fragment {
    /**
     * Package-private so Fragment_Teacher_Profile's setText can fill the same views.
     */
    ImageView profile_img;
    TextView profile_name, profile_details;
    /**
     * Reruns setText on each broadcast. It only receives while registered between onResume and
     * onPause, after onCreateView has found the views.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setText();
        }
    };

    public Fragment_Student_Profile() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_student_profile, container, false);
        try {
            TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
            toolbar_title.setText(Helper.getPri_title());
            profile_img = (ImageView) v.findViewById(R.id.profile_img);
            profile_name = (TextView) v.findViewById(R.id.profile_name);
            profile_details = (TextView) v.findViewById(R.id.profile_details);
            setText();
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so each unregister matches an earlier
        // register. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(reloadReceiver, new IntentFilter("reload_profile"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(reloadReceiver);
    }

    void setText() {
        // Throws if the selected index is outside the child list; on the first call the catch in
        // onCreateView shows the message.
        ChildData child = ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index());
        String path = SchoolHelper.backend_path + getResources().getString(R.string.profilepic_path) + child.getProfile_pic();
        // Spaces become %20 so a file name such as "my pic.jpg" forms a valid URL. The user
        // drawable shows until the image loads or when it fails.
        Picasso.with(getContext()).load(path.replace(" ", "%20")).placeholder(R.drawable.user).into(profile_img);
        profile_name.setText(child.getStudent_name());
        // Address parts are joined with ", " in a fixed order: street, city, state, country.
        profile_details.setText("Class: " + child.getStd_div_name()
                + "\nRoll No: " + child.getRoll_no()
                + "\nGender: " + child.getGender()
                + "\nDate of Birth: " + child.getDob()
                + "\nBlood Group: " + child.getBlood_group()
                + "\nFather: " + child.getFather_name()
                + "\nMother: " + child.getMother_name()
                + "\nMobile No: " + child.getMobile_no()
                + "\nAddress: " + child.getResidential_address() + ", " + child.getCity_name()
                + ", " + child.getState_name() + ", " + child.getCountry_name()
                + "\nNationality: " + child.getNationality());
    }
}
