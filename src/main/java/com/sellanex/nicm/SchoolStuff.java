/*
 * Application class offering a static helper that logs debug messages.
 */
package com.sellanex.nicm;

import android.app.Application;
import android.util.Log;

public class SchoolStuff extends Application {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
