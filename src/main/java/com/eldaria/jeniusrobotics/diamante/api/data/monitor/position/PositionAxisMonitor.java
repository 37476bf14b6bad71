package com.eldaria.jeniusrobotics.diamante.api.data.monitor.position;

/**
 * One axis: the actual position (status) and the target (setting).
 */
public class PositionAxisMonitor
{
    int status;
    int setting;

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getSetting()
    {
        return setting;
    }

    public void setSetting(int setting)
    {
        this.setting = setting;
    }
}
