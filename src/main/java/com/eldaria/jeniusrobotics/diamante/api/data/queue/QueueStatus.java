package com.eldaria.jeniusrobotics.diamante.api.data.queue;

/**
 * Snapshot of the remote queue: on and error flags, free slots, loaded shots, size and the id of
 * the last pushed spot packet.
 */
public class QueueStatus
{
    boolean on;
    boolean error;
    int free;
    int shots;
    int size;
    int id;

    public boolean isOn()
    {
        return on;
    }

    public void setOn(boolean on)
    {
        this.on = on;
    }

    public boolean isError()
    {
        return error;
    }

    public void setError(boolean error)
    {
        this.error = error;
    }

    public int getFree()
    {
        return free;
    }

    public void setFree(int free)
    {
        this.free = free;
    }

    public int getShots()
    {
        return shots;
    }

    public void setShots(int shots)
    {
        this.shots = shots;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}
