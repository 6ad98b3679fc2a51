/*
 * Describes one server setup. It holds name and environment labels, a direct payment URL, and
 * references to the EVSE POI service, OCC service and general service configs.
 */
package com.renriza.at.occapp.framework.domain.config;

public class ServerConfig {

    /**
     * environment and name are free-form Strings, null until set, with no fixed set of values
     * enforced.
     */
    private String environment;
    private String name;
    private String directPaymentUrl;
    private EvsePoiServiceConfig evsePoiService;
    /**
     * Holds the shared host, credentials and per-service ports and paths defined in
     * OccServiceConfig.
     */
    private OccServiceConfig occService;
    private ServiceConfig serviceConfig;

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public EvsePoiServiceConfig getEvsePoiService() {
        return evsePoiService;
    }

    public void setEvsePoiService(EvsePoiServiceConfig evsePoiService) {
        this.evsePoiService = evsePoiService;
    }

    public OccServiceConfig getOccService() {
        return occService;
    }

    public void setOccService(OccServiceConfig occService) {
        this.occService = occService;
    }

    public String getName() { return name; }

    /**
     * Plain setter, stored without any check.
     */
    public void setName(String name) { this.name = name;            }

    public String getDirectPaymentUrl() { return directPaymentUrl; }

    public void setDirectPaymentUrl(String directPaymentUrl) { this.directPaymentUrl = directPaymentUrl; }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public void setServiceConfig(ServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
    }
}
