package com.renriza.at.occapp.framework.domain.model;

/**
 * These constants are parcelled by name, and valueOf must still find that name when reading.
 */
public enum ChargingMethodType {
    /** one click charging */
    OCC,
    /** standard poi infos */
    EVSE_POI;
}
