/*
 * Describes one gallery album by title, date and a list of image strings. setImage_list keeps the
 * caller's list object, so later changes to that list show through getImage_list.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;

public class GalleryData {
    private String title;
    private String date;
    private ArrayList<String> image_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<String> getImage_list() {
        return image_list;
    }

    public void setImage_list(ArrayList<String> image_list) {
        this.image_list = image_list;
    }
}
