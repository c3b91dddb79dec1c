/*
 * Reuses the profile page for the logged-in teacher. Only setText is overridden, so the layout,
 * the reload receiver and its lifecycle come from Fragment_Student_Profile; the data comes from
 * the static Teacher holder.
 */
package com.sellanex.nicm.fragments;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.support.SchoolHelper;
import com.squareup.picasso.Picasso;

/**
 * Read-only profile of the logged-in teacher; refreshed by the "reload_profile" broadcast.
 */
public class Fragment_Teacher_Profile extends Fragment_Student_Profile {

    public Fragment_Teacher_Profile() {
        super();
    }

    @Override
    void setText() {
        String path = SchoolHelper.backend_path + getResources().getString(R.string.profilepic_path) + Teacher.getImage_path();
        Picasso.with(getContext()).load(path.replace(" ", "%20")).placeholder(R.drawable.user).into(profile_img);
        profile_name.setText(Teacher.getTeacher_name());
        String classes = "";
        // Joins the classes with ", " through each item's toString. Two classes give "A, B", and
        // none gives an empty string.
        for (ClassTeacherClassData classData : Teacher.getClassTeacherClassDatas())
            classes += (classes.isEmpty() ? "" : ", ") + classData;
        profile_details.setText("User Name: " + Teacher.getUsername()
                + "\nE-mail: " + Teacher.getEmail_id()
                + "\nClass Teacher of: " + classes);
    }
}
