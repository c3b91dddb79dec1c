package com.sellanex.nicm.ga;

import android.content.Context;

import com.sellanex.nicm.SchoolStuff;

/**
 * Stand-in for the Google Analytics service, which cannot be reached here: the project's wrapper
 * keeps its three calls and writes each hit to the log through SchoolStuff.log.
 */
public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";

    public static void initGoogleAnalytics(Context context) {
        SchoolStuff.log(TAG, "init " + context.getPackageName());
    }

    public static void sendScreenView(String screenName) {
        SchoolStuff.log(TAG, "screen " + screenName);
    }

    public static void sendEvent(String category, String action) {
        SchoolStuff.log(TAG, "event " + category + " / " + action);
    }
}
