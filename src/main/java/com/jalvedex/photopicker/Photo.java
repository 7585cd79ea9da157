package com.jalvedex.photopicker;

import java.util.Date;

/**
 * One picture found in the media store: its file path and when it was last modified.
 */
public class Photo {

    private String path;
    /**
     * Seconds since the epoch, as MediaStore's DATE_MODIFIED gives it.
     */
    private long date;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getDate() {
        return new Date(date * 1000L);
    }

    public void setDate(long date) {
        this.date = date;
    }
}
