/*
 * Lists the reminders stored on the device in an expandable list. onCreateView calls
 * FindComponents first, which sets the toolbar title, the context and the list view, then reads
 * every note through DbHandler and attaches a MyNotesAdapter, or shows a toast when there are
 * none.
 */
package com.sellanex.nicm.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.MyNotesAdapter;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.NotesData;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;

import java.util.ArrayList;

public class Fragment_My_Reminders extends Fragment {
    //Member components
    private ExpandableListView my_notes_elv;
    private Context context;
    private DbHandler dbHandler;
    private ArrayList<NotesData> notesDatas;
    private MyNotesAdapter myNotesAdapter;

    public Fragment_My_Reminders() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_reminders, container, false);
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_reminder_list));
        FindComponents(v);

        // DbHandler needs the context that FindComponents stored, so the call order above matters.
        dbHandler = new DbHandler(context);
        notesDatas = dbHandler.getAllNotes();
        if(notesDatas.size()>0){

            // The adapter takes an Activity, so this relies on the fragment's context being the
            // hosting activity.
            myNotesAdapter = new MyNotesAdapter((Activity) context, notesDatas);
            my_notes_elv.setAdapter(myNotesAdapter);
        }else{
            Toast.makeText(context,"No reminder found.",Toast.LENGTH_SHORT).show();
        }


        return v;
    }

    public void FindComponents(View v){
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());
        context = getContext();
        my_notes_elv = (ExpandableListView) v.findViewById(R.id.my_notes_elv);

        // keep only one group expanded at a time
        my_notes_elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // The group this listener last left open, -1 for none; e.g. opening group 3 while
            // group 1 is open collapses group 1. Expanding the recorded group again collapses it
            // at once and clears the record.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem) {
                    my_notes_elv.collapseGroup(previousItem);
                    previousItem = groupPosition;
                } else {
                    my_notes_elv.collapseGroup(groupPosition);
                    previousItem = -1;
                }
            }
        });


    }
}
