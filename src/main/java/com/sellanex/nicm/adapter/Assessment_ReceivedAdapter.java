package com.sellanex.nicm.adapter;

import android.content.Context;

import com.sellanex.nicm.dlogic.PTCReceivedMsgData;

import java.util.ArrayList;

/**
 * Assessment messages a parent received; same rows as PTCReceivedMsgAdapter.
 */
public class Assessment_ReceivedAdapter extends PTCReceivedMsgAdapter {
    public Assessment_ReceivedAdapter(Context context, ArrayList<PTCReceivedMsgData> messages) {
        super(context, messages);
    }
}
