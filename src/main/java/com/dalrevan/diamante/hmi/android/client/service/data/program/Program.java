package com.dalrevan.diamante.hmi.android.client.service.data.program;

import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One program of a MultipleProgramsSchema. Schemas are Serializable, so this is too. The date is
 * kept as the text shown to the user.
 */
public class Program implements Serializable {
    String title;
    String description;
    String date;
    ArrayList<Spot> spots = new ArrayList<>();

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Spot> getSpots() {
        return spots;
    }
}
