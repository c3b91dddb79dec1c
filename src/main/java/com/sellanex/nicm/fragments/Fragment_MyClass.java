/*
 * Lists the teacher's classes from the static Teacher data. A tap opens a screen for that class,
 * chosen by the current pri title. "Student Leaves" opens the Leave activity, and any other title
 * opens Homework, with a "remark" flag set when the title is the remarks title. Both get the
 * class's std_div_id, and the class name is stored in Helper first.
 */
package com.sellanex.nicm.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.activity.Homework;
import com.sellanex.nicm.activity.Leave;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.support.Helper;

/**
 * The teacher's classes. A tap opens, by the current pri title, the class's leaves ("Student
 * Leaves") or the Homework screen writing homework or, for the remarks title, a remark.
 */
public class Fragment_MyClass extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_class, container, false);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(Helper.getPri_title());
        ((TextView) v.findViewById(R.id.list_title)).setText("Select a class");
        ListView list_lv = (ListView) v.findViewById(R.id.list_lv);
        // The adapter shows each class through its toString.
        list_lv.setAdapter(new ArrayAdapter<ClassTeacherClassData>(getContext(),
                android.R.layout.simple_list_item_1, Teacher.getClassTeacherClassDatas()));
        // Only toasts; the list stays empty.
        if (Teacher.getClassTeacherClassDatas().isEmpty())
            Toast.makeText(getContext(), "No class is assigned to you", Toast.LENGTH_SHORT).show();
        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same static list the adapter was built from.
                ClassTeacherClassData data = Teacher.getClassTeacherClassDatas().get(i);
                // The class name is stored as the standard name, a space, then the division name.
                Helper.setMy_Class(data.getStd_name() + " " + data.getDiv_name());
                Intent intent;
                // An exact string match, so a pri title with any other wording falls through to
                // Homework.
                if (Helper.getPri_title().equals("Student Leaves")) {
                    intent = new Intent(getContext(), Leave.class);
                } else {
                    intent = new Intent(getContext(), Homework.class);
                    // The flag is true only when the title equals the remarks title resource.
                    intent.putExtra("remark", Helper.getPri_title().equals(getString(R.string.toolbar_title_remarks)));
                }
                startActivity(intent.putExtra("std_div_id", data.getStd_div_id()));
            }
        });
        return v;
    }
}
