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
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;
import com.squareup.picasso.Picasso;

/**
 * Read-only profile of the logged-in teacher; refreshed by the "reload_profile" broadcast.
 */
public class Fragment_Teacher_Profile extends Fragment {
    private ImageView profile_img;
    private TextView profile_name, profile_details;
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setText();
        }
    };

    public Fragment_Teacher_Profile() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher_profile, container, false);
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
        getActivity().registerReceiver(reloadReceiver, new IntentFilter("reload_profile"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(reloadReceiver);
    }

    private void setText() {
        String path = SchoolHelper.backend_path + getResources().getString(R.string.profilepic_path) + Teacher.getImage_path();
        Picasso.with(getContext()).load(path.replace(" ", "%20")).placeholder(R.drawable.user).into(profile_img);
        profile_name.setText(Teacher.getTeacher_name());
        String classes = "";
        for (ClassTeacherClassData classData : Teacher.getClassTeacherClassDatas())
            classes += (classes.isEmpty() ? "" : ", ") + classData.getStd_name() + " " + classData.getDiv_name();
        profile_details.setText("User Name: " + Teacher.getUsername()
                + "\nE-mail: " + Teacher.getEmail_id()
                + "\nClass Teacher of: " + classes);
    }
}
