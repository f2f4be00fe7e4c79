package com.lanrerix.ring.model;

/**
 * Holds one ring row as the add screens read and write it. Fields start null, and ringType starts
 * at 0, until set.
 */
public class RingItem {
    private String title;
    private String length;
    private String uri;
    private String filepath;
    /**
     * The add screens store their own type here. In AddRingActivity, 1 means ringtones and any
     * other value means notification sounds.
     */
    private int ringType;

    public String getFilepath() {
        return filepath;
    }

    public int getRingType() {
        return ringType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLength() {
        return length;
    }

    public String getTitle() {
        return title;
    }

    public void setRingType(int ringType) {
        this.ringType = ringType;
    }

    /**
     * The repository hands the row's ring type here after storing the row id in ringType. No field
     * keeps it, so it cannot be read back later.
     */
    public void setRingTypeNoop(int ringType) {
        // intentionally does nothing
    }
}
