/*
 * Shows one web page chosen by a key. newInstance stores the key in the fragment arguments, which
 * are kept when the framework recreates the fragment. onCreateView enables JavaScript, maps the
 * key to an address with pageUrl and loads it. The progress bar is hidden once a page finishes.
 */
package com.sellanex.nicm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sellanex.nicm.R;
import com.sellanex.nicm.ga.GoogleAnalytics;

/**
 * Shows the school site's page for its key in a WebView. The host sets the toolbar title.
 */
public class Fragment_Web_View extends Fragment {

    /**
     * Kept public and empty because the framework recreates fragments through it; the state
     * travels in the arguments.
     */
    public Fragment_Web_View() {
    }

    public static Fragment_Web_View newInstance(String key) {
        Fragment_Web_View fragment = new Fragment_Web_View();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_view, container, false);
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_web_view));
        final ProgressBar web_progress = (ProgressBar) v.findViewById(R.id.web_progress);
        WebView web_view = (WebView) v.findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        // With a client set, links open inside this WebView and not in another app. onPageFinished
        // runs after each finished page, so the bar stays hidden.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                web_progress.setVisibility(View.GONE);
            }
        });
        // getArguments() is null unless the fragment was made through newInstance, so this line
        // needs that.
        web_view.loadUrl(pageUrl(getArguments().getString("key")));
        return v;
    }

    private String pageUrl(String key) {
        // A switch on a null String throws NullPointerException. Any key not listed falls to the
        // home page.
        switch (key) {
            case "Admission":
                return getResources().getString(R.string.web_admission_url);
            case "Placement":
                return getResources().getString(R.string.web_placement_url);
            case "Events":
                return getResources().getString(R.string.web_events_url);
            case "Notice":
                return getResources().getString(R.string.web_notice_url);
            case "Holiday":
                return getResources().getString(R.string.web_holiday_url);
            case "Facebook":
                // Two keys use fixed addresses written in the code and not string resources.
                return "http://facebook.com/ExampleCollege/?fref=nf";
            case "Instagram":
                return "https://www.instagram.com/explore/tags/examplecollege/";
            default:
                return getResources().getString(R.string.web_home_url);
        }
    }
}
