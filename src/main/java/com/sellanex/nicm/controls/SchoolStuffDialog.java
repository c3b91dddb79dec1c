/*
 * Builds a small dialog in code, with no layout resource and no title bar. Its content is a
 * horizontal row: an indeterminate spinner followed by a text label, with 16 density-independent
 * pixels of padding on every side.
 */
package com.sellanex.nicm.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Progress dialog shown while a server request runs: a spinner and "Loading...". */
public class SchoolStuffDialog extends Dialog {

    public SchoolStuffDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView below, because Android
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("Loading...");
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
