/*
 * Associates an integer id and an integer mode length with the text shown for that length. The
 * only constructor requires all three values, and the setters allow later changes.
 */
package com.pellerex.zoobii.entity;

public class ModeLongBean {
    private int id;
    private int mode_long;
    private String showLong;

    public ModeLongBean(int id, int mode_long, String showLong) {
        this.id = id;
        this.mode_long = mode_long;
        this.showLong = showLong;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMode_long() {
        return mode_long;
    }

    public void setMode_long(int mode_long) {
        this.mode_long = mode_long;
    }

    public String getShowLong() {
        return showLong;
    }

    public void setShowLong(String showLong) {
        this.showLong = showLong;
    }
}
