package com.renriza.at.occapp.framework.domain.config;

/**
 * Connection settings of the EVSE POI service. Its search, status and status list services share
 * the host, port and credentials and differ only in their path.
 */
public class EvsePoiServiceConfig {

    private String host;
    private String port;
    private String searchServicePath;
    private String statusServicePath;
    private String statusListServicePath;
    private String username;
    private String password;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getSearchServicePath() {
        return searchServicePath;
    }

    public String getStatusServicePath() {
        return statusServicePath;
    }

    public String getStatusListServicePath() {
        return statusListServicePath;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
