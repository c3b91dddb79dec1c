/*
 * Fetches the school's albums and builds one inflated view per album, with a horizontal set of
 * image views loaded from URLs. The reply handler parses the JSON and passes it to showAlbums. An
 * unparseable reply shows the no-internet message. Image URLs join the backend path stored in
 * DbHandler, the gallery folder and each file name.
 */
package com.sellanex.nicm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sellanex.nicm.R;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's albums, each with its title, date and a row of its images.
 */
public class Fragment_Gallery extends Fragment {

    private LinearLayout albums_ll;
    /**
     * Kept from onCreateView because showAlbums runs later, when the reply arrives.
     */
    private LayoutInflater inflater;

    public Fragment_Gallery() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_gallery));
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());
        albums_ll = (LinearLayout) v.findViewById(R.id.albums_ll);

        new RoleRequest(getActivity()) {
            @Override
            protected void onReply(String reply) {
                try {
                    showAlbums(new JSONArray(reply));
                } catch (JSONException e) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }.send(RoleRequest.listUrl(getContext(), R.string.api_gallery_url, R.string.gallery_get_url));
        return v;
    }

    private void showAlbums(JSONArray albums) throws JSONException {
        // Only toasts; with no albums the loop below adds nothing.
        if (albums.length() == 0)
            Toast.makeText(getContext(), "No albums found.", Toast.LENGTH_SHORT).show();
        // Built once per reply, not once per image.
        String path = new DbHandler(getContext()).getSchoolBackendPath() + getResources().getString(R.string.gallery_path);
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);
            // Inflated with attachToRoot false so the layout params come from albums_ll, and the
            // view is added explicitly below.
            View albumView = inflater.inflate(R.layout.item_gallery_album, albums_ll, false);
            ((TextView) albumView.findViewById(R.id.album_title)).setText(album.optString("Title"));
            ((TextView) albumView.findViewById(R.id.album_date)).setText(album.optString("Date"));
            LinearLayout images_ll = (LinearLayout) albumView.findViewById(R.id.album_images_ll);
            // galleryImage is one string such as ["a.jpg","b.jpg"], read as the dashboard reads it.
            for (String name : album.getString("galleryImage").replace("\"", "").replace("[", "").replace("]", "").split(",")) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.item_gallery_image, images_ll, false);
                // Spaces become %20, so "sports day.jpg" loads as "sports%20day.jpg"; the loading
                // image shows until the download finishes.
                UrlImageViewHelper.setUrlDrawable(imageView, (path + name).replace(" ", "%20"), R.drawable.loading_image);
                images_ll.addView(imageView);
            }
            // The album is added after its images so it appears complete.
            albums_ll.addView(albumView);
        }
    }
}
