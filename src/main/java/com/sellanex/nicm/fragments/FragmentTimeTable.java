/*
 * Shows the classes of one weekday as a vertical list, using rows read from the local database.
 * newInstance stores the weekday name in the fragment arguments, and onCreate reads it back.
 * onCreateView then queries DbHandler and chooses a teacher or parent adapter from the role saved
 * in shared preferences. When the weekday is today, it scrolls the list toward the adapter's
 * current lecture.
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
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.ParentTimeTableAdapter;
import com.sellanex.nicm.adapter.TeacherTimeTableAdapter;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.TimeTableData;
import com.sellanex.nicm.support.DateUtility;

import java.util.ArrayList;
import java.util.Date;

public class FragmentTimeTable extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private DbHandler dbHandler;
    private ArrayList<TimeTableData> timeTableClasses;
    private String weekdayname;
    public FragmentTimeTable() {
        super();
    }

    /**
     * The name goes into the arguments bundle rather than a field, because Android restores
     * arguments when it recreates the fragment.
     */
    public static FragmentTimeTable newInstance(String weekdayname) {
        FragmentTimeTable fragment = new FragmentTimeTable();
        Bundle args = new Bundle();
        args.putString("weekdayname", weekdayname);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor and not through
        // newInstance, which leaves weekdayname null for the database query.
        if (getArguments() != null) {
            weekdayname = getArguments().getString("weekdayname");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_time_table, container, false);

        try {
            recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
            recyclerView.setLayoutManager(layoutManager);

            //Adapter get data from respective week day database
            dbHandler = new DbHandler(getActivity());
            timeTableClasses = dbHandler.getTimeTableOfDay(weekdayname);
            // An empty result hides the list. A stored role that matches neither teacher nor
            // parent leaves the list visible but with no adapter.
            if(timeTableClasses.size()>0)
            {
                SharedPreferences sPref=getActivity().getSharedPreferences(getResources().getString(R.string.spref_name), getActivity().MODE_PRIVATE);
                // The role is compared case-insensitively. A missing role_name entry falls back to
                // the default value and sets no adapter.
                if (sPref.getString("role_name", "").equalsIgnoreCase(getString(R.string.role_teacher))) {
                    adapter = new TeacherTimeTableAdapter(getContext(), timeTableClasses, weekdayname);
                    recyclerView.setAdapter(adapter);//Create adapter which creates time table view and response to it
                    // Scrolling happens only when the weekday's day number equals today's. The
                    // target is one past the adapter class's static current_lect field, read after
                    // the adapter was created.
                    if (DateUtility.getDayNo(weekdayname)==DateUtility.getDayNo(new Date()))
                        recyclerView.smoothScrollToPosition(TeacherTimeTableAdapter.current_lect + 1);
                } else if (sPref.getString("role_name", "").equalsIgnoreCase(getString(R.string.role_parents))) {
                    adapter = new ParentTimeTableAdapter(getContext(), timeTableClasses, weekdayname);
                    recyclerView.setAdapter(adapter);//Create adapter which creates time table view and response to it
                    if (DateUtility.getDayNo(weekdayname)==DateUtility.getDayNo(new Date()))
                        recyclerView.smoothScrollToPosition(ParentTimeTableAdapter.current_lect+1);
                }



            }else{
                recyclerView.setVisibility(View.GONE);
            }
            // The handler is needed only for the single query above, so the reference is dropped
            // here.
            dbHandler = null;
            getActivity().setTitle("Timetable");
        } catch (Exception e) {
            // Any failure in the setup becomes a short toast, and the inflated view is still
            // returned, possibly with an empty list.
            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return v;
    }
}
