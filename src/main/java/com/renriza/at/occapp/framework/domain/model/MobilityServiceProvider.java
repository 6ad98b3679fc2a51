/*
 * Wraps a server configuration, an app configuration and a mapping configuration behind one object
 * that the app queries for endpoints, credentials and feature switches. The constructor reads the
 * OCC and EVSE POI service sections once and freezes six HTTPS endpoint URIs. Every other getter
 * reaches into the configuration objects on each call, so it reflects whatever they hold at that
 * moment. A marker builder creator is kept alongside; it is a fresh DefaultMarkerBuilderCreator
 * unless the four-argument constructor supplies one.
 */
package com.renriza.at.occapp.framework.domain.model;

import android.net.Uri;

import com.renriza.at.occapp.framework.domain.config.AppConfig;
import com.renriza.at.occapp.framework.domain.config.ConnectorStatusRefreshOnStartStop;
import com.renriza.at.occapp.framework.domain.config.ConnectorStatusUpdateMethod;
import com.renriza.at.occapp.framework.domain.config.EvsePoiServiceConfig;
import com.renriza.at.occapp.framework.domain.config.GeoSearchMethod;
import com.renriza.at.occapp.framework.domain.config.InitialMapConfig;
import com.renriza.at.occapp.framework.domain.config.OccServiceConfig;
import com.renriza.at.occapp.framework.domain.config.OfflineStationDisplayMode;
import com.renriza.at.occapp.framework.domain.config.OnboardingType;
import com.renriza.at.occapp.framework.domain.config.OnlineContent;
import com.renriza.at.occapp.framework.domain.config.QrCodeConfig;
import com.renriza.at.occapp.framework.domain.config.ServerConfig;
import com.renriza.at.occapp.framework.domain.config.StationFilterConfig;
import com.renriza.at.occapp.framework.mappers.MappingConfig;
import com.renriza.at.occapp.framework.mappers.model.ConnectorFilterConfig;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MobilityServiceProvider {
    /**
     * Scheme for all six endpoints built in the constructor, so none of them is plain HTTP.
     */
    private static final String HTTPS_SCHEMA = "https";
    private final AppConfig appConfig;
    private final MappingConfig mappingConfig;
    private final ServerConfig serverConfig;
    private final Uri chargingServiceUri;
    private final Uri evsePoiServiceConnectorStatusUri;
    private final Uri evsePoiServiceSearchUri;
    private final Uri evsePoiServiceStatusUri;
    private final Uri registerServiceUri;
    private final Uri appInfoServiceUri;
    /**
     * Not final because the four-argument constructor overwrites it after delegating; the default
     * instance is still created first and then dropped.
     */
    private MarkerBuilderCreator markerBuilderCreator = new DefaultMarkerBuilderCreator();

    /**
     * Both the OCC service and the EVSE POI service sections of serverConfig are dereferenced
     * here, so both must be present when this runs.
     */
    public MobilityServiceProvider(final ServerConfig serverConfig, final AppConfig appConfig, final MappingConfig mappingConfig) {
        this.serverConfig = serverConfig;
        this.appConfig = appConfig;
        this.mappingConfig = mappingConfig;

        OccServiceConfig occService = serverConfig.getOccService();
        this.registerServiceUri = new Uri.Builder().scheme(HTTPS_SCHEMA)
                .encodedAuthority(occService.getHost() + ":" + occService.getRegisterServicePort())
                .path(occService.getRegisterServicePath())
                .build();

        // Same host as the register service but with its own port and path, so the OCC services
        // can sit on different ports of one host.
        this.appInfoServiceUri = new Uri.Builder().scheme(HTTPS_SCHEMA)
                .encodedAuthority(occService.getHost()+ ":" + occService.getInfoServicePort())
                .path(occService.getInfoServicePath())
                .build();

        this.chargingServiceUri = new Uri.Builder().scheme(HTTPS_SCHEMA)
                .encodedAuthority(occService.getHost() + ":" + occService.getChargingServicePort())
                .path(occService.getChargingServicePath())
                .build();

        EvsePoiServiceConfig evsePoiService = serverConfig.getEvsePoiService();

        // The three EVSE POI URIs share one host and port and differ only in their path.
        this.evsePoiServiceSearchUri = new Uri.Builder().scheme(HTTPS_SCHEMA)
                .encodedAuthority(evsePoiService.getHost() + ":" + evsePoiService.getPort())
                .path(evsePoiService.getSearchServicePath())
                .build();
        this.evsePoiServiceStatusUri = new Uri.Builder().scheme(HTTPS_SCHEMA)
                .encodedAuthority(evsePoiService.getHost() + ":" + evsePoiService.getPort())
                .path(evsePoiService.getStatusServicePath())
                .build();
        this.evsePoiServiceConnectorStatusUri = new Uri.Builder().scheme(HTTPS_SCHEMA)
                .encodedAuthority(evsePoiService.getHost() + ":" + evsePoiService.getPort())
                .path(evsePoiService.getStatusListServicePath())
                .build();
    }

    /**
     * this(...) must come first, so the full three-argument setup, including the default creator,
     * runs before the supplied creator replaces it; passing null stores null.
     */
    public MobilityServiceProvider(final ServerConfig serverConfig, final AppConfig appConfig, final MappingConfig mappingConfig, final MarkerBuilderCreator markerBuilderCreator)
    {
        this(serverConfig, appConfig, mappingConfig);
        this.markerBuilderCreator = markerBuilderCreator;
    }

    public Uri getRegisterServiceUri()
    {
        return registerServiceUri;
    }

    public Uri getAppInfoServiceUri()
    {
        return  appInfoServiceUri;
    }

    public Uri getChargingServiceUri()
    {
        return chargingServiceUri;
    }

    public Uri getEvsePoiServiceSearchUri()
    {
        return evsePoiServiceSearchUri;
    }

    public Uri getEvsePoiServiceStatusUri()
    {
        return evsePoiServiceStatusUri;
    }

    public Uri getEvsePoiServiceConnectorStatusUri()
    {
        return evsePoiServiceConnectorStatusUri;
    }

    /**
     * Credentials are read from the EVSE POI section on every call instead of being fixed at
     * construction like the URIs.
     */
    public String getEvsePoiUsername() {return serverConfig.getEvsePoiService().getUsername();}

    public String getEvsePoiPassword() {return serverConfig.getEvsePoiService().getPassword();}

    public String getName() {
        return serverConfig.getName();
    }

    public String getDirectPaymentUrl() {return serverConfig.getDirectPaymentUrl();}

    public boolean hasDynamicSessionHandling() {
        return serverConfig.getServiceConfig().isHasDynamicSessionHandling();}

    /**
     * OCCConstants reads this once, at its class initialization, to pick its station radii, so
     * later config changes do not reach those values.
     */
    public boolean infoServiceOverEVSEPOI() {
        return serverConfig.getServiceConfig().isWorksWithEVSEPOIService();
    }

    public boolean usesCertificateValidation() {
        return serverConfig.getServiceConfig().getCertificateValidation().isEnabled();
    }

    /**
     * Read independently of usesCertificateValidation, from the same certificate validation
     * section, so callers can get the list even when validation is disabled.
     */
    public List<String> getNoCertificateValidationList() {
        return serverConfig.getServiceConfig().getCertificateValidation().getNoCertificateValidationList();
    }

    public String getCountryCode() {
        return appConfig.getCountryCode();
    }

    public String getOperatorId() {
        return appConfig.getOperatorId();
    }

    public String getOperatorDisplayName()
    {
        return appConfig.getOperatorDisplayName();
    }

    /**
     * Always 30000; no configuration value affects it.
     */
    public Integer getOperationTimeOut() {
        return 30000;
    }

    /**
     * Arrays.asList wraps the configured array in a fixed-size list, so add or remove on the
     * result throws UnsupportedOperationException, and a null array makes this call throw
     * NullPointerException.
     */
    public List<String> getConnectorFilters() {
        return Arrays.asList(appConfig.getFilter().getConnectorFilters());
    }

    public boolean hasRemoteCharge() {
        return appConfig.isHasRemoteCharge();
    }

    public boolean hasReservations() {
        return appConfig.isHasReservations();
    }

    public boolean hasPrices() {
        return appConfig.isHasPrices();
    }

    public boolean hasListTransactions() {
        return appConfig.isHasListTransactions();
    }

    public boolean hasNews() {
        return appConfig.isHasNews();
    }

    public boolean hasDirectPayment() {
        return appConfig.isHasDirectPayment();
    }

    public boolean searchAllStationEvseId() {
        return appConfig.getEvseIdSearch().isAllStations();
    }

    public boolean searchProviderEvseIdOnly() {
        return appConfig.getEvseIdSearch().isSearchProviderOnly();
    }

    public ConnectorStatusUpdateMethod getConnectorStatusUpdateMethod() {
        return appConfig.getConnectorStatusPolling().getStartMethod();
    }

    /**
     * Multiplies the configured interval by 60 and by 1000, treating it as minutes and returning
     * milliseconds: an interval of 5 gives 5 × 60 × 1000 = 300000.
     */
    public Integer getConnectorStatusPollInterval() {
        return appConfig.getConnectorStatusPolling().getInterval() * 60 * 1000;
    }

    public ConnectorStatusRefreshOnStartStop getConnectorStatusRefreshOnStartStop() {

        return appConfig.getStatusRefreshOnStartStop();
    }

    public boolean hasQRCodeScanner() {
        return appConfig.getQrScanner().isEnabled();
    }

    public List<QrCodeConfig> getQrScannerConfig() {
        return appConfig.getQrScanner().getConfig();
    }


    public boolean hasLogin() {
        return appConfig.getUserConfig().isHasLogin();
    }

    public boolean hasRegisterUser() {
        return appConfig.getUserConfig().isHasRegisterUser();
    }

    public boolean hasRememberUser() {
        return appConfig.getUserConfig().isHasRememberUser();
    }

    public boolean hasResetPassword() {
        return appConfig.getUserConfig().isHasResetPassword();
    }

    public boolean hasResetPasswordEnhanced() {
        return appConfig.getUserConfig().isHasResetPasswordEnhanced();
    }

    public boolean hasChangePassword() {
        return appConfig.getUserConfig().isHasChangePassword();
    }

    public boolean hasPasswordCriteria() {
        return appConfig.getUserConfig().getPasswordCriteria().isEnabled();
    }

    /**
     * Returns the regex as a string; compiling and matching it is left to callers, and
     * hasPasswordCriteria tells whether it should be applied.
     */
    public String getPasswordCriteria() {
        return appConfig.getUserConfig().getPasswordCriteria().getRegex();
    }

    public String getPasswordCriteriaHint() {
        return appConfig.getUserConfig().getPasswordCriteria().getHint();
    }


    public boolean useRoamingMarker() {
        return appConfig.getMapConfig().getStationMapDisplay().isUseRoamingMarker();
    }

    public OfflineStationDisplayMode getOfflineStationDisplayMode() {
        return appConfig.getMapConfig().getStationMapDisplay().getOfflineStationDisplayType();
    }

    public boolean hasGeoSearch() {
        return appConfig.getGeoSearch().isEnabled();
    }

    public GeoSearchMethod getGeoSearchMethod() {
        return appConfig.getGeoSearch().getMethod();
    }

    public Map<String, String> getGeoSearchRegex() {
        return appConfig.getGeoSearch().getRegex();
    }

    public String getEnvironment() {
        return serverConfig.getEnvironment();
    }

    public boolean hasMapInDetails() {
        return appConfig.isHasMapInDetails();
    }

    /**
     * This and getFilterConfig are the only getters backed by mappingConfig; the map keys are
     * whatever that config defines.
     */
    public Map<String, PlugTypeConfig> getPlugTypeConfig() {
        return mappingConfig.getPlugType();
    }

    public Map<String, ConnectorFilterConfig> getFilterConfig() {
        return mappingConfig.getFilterConfig();
    }

    public List<StationFilterConfig> getStationFilters()
    {
        return appConfig.getFilter().getStationFilters();
    }

    public OnboardingType getOnboardingType() {
        return appConfig.getOnboardingType();
    }

    public InitialMapConfig getInitialMapPosition()
    {
        return appConfig.getMapConfig().getInitialMapPosition();
    }

    public String getUserNamePrefix()
    {
        return appConfig.getUserConfig().getUserNamePrefix();
    }

    public int getSearchBoundary()
    {
        return appConfig.getGeoSearch().getSearchBoundary();
    }

    public boolean hasStoreCredentials(){return appConfig.isHasStoreCredentials();}

    public boolean hasInitialLogin(){return appConfig.isHasInitialLogin();}

    public boolean hasPushNotifications(){return appConfig.isHasPushNotifications();}

    /**
     * Either the default DefaultMarkerBuilderCreator or the one given to the four-argument
     * constructor, which may be null.
     */
    public MarkerBuilderCreator getMarkerBuilderCreator() { return markerBuilderCreator; }

    public OnlineContent getOnlineFAQ() {
        return appConfig.getOnlineFAQ(); }

    public OnlineContent getOnlinePrices() {
        return appConfig.getOnlinePrices(); }
}
