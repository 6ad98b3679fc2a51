/*
 * Holds connection settings for a set of services that share one host and one username and
 * password pair. Each of the three services (info, register and charging) has its own port and
 * path. All values are Strings stored as given, so a port is never parsed or range-checked here.
 */
package com.renriza.at.occapp.framework.domain.config;

public class OccServiceConfig {
    private String username;
    /**
     * Kept as a plain String and returned unchanged by getPassword.
     */
    private String password;
    private String host;
    /**
     * The port is a String, not a number, so a value such as "8443" or an empty string passes
     * through without any check.
     */
    private String infoServicePort;
    /**
     * Each service path is kept separately from its port. Changing one service's path does not
     * touch the others.
     */
    private String infoServicePath;
    private String registerServicePort;
    private String registerServicePath;
    private String chargingServicePort;
    private String chargingServicePath;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getInfoServicePort() {
        return infoServicePort;
    }

    public void setInfoServicePort(String infoServicePort) {
        this.infoServicePort = infoServicePort;
    }

    public String getInfoServicePath() {
        return infoServicePath;
    }

    public void setInfoServicePath(String infoServicePath) {
        this.infoServicePath = infoServicePath;
    }

    public String getRegisterServicePort() {
        return registerServicePort;
    }

    public void setRegisterServicePort(String registerServicePort) {
        this.registerServicePort = registerServicePort;
    }

    public String getRegisterServicePath() {
        return registerServicePath;
    }

    public void setRegisterServicePath(String registerServicePath) {
        this.registerServicePath = registerServicePath;
    }

    public String getChargingServicePort() {
        return chargingServicePort;
    }

    public void setChargingServicePort(String chargingServicePort) {
        this.chargingServicePort = chargingServicePort;
    }

    public String getChargingServicePath() {
        return chargingServicePath;
    }

    public void setChargingServicePath(String chargingServicePath) {
        this.chargingServicePath = chargingServicePath;
    }
}
