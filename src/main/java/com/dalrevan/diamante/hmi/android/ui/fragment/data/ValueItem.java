package com.dalrevan.diamante.hmi.android.ui.fragment.data;

import java.io.Serializable;

/**
 * One row of the value picker: the formatted value, an optional unit and an optional
 * description. Saved with the dialog state, so it is Serializable.
 */
public class ValueItem implements Serializable {
    String value;
    String measure;
    String description;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
