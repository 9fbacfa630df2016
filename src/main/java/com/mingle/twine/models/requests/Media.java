package com.mingle.twine.models.requests;

import android.content.Context;

/** Body of createPhoto / createVideo: the uploaded file's name and the user's location. */
public class Media extends Base {
    private String name;
    private String location;

    public Media(Context context) {
        super(context);
    }

    /**
     * setFileName and setName write the same name field, so whichever is called last wins.
     */
    public void setFileName(String fileName) {
        this.name = fileName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
