/*
 * Exposes the charging, roaming, reservation, transaction and card operations of a remote SOAP
 * service as Java methods that each return the service's reply as a model object. Every public
 * method follows the same path: build a SoapObject named after the operation in the shared
 * namespace, add its arguments as named properties, build a map from reply element names to model
 * classes, then hand everything to one of two inherited call helpers and cast what comes back to
 * the operation's response type. Which helper runs, and whether a session-key header is attached,
 * are both read from the OCCMobilityServiceProvider singleton and the stored preferences on every
 * call, so nothing is cached between requests. The only instance state is the service URI fixed at
 * construction.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice;

import android.content.Context;
import android.net.Uri;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.SoapServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.CancelReservationResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.CancelReservationV2Response;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.CardsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.ChargingResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.ConnStatusResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.CurrentChargingSessionResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.ListDynamicReservationsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.ListDynamicReservationsV2Response;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.ListTransactionsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.OperationResult;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.ReserveNowDefaultResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.ReserveNowDefaultV2Response;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.RoamingChargingResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapCard;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapChargingSessionInfo;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapDynamicReservationsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapDynamicReservationsV2Response;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTags;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransaction;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransactionsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.StationConnector;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;
import com.renriza.at.occapp.framework.io.connectors.model.User;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each call receives its own Context, used to read the stored session key and passed through to
 * the inherited helpers; apart from that Context and the URI, no other state reaches a request.
 */
public class MobileAppChargingServiceConnector extends SoapServiceConnector {
    /**
     * Used as the namespace of every request element and of the session-key header element, and
     * passed twice more to each call helper; all fourteen operations share it.
     */
    private static final String MOBILE_APP_CHARGING_SERVICE_NAMESPACE = "http://mobile.renriza.at/";
    /**
     * The operation-name constants from here down to GET_CARDS each become the local name of the
     * request SoapObject in exactly one public method.
     */
    private static final String START_CHARGING = "startCharging";
    private static final String STOP_CHARGING = "stopCharging";
    private static final String START_ROAMING_CHARGING = "startRoamingCharging";
    private static final String STOP_ROAMING_CHARGING = "stopRoamingCharging";
    private static final String GET_CONN_STATUS = "getConnStatus";
    private static final String RESERVE_NOW_DEFAULT = "reserveNowDefault";
    private static final String RESERVE_NOW_DEFAULTV2 = "reserveNowDefaultV2";
    private static final String LIST_DYNAMIC_RESERVATIONS = "listDynamicReservations";
    private static final String LIST_DYNAMIC_RESERVATIONSV2 = "listDynamicReservationsV2";
    private static final String CANCEL_RESERVATION = "cancelReservation";
    private static final String CANCEL_RESERVATIONV2 = "cancelReservationV2";
    private static final String LIST_TRANSACTIONS = "listTransactions";
    private static final String GET_CURRENT_CHARGING_SESSION = "getCurrentChargingSession";
    private static final String GET_CARDS = "getCards";
    /**
     * Local name of the header element built by addHeaders, placed in the same namespace as the
     * request.
     */
    private static final String SESSIONKEY = "sessionKey";

    /**
     * Endpoint for every call; its host is also looked up in the provider's
     * no-certificate-validation list, so a different URI can switch which call helper runs.
     */
    private Uri mServiceUri;

    /**
     * Stores the URI as given without any check; whatever getHost() returns for it is what every
     * later exemption-list lookup receives.
     */
    public MobileAppChargingServiceConnector(Uri serviceUri) {
        mServiceUri = serviceUri;
    }

    /**
     * Builds the SOAP header array for one request. When the provider reports dynamic session
     * handling, it returns a one-element array holding a sessionKey element whose text child is
     * the key currently stored in preferences; otherwise it returns null and the request is sent
     * with no header.
     */
    private Element[] addHeaders(Context context) {
        if(OCCMobilityServiceProvider.getInstance().hasDynamicSessionHandling()) {
            Element element = new Element().createElement(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, SESSIONKEY);
            // The key is read from preferences each time a header is built, not at construction,
            // so a key stored between two calls is the one carried by the second call.
            element.addChild(Element.TEXT, UserPrefUtils.getSessionKey(context));
            Element[] headers = {element};
            return headers;
        } else {
            // With session handling off, the helpers receive null rather than an empty array.
            return null;
        }
    }

