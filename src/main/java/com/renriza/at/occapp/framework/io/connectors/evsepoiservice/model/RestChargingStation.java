package com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model;

import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;

/**
 * Represents a charging station from the REST charging station search.
 */

public class RestChargingStation extends SoapChargingStation
{

}
