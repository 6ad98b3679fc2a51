/*
 * Lists the outcomes that a charge action can report to its caller.
 */
package com.renriza.at.occapp.framework.domain.model.results;

public enum ChargeActionResult {
    CHARGING_SERVICE_URI_NOT_AVAILABLE,
    INVALID_CONNECTOR_STATUS,
    SUCCESS,
    NOT_AUTHORIZED,
    FAIL,
    CONNECTION_ERROR,
    ERROR
}
