/*
 * Lists attached files and opens the tapped one through FileManager. The "operation" extra picks
 * which static attachment list backs the AttachmentAdapter: the one in Homework,
 * Fragment_PTC_Principal or Fragment_PTC_ClassTeacher. A data-set observer closes the screen once
 * a change leaves the adapter with no items.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.AttachmentAdapter;
import com.sellanex.nicm.fileManager.FileManager;
import com.sellanex.nicm.fragments.Fragment_PTC_ClassTeacher;
import com.sellanex.nicm.fragments.Fragment_PTC_Principal;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;

import java.io.File;

public class Attachments extends Activity {

    private Button back_btn;
    private Button done_btn;

    private ListView attachment_rcv;
    private TextView hw_class;
    private TextView toolbar_title;
    AttachmentAdapter attachmentsAdapter;

    public static boolean flag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments);

        try {

            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_attached_files));

            back_btn = (Button)findViewById(R.id.back_btn);
            hw_class = (TextView)findViewById(R.id.hw_class);
            hw_class.setText(Helper.getMy_Class());

            toolbar_title = (TextView)findViewById(R.id.toolbar_title);
            toolbar_title.setText("Attachments");

            attachment_rcv = (ListView) findViewById(R.id.attachment_rcv);

            // Values are compared ignoring case; getExtras() must not be null, and a missing
            // operation defaults to "", which matches none of the three. At least one branch must
            // match, because the lines after this use attachmentsAdapter.
            if(getIntent().getExtras().getString("operation","").equalsIgnoreCase("homework")){
                attachmentsAdapter = new AttachmentAdapter(this,R.layout.attachment_items,Homework.attachments);
            }else if(getIntent().getExtras().getString("operation","").equalsIgnoreCase("ptconnect_principal")){
                attachmentsAdapter = new AttachmentAdapter(this,R.layout.attachment_items,Fragment_PTC_Principal.attachments);
            }else if(getIntent().getExtras().getString("operation","").equalsIgnoreCase("ptconnect_teacher")){
                attachmentsAdapter = new AttachmentAdapter(this,R.layout.attachment_items,Fragment_PTC_ClassTeacher.attachments);
            }

            attachment_rcv.setAdapter(attachmentsAdapter);

            // onChanged runs after the adapter reports a data change; when that change leaves 0
            // items, the user gets a toast and the activity finishes, returning to the previous
            // screen.
            attachmentsAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if(attachmentsAdapter.getCount()==0){
                        Toast.makeText(getApplicationContext(),"All files are removed",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });

            attachment_rcv.setClickable(true);
            attachment_rcv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try{

                        // Position i indexes the adapter, so the tapped row maps to the same list
                        // entry, whose stored path is opened; any exception from creating or
                        // opening the file is shown as a toast.
                        String file_path = attachmentsAdapter.getItem(i).getAttachment_path();
                        File file = new File(file_path);
                        FileManager.openFile(Attachments.this,file);

                    }catch(Exception e){
                        Toast.makeText(Attachments.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The icon font from assets renders the back button's label as a glyph; tapping the
            // button just finishes the activity.
            Typeface font = Typeface.createFromAsset( getAssets(), "fontawesome-webfont.ttf" );
            back_btn.setTypeface(font);
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

}
