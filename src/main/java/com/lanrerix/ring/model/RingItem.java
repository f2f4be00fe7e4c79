package com.lanrerix.ring.model;

/**
 * Holds one ring row as the add screens read and write it. Fields start null, and id starts at 0,
 * until set.
 */
public class RingItem {
    private String title;
    private String length;
    private String uri;
    private String filepath;
    /**
     * The row id in the "ringlist" table, which current_ring_key holds for the current ring.
     */
    private int id;

    public String getFilepath() {
        return filepath;
    }

    public int getId() {
        return id;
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

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The repository hands the row's ring type here after storing the row id. No field keeps it,
     * so it cannot be read back later.
     */
    public void setRingTypeNoop(int ringType) {
        // intentionally does nothing
    }
}
