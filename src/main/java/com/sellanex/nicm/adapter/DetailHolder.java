package com.sellanex.nicm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellanex.nicm.R;

/**
 * Row of item_detail.xml (a title, a note on its right and a text below), shared by the list
 * adapters whose rows have that shape.
 */
class DetailHolder extends RecyclerView.ViewHolder {
    final TextView title, side, text;

    DetailHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail, parent, false));
        title = (TextView) itemView.findViewById(R.id.detail_title);
        side = (TextView) itemView.findViewById(R.id.detail_side);
        text = (TextView) itemView.findViewById(R.id.detail_text);
    }

    void bind(String titleText, String sideText, String bodyText) {
        title.setText(titleText);
        side.setText(sideText);
        text.setText(bodyText);
        text.setVisibility(bodyText == null || bodyText.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
