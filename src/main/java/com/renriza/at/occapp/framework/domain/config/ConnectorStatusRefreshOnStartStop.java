package com.renriza.at.occapp.framework.domain.config;

import java.util.List;

/**
 * Connector status refreshes after a charge start or stop. The intervals are in seconds and are
 * used one after the other, e.g. [5, 10] refreshes after 5 s and again 10 s later.
 */
public class ConnectorStatusRefreshOnStartStop {

    private boolean enabled;
    private List<Integer> interval;

    public boolean isEnabled() {
        return enabled;
    }

    public List<Integer> getInterval() {
        return interval;
    }
}
