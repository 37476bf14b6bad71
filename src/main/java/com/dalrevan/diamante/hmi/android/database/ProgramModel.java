/*
 * Plain holder for one stored program, with a getter and setter for each field and no checks or
 * derived values. The spots travel with the model as a list of SpotModel, so Java serialization
 * writes that list along with the other fields.
 */
package com.dalrevan.diamante.hmi.android.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A row of the programs table with, when loaded, its spots. A new model has an empty spot list
 * and no date.
 */
public class ProgramModel implements Serializable {
    long id;
    String title;
    String description;
    Date date;
    int position;
    boolean loop;
    String userUuid;
    List<SpotModel> spots = new ArrayList<>();

    public ProgramModel() {
    }

    /**
     * Sets only the id and the title. Description and user uuid stay null, position stays 0 and
     * loop stays false.
     */
    public ProgramModel(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    /**
     * Returns the list itself, not a copy, so adding or removing spots through it changes this
     * model.
     */
    public List<SpotModel> getSpots() {
        return spots;
    }

    /**
     * Keeps the given list as it is, so later changes made through the caller's reference show
     * through this model.
     */
    public void setSpots(List<SpotModel> spots) {
        this.spots = spots;
    }
}
