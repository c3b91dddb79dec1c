/*
 * Shows twelve month tiles on the fee screen and opens FeeDetail for the tapped month, passing its
 * English name in the month_name extra. Creating the view also sends a screen-view event to
 * analytics and sets the host activity's toolbar title.
 */
package com.sellanex.nicm.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.activity.FeeDetail;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;

public class Fragment_Fee extends Fragment {


    /**
     * The fields run June through May, and each is bound to the layout tile whose id names that
     * month.
     */
    private LinearLayout june,july,aug,sep,oct,nov,dec,jan,feb,mar,april,may;
    public Fragment_Fee() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fee,
                container, false);
        // Sent every time the view is created, so returning to this fragment logs another screen
        // view.
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_fee_detail));
        // The toolbar belongs to the host activity, not to rootView, so the host's layout must
        // contain toolbar_title or this call fails.
        TextView toolbar_title=(TextView)getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());


        june=(LinearLayout)rootView.findViewById(R.id.june);
        july=(LinearLayout)rootView.findViewById(R.id.july);
        aug=(LinearLayout)rootView.findViewById(R.id.august);
        sep=(LinearLayout)rootView.findViewById(R.id.september);
        oct=(LinearLayout)rootView.findViewById(R.id.october);
        nov=(LinearLayout)rootView.findViewById(R.id.november);
        dec=(LinearLayout)rootView.findViewById(R.id.december);
        jan=(LinearLayout)rootView.findViewById(R.id.january);
        feb=(LinearLayout)rootView.findViewById(R.id.february);
        mar=(LinearLayout)rootView.findViewById(R.id.march);
        april=(LinearLayout)rootView.findViewById(R.id.april);
        may=(LinearLayout)rootView.findViewById(R.id.may);

        // Must run after every field is assigned, since each listener is set on the field found
        // above.
        registerEvents();
        return rootView;
    }

    /**
     * Each listener builds a fresh Intent whose month_name extra is the month's full English name
     * with a capital first letter, for example the august tile sends "August".
     */
    private void registerEvents() {

        // June comes first, matching the order of the fields, from June through the next May.
        june.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getContext is the launch context; the new screen is started from this fragment.
                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","June");
                startActivity(i);
            }
        });


        july.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","July");
                startActivity(i);
            }
        });

        aug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","August");
                startActivity(i);
            }
        });

        sep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","September");
                startActivity(i);
            }
        });

        oct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","October");
                startActivity(i);
            }
        });

        nov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","November");
                startActivity(i);
            }
        });

        dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","December");
                startActivity(i);
            }
        });

        // January comes after December here, so the tiles cross the turn of the calendar year.
        jan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","January");
                startActivity(i);
            }
        });

        feb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","February");
                startActivity(i);
            }
        });

        mar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","March");
                startActivity(i);
            }
        });

        april.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","April");
                startActivity(i);
            }
        });

        // May is the last of the twelve tiles; each tile opens its own FeeDetail screen.
        may.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getContext(),FeeDetail.class);
                i.putExtra("month_name","May");
                startActivity(i);
            }
        });

    }


}
