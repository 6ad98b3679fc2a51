package com.renriza.at.occapp.framework.domain.config;

/**
 * Behaviour of the connector status/app after triggering a start or stop
 */
public enum ConnectorStatusUpdateMethod {
    /**
     * Enum valueOf is case-sensitive, so renaming a constant changes which text it accepts.
     */
    Never,          //no update needed
    AfterStart,     //update only after start
    Always          //always use polling
}
