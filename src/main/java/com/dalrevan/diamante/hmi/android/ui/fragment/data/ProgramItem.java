/*
 * Holds the same program values as ProgramModel, but with a SpotsInfo summary in place of the spot
 * list and a selected flag for the grid. It has no logic beyond its getters and setters.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment.data;

import com.dalrevan.diamante.hmi.android.database.SpotsInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * One numbered program slot in the programs grid. An empty slot has id -1. Kept in the saved
 * state, so it is Serializable.
 */
public class ProgramItem implements Serializable {
    /**
     * Starts at 0, not -1, so an empty slot needs its id set to -1 explicitly.
     */
    long id;
    int position;
    String title;
    String description;
    Date date;
    /**
     * Starts as the empty summary with count 0, so a slot without spots does not need to set it.
     */
    SpotsInfo spotsInfo = new SpotsInfo();
    boolean selected;
    boolean loop;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public SpotsInfo getSpotsInfo() {
        return spotsInfo;
    }

    /**
     * Stores the given summary as it is. SpotsInfo.valueOf builds one from a spot list.
     */
    public void setSpotsInfo(SpotsInfo spotsInfo) {
        this.spotsInfo = spotsInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }
}
