/*
 * Holds operator details of a charging station as read-only values set through the constructors;
 * any field a constructor does not take stays null.
 */
package com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model;

/**
 * Holds some meta data of the station operator.
 *
 */

public class RestChargingStationProvider
{

    private String countryCode;
    private String name;
    private String operatorName;
    private String operatorEvseId;

    public RestChargingStationProvider()
    {
    }

    public RestChargingStationProvider(String countryCode, String name, String operatorName,
                                       String operatorEvseId)
    {
        this.countryCode = countryCode;
        this.name = name;
        this.operatorName = operatorName;
        this.operatorEvseId = operatorEvseId;
    }

    /**
     * Leaves countryCode and name null, so getCountryCode and getName return null for providers
     * built this way.
     */
    public RestChargingStationProvider(String operatorName, String operatorEvseId)
    {
        this.operatorName = operatorName;
        this.operatorEvseId = operatorEvseId;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getName()
    {
        return name;
    }

    public String getOperatorName()
    {
        return operatorName;
    }

    public String getOperatorEvseId()
    {
        return operatorEvseId;
    }


}
