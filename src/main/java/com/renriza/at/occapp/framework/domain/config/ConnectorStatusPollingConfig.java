/*
 * Pairs a ConnectorStatusUpdateMethod that chooses when polling applies with an int interval, both
 * kept as plain fields.
 */
package com.renriza.at.occapp.framework.domain.config;

public class ConnectorStatusPollingConfig {

    private ConnectorStatusUpdateMethod startMethod;
    /**
     * Reads 0 until set. Zero or negative values are kept as given, with no range check.
     */
    private int interval;


    public ConnectorStatusUpdateMethod getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(ConnectorStatusUpdateMethod startMethod) {
        this.startMethod = startMethod;
    }

    public int getInterval() { return interval; }

    public void setInterval(int interval) { this.interval = interval; }
}