    /**
     * Starts charging on the given connector for the user. Both objects are added whole under
     * "user" and "stationconnector", and the reply element startChargingResponse is paired with
     * ChargingResponse. The final cast throws ClassCastException if the helper returns an object
     * of another type. Nothing in this method throws InvalidSessionException directly; it can only
     * arise from the call helper.
     */
    public ChargingResponse startCharging(Context context, User user, StationConnector stationConnector) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, START_CHARGING);
        request.addProperty("user", user);
        request.addProperty("stationconnector", stationConnector);

        // Double-brace initialisation builds a new anonymous HashMap subclass on each call; each
        // key is an element name from the reply and each value the model class paired with it.
        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("startChargingResponse", ChargingResponse.class);
        }};

        // Picks the helper. callSoapOperationThroughHttps runs only when certificate validation is
        // switched on in the provider and the URI's host is absent from its no-validation list.
        // Example: validation on and host not listed goes to the first branch; validation on with
        // the host listed, or validation off for any host, goes to the else branch. The singleton
        // is asked twice, each time for its current value.
        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            // This helper takes ten arguments, one trailing null more than the other; apart from
            // that null, both receive the same request, header array, namespace, false flag, URI
            // and property map in the same order.
            return (ChargingResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            // addHeaders is called inside each branch rather than once before the if, so exactly
            // one header array is built per call whichever branch runs.
            return (ChargingResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Mirrors startCharging with only the operation name and reply key changed; both operations
     * return ChargingResponse, so a start reply and a stop reply share one type.
     */
    public ChargingResponse stopCharging(Context context, User user, StationConnector stationConnector) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, STOP_CHARGING);
        request.addProperty("user", user);
        request.addProperty("stationconnector", stationConnector);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("stopChargingResponse", ChargingResponse.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ChargingResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (ChargingResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Roaming start names the charge point by an EVSE id plus source and tag strings instead of
     * User and StationConnector objects, and pairs the reply with RoamingChargingResponse. The
     * three strings are added as given; none is checked for null or empty here.
     */
    public RoamingChargingResponse startRoamingCharging(Context context, String evseid, String source, String tag) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, START_ROAMING_CHARGING);
        request.addProperty("evseid", evseid);
        request.addProperty("source", source);
        request.addProperty("tag", tag);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("startRoamingChargingResponse", RoamingChargingResponse.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (RoamingChargingResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (RoamingChargingResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Same request shape as startRoamingCharging under the stopRoamingCharging operation name,
     * returning the same RoamingChargingResponse type.
     */
    public RoamingChargingResponse stopRoamingCharging(Context context, String evseid, String source, String tag) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, STOP_ROAMING_CHARGING);
        request.addProperty("evseid", evseid);
        request.addProperty("source", source);
        request.addProperty("tag", tag);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("stopRoamingChargingResponse", RoamingChargingResponse.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (RoamingChargingResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (RoamingChargingResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Asks for the status of one connector. Unlike the charging calls, the StationConnector goes
     * under the property name "station", not "stationconnector", so renaming it changes the
     * request element the service receives. No User is added, so apart from the optional
     * session-key header this request carries only the connector.
     */
    public ConnStatusResponse getConnStatus(Context context, StationConnector stationConnector) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, GET_CONN_STATUS);
        request.addProperty("station", stationConnector);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("getConnStatusResponse", ConnStatusResponse.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ConnStatusResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (ConnStatusResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Reserves a connector for the user. The StationConnector is not sent whole: its station key
     * and connector are read into separate "stationID" and "connector" properties, so a null
     * stationConnector throws NullPointerException before any request is sent. The map lists three
     * element names, pairing the outer reply with ReserveNowDefaultResponse, "return" with
     * SoapReservationResponse and "reservation" with SoapReservation.
     */
    public ReserveNowDefaultResponse reserveNowDefault(Context context, User user, StationConnector stationConnector) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, RESERVE_NOW_DEFAULT);

        request.addProperty("stationID", stationConnector.getStationKey());
        request.addProperty("connector", stationConnector.getConnector());
        request.addProperty("user", user);

        // "return" is a generic element name that appears in several maps in this class with
        // different classes; since each map is built inside its own call, the pairings never mix
        // between operations.
        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("reserveNowDefaultResponse", ReserveNowDefaultResponse.class);
            put("return", SoapReservationResponse.class);
            put("reservation", SoapReservation.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ReserveNowDefaultResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (ReserveNowDefaultResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * The V2 reservation names the charge point by an EVSE id and a tag string instead of station
     * key, connector and User. Its map reuses SoapReservationResponse and SoapReservation for
     * "return" and "reservation", so only the outer response class differs from reserveNowDefault.
     */
    public ReserveNowDefaultV2Response reserveNowDefaultV2(Context context, String evseId, String tag) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, RESERVE_NOW_DEFAULTV2);
        request.addProperty("evseId", evseId);
        request.addProperty("tag", tag);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("reserveNowDefaultV2Response", ReserveNowDefaultV2Response.class);
            put("return", SoapReservationResponse.class);
            put("reservation", SoapReservation.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ReserveNowDefaultV2Response) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (ReserveNowDefaultV2Response) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Lists the user's reservations. Only the contract key of the User is sent, under "tag", so a
     * null User throws NullPointerException on the first line, while a null contract key is added
     * unchanged.
     */
    public ListDynamicReservationsResponse listDynamicReservations(Context context, User user) throws IOException, XmlPullParserException, InvalidSessionException {
        String userTag = user.getContractKey();
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, LIST_DYNAMIC_RESERVATIONS);
        request.addProperty("tag", userTag);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("listDynamicReservationsResponse", ListDynamicReservationsResponse.class);
            put("return", SoapDynamicReservationsResponse.class);
            // The same "result" to OperationResult pairing appears in listDynamicReservationsV2
            // and listTransactions.
            put("result", OperationResult.class);
            put("reservations", SoapReservation.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ListDynamicReservationsResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (ListDynamicReservationsResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }


    /**
     * Same request as listDynamicReservations, the contract key again sent as "tag", but under the
     * V2 operation name; the reply map swaps in the V2 wrapper and reservation classes.
     */
    public ListDynamicReservationsV2Response listDynamicReservationsV2(Context context, User user) throws IOException, XmlPullParserException, InvalidSessionException {
        String userTag = user.getContractKey();

        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, LIST_DYNAMIC_RESERVATIONSV2);
        request.addProperty("tag", userTag);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("listDynamicReservationsV2Response", ListDynamicReservationsV2Response.class);
            put("return", SoapDynamicReservationsV2Response.class);
            put("result", OperationResult.class);
            // Reservations in this reply are paired with SoapReservationV2; cancelReservationV2
            // accepts only that type and cancelReservation only SoapReservation, so each list
            // matches its own cancel call.
            put("reservations", SoapReservationV2.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ListDynamicReservationsV2Response) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (ListDynamicReservationsV2Response) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Cancels a reservation by sending only its station key as "stationID" and its reservation id
     * as "reservationId"; no other field of the SoapReservation is sent. A null argument throws
     * NullPointerException before any call is made.
     */
    public CancelReservationResponse cancelReservation(Context context, SoapReservation soapReservation) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, CANCEL_RESERVATION);
        request.addProperty("stationID", soapReservation.getStationKey());
        request.addProperty("reservationId", soapReservation.getReservationID());

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("cancelReservationResponse", CancelReservationResponse.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (CancelReservationResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (CancelReservationResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * The V2 cancel reads the EVSE id and reservation id from the SoapReservationV2. The property
     * name "reservationId" is the same as in the first version, while "stationID" becomes
     * "evseId".
     */
    public CancelReservationV2Response cancelReservationV2(Context context, SoapReservationV2 soapReservationV2) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, CANCEL_RESERVATIONV2);
        request.addProperty("evseId", soapReservationV2.getEvseId());
        request.addProperty("reservationId", soapReservationV2.getReservationID());

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("cancelReservationV2Response", CancelReservationV2Response.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (CancelReservationV2Response) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (CancelReservationV2Response) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Lists the user's transactions between two dates. The User and both Date objects are added as
     * they are: this method does not format the dates, does not check that sessionDateFrom
     * precedes sessionDateTo, and does not reject nulls.
     */
    public ListTransactionsResponse listTransactions(Context context, User user, Date sessionDateFrom, Date sessionDateTo) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, LIST_TRANSACTIONS);
        request.addProperty("user", user);
        request.addProperty("sessionDateFrom", sessionDateFrom);
        request.addProperty("sessionDateTo", sessionDateTo);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("listTransactionsResponse", ListTransactionsResponse.class);
            put("return", SoapTransactionsResponse.class);
            put("result", OperationResult.class);
            put("transactions", SoapTransaction.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ListTransactionsResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (ListTransactionsResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Fetches the charging session on the given connector for the user, sending both objects whole
     * under the same property names as startCharging and stopCharging. Here "return" is paired
     * with SoapChargingSessionInfo, unlike the reservation calls where it maps to a reservation
     * response class.
     */
    public CurrentChargingSessionResponse getCurrentChargingSession(Context context, User user, StationConnector stationConnector) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, GET_CURRENT_CHARGING_SESSION);
        request.addProperty("user", user);
        request.addProperty("stationconnector", stationConnector);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("getCurrentChargingSessionResponse", CurrentChargingSessionResponse.class);
            put("return", SoapChargingSessionInfo.class);
        }};

        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (CurrentChargingSessionResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (CurrentChargingSessionResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }

    /**
     * Fetches the user's cards. Its map differs from the others: "result" is paired with
     * SoapRegisterServiceResult from the register service's model package instead of
     * OperationResult, and it adds a "getTags" element paired with SoapTags and "cards" paired
     * with SoapCard. A change to that register-service result class therefore also affects how
     * this reply is mapped.
     */
    public CardsResponse getCards(Context context, User user) throws IOException, XmlPullParserException, InvalidSessionException {
        SoapObject request = new SoapObject(MOBILE_APP_CHARGING_SERVICE_NAMESPACE, GET_CARDS);
        request.addProperty("user", user);

        Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>() {{
            put("getCardsResponse", CardsResponse.class);
            put("getTags", SoapTags.class);
            put("result", SoapRegisterServiceResult.class);
            put("cards", SoapCard.class);
        }};

        // Same selection rule as the other thirteen operations; each method repeats the condition,
        // so a change to the rule must be made in all fourteen.
        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (CardsResponse) callSoapOperationThroughHttps(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null,
                    null);
        } else {
            return (CardsResponse) callSoapOperationThroughHttpsWithNoServerCheck(context,
                    request,
                    addHeaders(context),
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    false,
                    mServiceUri,
                    MOBILE_APP_CHARGING_SERVICE_NAMESPACE,
                    propertyMap,
                    null);
        }
    }
}
