/*
 * Defines three connector error kinds as plain constants with no attached data.
 */
package com.renriza.at.occapp.framework.io.connectors.exceptions;

public enum ApiError {
    NO_NETWORK, SERVICE_CONNECTION_FAILED, INVALID_SESSION;
}
