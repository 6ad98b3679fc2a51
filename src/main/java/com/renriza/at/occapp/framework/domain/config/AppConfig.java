/*
 * Holds the app's feature settings as one plain bean: operator identity, a set of on/off feature
 * flags and references to nested config objects for polling, search, scanner, user, filter and map
 * behaviour. Every member is a getter or setter with no validation or defaults beyond Java's own,
 * so callers read whatever was last set.
 */
package com.renriza.at.occapp.framework.domain.config;

public class AppConfig {

    /**
     * Strings start as null and are stored as given, with no check of format or emptiness.
     */
    private String countryCode;
    private String operatorId;
    private String operatorDisplayName;
    /**
     * Null until set. A null value is not the same as OnboardingType.None, so callers must handle
     * both.
     */
    private OnboardingType onboardingType;
    /**
     * This and the other primitive boolean flags read false until set. They have no unset state,
     * so an absent setting and an explicit false look the same.
     */
    private boolean hasPushNotifications;
    private boolean hasInitialLogin;
    private boolean hasStoreCredentials;
    private boolean hasRemoteCharge;
    private boolean hasReservations;
    private boolean hasPrices;
    private boolean hasListTransactions;
    private boolean hasNews;
    private boolean hasDirectPayment;
    /**
     * This and the other nested config fields start as null. Callers must null-check the result
     * of, for example, getStatusRefreshOnStartStop() before reading from it.
     */
    private ConnectorStatusRefreshOnStartStop statusRefreshOnStartStop;
    private EvseIdSearchConfig evseIdSearch;
    /**
     * Holds the start method and the interval used for connector status polling, as defined in
     * ConnectorStatusPollingConfig.
     */
    private ConnectorStatusPollingConfig connectorStatusPolling;
    private QrScannerConfig qrScanner;
    private UserConfig userConfig;
    private GeoSearchConfig geoSearch;
    /**
     * Primitive flag for the details view: false until set, like the flags above.
     */
    private boolean hasMapInDetails;
    private boolean hasTransactionsButtonInDetails;
    /**
     * Carries both the connector filter strings and the station filter list.
     */
    private FilterConfig filter;
    private MapConfig mapConfig;
    /**
     * onlinePrices and onlineFAQ share the OnlineContent type but are separate fields, and setting
     * one leaves the other unchanged.
     */
    private OnlineContent onlinePrices;
    private OnlineContent onlineFAQ;


    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorDisplayName() { return operatorDisplayName; }

    public void setOperatorDisplayName(String operatorDisplayName) { this.operatorDisplayName = operatorDisplayName; }

    public OnboardingType getOnboardingType() {
        return onboardingType;
    }

    public void setOnboardingType(OnboardingType onboardingType) {
        this.onboardingType = onboardingType;
    }

    public boolean isHasPushNotifications() {
        return hasPushNotifications;
    }

    public void setHasPushNotifications(boolean hasPushNotifications) {
        this.hasPushNotifications = hasPushNotifications;
    }

    public boolean isHasInitialLogin() {
        return hasInitialLogin;
    }

    public void setHasInitialLogin(boolean hasInitialLogin) {
        this.hasInitialLogin = hasInitialLogin;
    }

    public boolean isHasStoreCredentials() {
        return hasStoreCredentials;
    }

    public void setHasStoreCredentials(boolean hasStoreCredentials) {
        this.hasStoreCredentials = hasStoreCredentials;
    }

    public boolean isHasRemoteCharge() {
        return hasRemoteCharge;
    }

    public void setHasRemoteCharge(boolean hasRemoteCharge) {
        this.hasRemoteCharge = hasRemoteCharge;
    }

    public boolean isHasReservations() {
        return hasReservations;
    }

    public void setHasReservations(boolean hasReservations) {
        this.hasReservations = hasReservations;
    }

    public boolean isHasPrices() {
        return hasPrices;
    }

    public void setHasPrices(boolean hasPrices) {
        this.hasPrices = hasPrices;
    }

    public boolean isHasListTransactions() {
        return hasListTransactions;
    }

    public void setHasListTransactions(boolean hasListTransactions) {
        this.hasListTransactions = hasListTransactions;
    }

    public boolean isHasNews() {
        return hasNews;
    }

    public void setHasNews(boolean hasNews) {
        this.hasNews = hasNews;
    }

    public boolean isHasDirectPayment() { return hasDirectPayment; }

    public void setHasDirectPayment(boolean hasDirectPayment) { this.hasDirectPayment = hasDirectPayment;}

    public ConnectorStatusRefreshOnStartStop getStatusRefreshOnStartStop() {
        return statusRefreshOnStartStop;
    }

    public void setStatusRefreshOnStartStop(ConnectorStatusRefreshOnStartStop statusRefreshOnStartStop) {
        this.statusRefreshOnStartStop = statusRefreshOnStartStop;
    }

    public EvseIdSearchConfig getEvseIdSearch() {
        return evseIdSearch;
    }

    public void setEvseIdSearch(EvseIdSearchConfig evseIdSearch) {
        this.evseIdSearch = evseIdSearch;
    }

    public ConnectorStatusPollingConfig getConnectorStatusPolling() {
        return connectorStatusPolling;
    }

    public void setConnectorStatusPolling(ConnectorStatusPollingConfig connectorStatusPolling) {
        this.connectorStatusPolling = connectorStatusPolling;
    }

    /**
     * Getters return the stored reference itself, so changing the returned object changes this
     * config as well.
     */
    public QrScannerConfig getQrScanner() { return qrScanner; }

    public void setQrScanner(QrScannerConfig qrScanner) { this.qrScanner = qrScanner; }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public GeoSearchConfig getGeoSearch() {
        return geoSearch;
    }

    public void setGeoSearch(GeoSearchConfig geoSearch) {
        this.geoSearch = geoSearch;
    }

    public boolean isHasMapInDetails() {
        return hasMapInDetails;
    }

    public void setHasMapInDetails(boolean hasMapInDetails) {
        this.hasMapInDetails = hasMapInDetails;
    }

    public boolean isHasTransactionsButtonInDetails() { return hasTransactionsButtonInDetails; }

    public void setHasTransactionsButtonInDetails(boolean hasTransactionsButtonInDetails) { this.hasTransactionsButtonInDetails = hasTransactionsButtonInDetails; }

    public FilterConfig getFilter() {
        return filter;
    }

    public void setFilter(FilterConfig filter) {
        this.filter = filter;
    }

    public MapConfig getMapConfig() { return mapConfig; }

    public void setMapConfig(MapConfig mapConfig) { this.mapConfig = mapConfig; }

    public OnlineContent getOnlinePrices() { return onlinePrices; }

    public void setOnlinePrices(OnlineContent onlinePrices) { this.onlinePrices = onlinePrices; }

    public OnlineContent getOnlineFAQ() { return onlineFAQ; }

    public void setOnlineFAQ(OnlineContent onlineFAQ) { this.onlineFAQ = onlineFAQ; }

}
