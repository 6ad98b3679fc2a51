package com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model;

/**
 * Status of one connector from the EVSE POI status list.
 */
public class ConnectorStatusResponse
{
    private String evseId;
    private String status;
    /**
     * Epoch seconds; null when the service sent no readable time.
     */
    private Integer latestDataUpdate;

    public String getEvseId()
    {
        return evseId;
    }

    public void setEvseId(String evseId)
    {
        this.evseId = evseId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Integer getLatestDataUpdate()
    {
        return latestDataUpdate;
    }

    public void setLatestDataUpdate(Integer latestDataUpdate)
    {
        this.latestDataUpdate = latestDataUpdate;
    }
}
