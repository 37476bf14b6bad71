package com.dalrevan.diamante.hmi.android.client.service.data.schema;

/**
 * Base of the schemas: holds the title shown in the status bar. getSize answers -1, meaning no
 * fixed count, for schemas that do not know how many spots they play.
 */
public abstract class AbstractQueueSchema implements QueueSchema {

    String title;

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getSize() {
        return -1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + title + "]";
    }
}
