/*
 * Plain holder for a ring's title and file path; both start null and change only through the
 * setters.
 */
package com.lanrerix.ring.model;

public class RingInfo {
    private String title;

    private String filepath;

    public String getTitle() {
        return title;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
