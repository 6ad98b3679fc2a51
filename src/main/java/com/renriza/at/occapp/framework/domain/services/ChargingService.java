/*
 * Wraps the mobile-app charging service and the EVSE POI status service behind static calls for
 * reserving, cancelling, listing reservations and transactions, starting and stopping charging,
 * and reading connector status. Each public call resolves a charging-service URI from the mobility
 * service provider or from the local providers table, builds a fresh connector object, translates
 * the customer into a service user, and maps IOException to ConnectionException and
 * XmlPullParserException to RuntimeException. When the service reports an invalid session and a
 * password is saved, the call logs in again through AuthenticationService and retries once.
 * Connector and station statuses read from the services are written back into the local charging
 * database, either through the content resolver or through direct SQL in one transaction.
 */
package com.renriza.at.occapp.framework.domain.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.model.ChargeAction;
import com.renriza.at.occapp.framework.domain.model.ChargeActionType;
import com.renriza.at.occapp.framework.domain.model.ChargingMethodType;
import com.renriza.at.occapp.framework.domain.model.ChargingSession;
import com.renriza.at.occapp.framework.domain.model.ChargingStationInfo;
import com.renriza.at.occapp.framework.domain.model.ChargingStationProvider;
import com.renriza.at.occapp.framework.domain.model.ConnectorStatus;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.ChargeActionResult;
import com.renriza.at.occapp.framework.domain.model.results.ValidateChargeActionResult;
import com.renriza.at.occapp.framework.io.connectors.evsepoiservice.EVSEPOIServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model.ConnectorStatusResponse;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.MobileAppChargingServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.ConnStatusResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapChargingSessionInfo;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransactionsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.StationConnector;
import com.renriza.at.occapp.framework.io.connectors.model.User;
import com.renriza.at.occapp.framework.io.translators.soap.ChargingSessionTranslator;
import com.renriza.at.occapp.framework.io.translators.soap.CustomerTranslator;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingDatabase;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ChargingService {

    /**
     * Tag for the Log.d timing and status messages written while updating EVSE POI connector
     * statuses.
     */
    private static final String LOG_TAG = ChargingService.class.getSimpleName();

    /**
     * Projection used when the providers content URI is queried for a service URI;
     * PROVIDER_SERVICE_URI is the cursor column index of the matching PROJECTION entry, so the two
     * must be changed together.
     */
    private interface ProviderQuery {
        int PROVIDER_SERVICE_URI = 0;

        String[] PROJECTION = {
                "provider_service_uri"
        };
    }

    /**
     * A null station info counts the same as one that supports OCC, so only a known station
     * without OCC support yields NO_METHOD_SUPPORTED. For example, a null station with
     * authenticated true gives AUTHENTICATED_PREFER_OCC, and with authenticated false gives OCC.
     */
    public static ValidateChargeActionResult validateChargeAction(ChargingStationInfo chargingStationInfo, boolean authenticated) {
        if (chargingStationInfo == null || chargingStationInfo.isSupportedOCC()) {
            return authenticated ? ValidateChargeActionResult.AUTHENTICATED_PREFER_OCC : ValidateChargeActionResult.OCC;
        }
        
        return ValidateChargeActionResult.NO_METHOD_SUPPORTED;
    }

    /**
     * Reserves one connector of a station for the customer, returning null without any request
     * when the provider has no charging-service URI. The connector key arrives as text and is
     * parsed to an int, so a non-numeric key throws NumberFormatException before the service is
     * contacted.
     */
    public static SoapReservationResponse reserveNowDefault(Context context,
                                                            MobilityServiceProvider mobilityServiceProvider,
															Customer customer,
                                                            String contractKey,
                                                            String stationId,
                                                            String connectorKey) throws InvalidSessionException {
		MobileAppChargingServiceConnector mobileAppChargingServiceConnector;

		Uri chargingServiceUri = mobilityServiceProvider.getChargingServiceUri();
		if (chargingServiceUri == null) return null;

		mobileAppChargingServiceConnector = new MobileAppChargingServiceConnector(chargingServiceUri);

		User user = CustomerTranslator.toUser(context, customer);

		// A non-null contract key overrides the one the translator put on the user; null keeps the
		// customer's own key.
		if (contractKey != null) {
			user.setContractKey(contractKey);
		}

        StationConnector stationConnector = new StationConnector(stationId, Integer.parseInt(connectorKey));

        try {
            return mobileAppChargingServiceConnector.reserveNowDefault(context, user, stationConnector)
                    .getResponse();
        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while reserving station", e);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while reserving station", e);
        } catch (InvalidSessionException e) {
            // Without a saved password a fresh login is impossible, so the invalid-session
            // exception goes straight back to the caller.
            if (!UserPrefUtils.hasPassword(context)) {
                throw e;
            }

            // If the relogin succeeds the same request is sent once more with the same user and
            // connector; an invalid session on this second attempt is not caught here and
            // propagates.
            boolean relogin = AuthenticationService.relogin(context, mobilityServiceProvider);

            if (!relogin) {
                throw e;
            }

            try {
                return mobileAppChargingServiceConnector.reserveNowDefault(context, user, stationConnector)
                        .getResponse();
            } catch (IOException iOException) {
                throw new ConnectionException("Connection error occurred while reserving station", e);
            } catch (XmlPullParserException xmlPullParserException) {
                throw new RuntimeException("Error occurred while reserving station", e);
            }
        }
	}

    /**
     * Reserves a station by station id and contract key alone, with no connector; returns null
     * when the provider has no charging-service URI. The user object is built only to carry the
     * contract key that is sent.
     */
    public static SoapReservationResponse reserveNowDefaultV2(Context context,
                                                            MobilityServiceProvider mobilityServiceProvider,
                                                            Customer customer,
                                                            String contractKey,
                                                            String stationId) throws InvalidSessionException {
        MobileAppChargingServiceConnector mobileAppChargingServiceConnector;
        SoapReservationResponse soapReservationResponse;
        Uri chargingServiceUri = mobilityServiceProvider.getChargingServiceUri();

        if (chargingServiceUri == null) return null;

        mobileAppChargingServiceConnector = new MobileAppChargingServiceConnector(chargingServiceUri);

        User user = CustomerTranslator.toUser(context, customer);

        if (contractKey != null) {
            user.setContractKey(contractKey);
        }

        try {
            soapReservationResponse = mobileAppChargingServiceConnector.reserveNowDefaultV2(context, stationId, user.getContractKey()).getResponse();
            // The station id passed in is written into the returned reservation's station key, so
            // callers holding the response can see which station it belongs to.
            SoapReservation reservation = soapReservationResponse.getReservation();
            reservation.setStationKey(stationId);
            return soapReservationResponse;
        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while reserving station", e);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while reserving station", e);
        } catch (InvalidSessionException e) {
            if (!UserPrefUtils.hasPassword(context)) {
                throw e;
            }

            boolean relogin = AuthenticationService.relogin(context, mobilityServiceProvider);

            if (!relogin) {
                throw e;
            }

            try {
                soapReservationResponse = mobileAppChargingServiceConnector.reserveNowDefaultV2(context, stationId, user.getContractKey()).getResponse();
                // On the retry path a null response is returned as null instead of being
                // dereferenced.
                if (soapReservationResponse != null) {
                    SoapReservation reservation = soapReservationResponse.getReservation();
                    reservation.setStationKey(stationId);
                    return soapReservationResponse;
                } else {
                    return null;
                }
            } catch (IOException iOException) {
                throw new ConnectionException("Connection error occurred while reserving station", e);
            } catch (XmlPullParserException xmlPullParserException) {
                throw new RuntimeException("Error occurred while reserving station", e);
            }
        }
    }

	/**
	 * Fetches the customer's current reservations from the charging service; null means the
	 * provider has no charging-service URI, not that there are no reservations.
	 */
	public static List<SoapReservation> getListDynamicReservations(Context context,
																   MobilityServiceProvider mobilityServiceProvider,
																   Customer customer) throws InvalidSessionException {
		MobileAppChargingServiceConnector mobileAppChargingServiceConnector;

		Uri chargingServiceUri = mobilityServiceProvider.getChargingServiceUri();

		if (chargingServiceUri == null) {
			return null;
		}

		mobileAppChargingServiceConnector = new MobileAppChargingServiceConnector(chargingServiceUri);

		User user = CustomerTranslator.toUser(context, customer);

		// The reservation list is read through two nested response objects of the service reply.
		try {
			return mobileAppChargingServiceConnector.listDynamicReservations(context, user)
					.getReservationResponse()
					.getReservations();
		} catch (IOException e) {
			throw new ConnectionException("Connection error occurred while fetching reservations", e);
		} catch (XmlPullParserException e) {
			throw new RuntimeException("Error occurred while fetching reservations", e);
		} catch (InvalidSessionException e) {
			// Same relogin rule as the other calls: only with a saved password, and the request is
			// repeated exactly once after a successful login.
			if (!UserPrefUtils.hasPassword(context)) {
				throw e;
			}

			boolean relogin = AuthenticationService.relogin(context, mobilityServiceProvider);

			if (!relogin) {
				throw e;
			}

			try {
				return mobileAppChargingServiceConnector.listDynamicReservations(context, user)
						.getReservationResponse()
						.getReservations();
			} catch (IOException iOException) {
				throw new ConnectionException("Connection error occurred while fetching reservations", e);
			} catch (XmlPullParserException xmlPullParserException) {
				throw new RuntimeException("Error occurred while fetching reservations", e);
			}
		}
	}

    /**
     * Same flow as getListDynamicReservations but against the V2 listing, which returns
     * SoapReservationV2 items; null again means no charging-service URI.
     */
    public static List<SoapReservationV2> getListDynamicReservationsV2(Context context,
                                                                   MobilityServiceProvider mobilityServiceProvider,
                                                                   Customer customer) throws InvalidSessionException {
        MobileAppChargingServiceConnector mobileAppChargingServiceConnector;

        Uri chargingServiceUri = mobilityServiceProvider.getChargingServiceUri();

        if (chargingServiceUri == null) {
            return null;
        }

        mobileAppChargingServiceConnector = new MobileAppChargingServiceConnector(chargingServiceUri);

        User user = CustomerTranslator.toUser(context, customer);

        try {
            // The V2 reply nests the list under its own V2 response object.
            return mobileAppChargingServiceConnector.listDynamicReservationsV2(context, user)
                    .getReservationV2Response()
                    .getReservationsV2();
        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while fetching reservations", e);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while fetching reservations", e);
        } catch (InvalidSessionException e) {
            // An invalid session is rethrown unless a saved password allows a relogin and a single
            // retry.
            if (!UserPrefUtils.hasPassword(context)) {
                throw e;
            }

            boolean relogin = AuthenticationService.relogin(context, mobilityServiceProvider);

            if (!relogin) {
                throw e;
            }

            try {
                return mobileAppChargingServiceConnector.listDynamicReservationsV2(context, user)
                        .getReservationV2Response()
                        .getReservationsV2();
            } catch (IOException iOException) {
                throw new ConnectionException("Connection error occurred while fetching reservations", e);
            } catch (XmlPullParserException xmlPullParserException) {
                throw new RuntimeException("Error occurred while fetching reservations", e);
            }
        }
    }

    /**
     * Lists the customer's transactions between the two dates, which are passed to the service
     * unchanged; returns the whole transactions response, or null when the provider has no
     * charging-service URI.
     */
    public static SoapTransactionsResponse getListTransactions(Context context,
                                                               MobilityServiceProvider mobilityServiceProvider,
                                                               Customer customer,
                                                               Date dateFrom,
                                                               Date dateTo) throws InvalidSessionException {
        MobileAppChargingServiceConnector mobileAppChargingServiceConnector;

        Uri chargingServiceUri = mobilityServiceProvider.getChargingServiceUri();

        if (chargingServiceUri == null) {
            return null;
        }

        mobileAppChargingServiceConnector = new MobileAppChargingServiceConnector(chargingServiceUri);

        User user = CustomerTranslator.toUser(context, customer);

        try {
            return mobileAppChargingServiceConnector.listTransactions(context, user, dateFrom, dateTo)
                    .getTransactionsResponse();
        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while fetching transactions", e);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while fetching transactions", e);
        } catch (InvalidSessionException e) {
            // Relogin and one retry follow the same rule as the reservation calls.
            if (!UserPrefUtils.hasPassword(context)) {
                throw e;
            }

            boolean relogin = AuthenticationService.relogin(context, mobilityServiceProvider);

            if (!relogin) {
                throw e;
            }

            try {
                return mobileAppChargingServiceConnector.listTransactions(context, user, dateFrom, dateTo)
                        .getTransactionsResponse();
            } catch (IOException iOException) {
                throw new ConnectionException("Connection error occurred while fetching transactions", e);
            } catch (XmlPullParserException xmlPullParserException) {
                throw new RuntimeException("Error occurred while fetching transactions", e);
            }
        }
    }

    /**
     * Cancels a reservation and returns the service's result text; when the provider has no
     * charging-service URI it returns an empty string instead of null, so callers must treat empty
     * as not sent.
     */
    public static String cancelReservation(Context context,
                                           MobilityServiceProvider mobilityServiceProvider,
                                           SoapReservation soapReservation) throws InvalidSessionException {
		MobileAppChargingServiceConnector mobileAppChargingServiceConnector;

		Uri chargingServiceUri = mobilityServiceProvider.getChargingServiceUri();
        if (chargingServiceUri == null) return "";

		mobileAppChargingServiceConnector = new MobileAppChargingServiceConnector(chargingServiceUri);

		// No customer is translated here, so the reservation object alone identifies what to
		// cancel.
		try {
			return mobileAppChargingServiceConnector.cancelReservation(context, soapReservation)
                    .getResult();
		} catch (IOException e) {
			throw new ConnectionException("Connection error occurred while canceling reservation", e);
		} catch (XmlPullParserException e) {
			throw new RuntimeException("Error occurred while canceling reservation", e);
		} catch (InvalidSessionException e) {
			// Without a saved password the invalid-session exception is rethrown; otherwise a
			// successful relogin leads to exactly one more cancel request.
			if (!UserPrefUtils.hasPassword(context)) {
				throw e;
			}

			boolean relogin = AuthenticationService.relogin(context, mobilityServiceProvider);

			if (!relogin) {
				throw e;
			}

			try {
				return mobileAppChargingServiceConnector.cancelReservation(context, soapReservation)
						.getResult();
			} catch (IOException iOException) {
				throw new ConnectionException("Connection error occurred while canceling reservation", e);
			} catch (XmlPullParserException xmlPullParserException) {
				throw new RuntimeException("Error occurred while canceling reservation", e);
			}
		}
	}

    /**
     * V2 counterpart of cancelReservation for SoapReservationV2 items, with the same empty-string
     * result when no charging-service URI exists.
     */
    public static String cancelReservationV2(Context context,
                                             MobilityServiceProvider mobilityServiceProvider,
                                             SoapReservationV2 soapReservationV2) throws InvalidSessionException {
        MobileAppChargingServiceConnector mobileAppChargingServiceConnector;

        Uri chargingServiceUri = mobilityServiceProvider.getChargingServiceUri();
        if (chargingServiceUri == null) return "";

        mobileAppChargingServiceConnector = new MobileAppChargingServiceConnector(chargingServiceUri);

        try {
            return mobileAppChargingServiceConnector.cancelReservationV2(context, soapReservationV2)
                    .getResult();
        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while canceling reservation", e);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while canceling reservation", e);
        } catch (InvalidSessionException e) {
            // Relogin is tried only with a saved password, and the cancel is repeated once after
            // it succeeds.
            if (!UserPrefUtils.hasPassword(context)) {
                throw e;
            }

            boolean relogin = AuthenticationService.relogin(context, mobilityServiceProvider);

            if (!relogin) {
                throw e;
            }

            try {
                return mobileAppChargingServiceConnector.cancelReservationV2(context, soapReservationV2)
                        .getResult();
            } catch (IOException iOException) {
                throw new ConnectionException("Connection error occurred while canceling reservation", e);
            } catch (XmlPullParserException xmlPullParserException) {
                throw new RuntimeException("Error occurred while canceling reservation", e);
            }
        }
    }

	/**
	 * Reads the customer's current charging session on one station connector. IOException and
	 * InvalidSessionException are left to the caller, unlike the public calls, so
	 * getChargingSession decides how to map them; no relogin happens here.
	 */
	private static SoapChargingSessionInfo fetchCurrentChargingSession(Context context,
                                                                       Uri chargingServiceUri,
																	   Customer customer,
																	   String stationKey,
																	   int connectorKey) throws IOException, InvalidSessionException {
		SoapChargingSessionInfo soapChargingSessionInfo;

		MobileAppChargingServiceConnector mobileAppChargingServiceConnector =
				new MobileAppChargingServiceConnector(chargingServiceUri);

		User user = CustomerTranslator.toUser(context, customer);

		StationConnector stationConnector = new StationConnector(stationKey, connectorKey);

        try {
			soapChargingSessionInfo = mobileAppChargingServiceConnector.getCurrentChargingSession(context,
                    user, stationConnector).getResult();
        } catch (XmlPullParserException e) {
        	throw new RuntimeException("Error occurred while getting current charging session", e);
        }

        return soapChargingSessionInfo;
    }

    /**
     * Runs a charge action against the given service URI and returns the service's raw result
     * text. On an invalid session with a saved password it logs in again against the OCC mobility
     * service provider singleton, whatever provider the caller used, and retries once; IOException
     * from the first attempt is left to the caller.
     */
    private static String performOccChargeAction(Context context,
                                                 Uri chargingServiceUri,
                                                 Customer customer,
                                                 String stationKey,
                                                 int connectorKey,
                                                 ChargeActionType chargeActionType,
                                                 String evseId,
                                                 String source) throws IOException, InvalidSessionException {
        MobileAppChargingServiceConnector mobileAppChargingServiceConnector =
                new MobileAppChargingServiceConnector(chargingServiceUri);

        User user = CustomerTranslator.toUser(context, customer);

        StationConnector stationConnector = new StationConnector(stationKey, connectorKey);
        try {
            return performOCCChargingAction(context, chargeActionType, evseId, source, mobileAppChargingServiceConnector, user, stationConnector);
		} catch (XmlPullParserException e) {
        	throw new RuntimeException("Error occurred while performing charge action", e);
        } catch (InvalidSessionException e) {
            if (!UserPrefUtils.hasPassword(context)) {
                throw e;
            }

            boolean relogin = AuthenticationService.relogin(context, OCCMobilityServiceProvider.getInstance());

            if (!relogin) {
                throw e;
            }

            try {
                return performOCCChargingAction(context, chargeActionType, evseId, source, mobileAppChargingServiceConnector, user, stationConnector);
            } catch (IOException ioException) {
                throw new ConnectionException("Connection error occurred while performing charge action", e);
            } catch (XmlPullParserException xmlPullParserException) {
                throw new RuntimeException("Error occurred while performing charge action", e);
            }
        }
    }

    /**
     * Chooses the service request from the action type: START_RESERVED and START both send
     * startCharging, STOP sends stopCharging, and the two roaming types address the connector by
     * evse id and source with the user's contract key instead of by station and connector. Any
     * other type throws.
     */
    private static String performOCCChargingAction(Context context, ChargeActionType chargeActionType, String evseId,
                                                   String source, MobileAppChargingServiceConnector mobileAppChargingServiceConnector,
                                                   User user, StationConnector stationConnector) throws IOException, XmlPullParserException, InvalidSessionException {
        switch (chargeActionType) {
            case START_RESERVED:
            case START:
				return mobileAppChargingServiceConnector.startCharging(context, user, stationConnector).getResult();
            case STOP:
				return mobileAppChargingServiceConnector.stopCharging(context, user, stationConnector).getResult();
            case START_ROAMING:
				return mobileAppChargingServiceConnector.startRoamingCharging(context, evseId, source, user.getContractKey()).getResult();
            case STOP_ROAMING:
				return mobileAppChargingServiceConnector.stopRoamingCharging(context, evseId, source, user.getContractKey()).getResult();
            default:
                throw new RuntimeException("Error occurred while performing charge action. Unknown charge action type");
        }
    }

    /**
     * Returns the current status of one connector, or null when none could be read. Which service
     * is asked depends on the OCC provider singleton: the SOAP charging service by station and
     * connector key, or the EVSE POI service by evse id.
     */
    private static ConnectorStatus fetchConnectorStatus(Context context, Uri chargingServiceUri, String stationKey, int connectorKey, String evseId) throws InvalidSessionException {
        String statusString = null;
        if (!OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
            MobileAppChargingServiceConnector mobileAppChargingServiceConnector = new MobileAppChargingServiceConnector(chargingServiceUri);
            ConnStatusResponse soapConnStatusResponse;
            try {
                soapConnStatusResponse = mobileAppChargingServiceConnector.getConnStatus(context, new StationConnector(stationKey, connectorKey));
            } catch (XmlPullParserException e) {
                throw new RuntimeException("Error occurred while getting connector status", e);
            } catch (IOException e) {
                throw new ConnectionException("Connection error occurred while getting connector status", e);
            }

            // A reply with no result, fault code S:Server and fault string Session invalid clears
            // the customer from the session and leaves the status null; any other reply supplies
            // its result as the status text.
            if (soapConnStatusResponse.getResult() == null &&
                    soapConnStatusResponse.getFaultcode().equals("S:Server") &&
                    soapConnStatusResponse.getFaultstring().equals("Session invalid")) {
                Session.getInstance().clearCustomer(context);
            } else {
                statusString = soapConnStatusResponse.getResult();
            }
        } else {
            // On the EVSE POI path the given service URI is used as the EVSE POI base, and only
            // one evse id is sent, so only the first array element is read.
            EVSEPOIServiceConnector evsePoiServiceConnector = new EVSEPOIServiceConnector(chargingServiceUri);
            try {
                Set<String> evseIds = new HashSet<>();
                evseIds.add(evseId);
                JSONArray connectorStatusArray = evsePoiServiceConnector.getUpdatedConnectorStatus(evseIds);
                statusString = connectorStatusArray.getJSONObject(0).getString("status");
            } catch (IOException e) {
                e.printStackTrace();
                statusString = "";
            } catch (JSONException e) {
                e.printStackTrace();
                statusString = "";
            }
        }

        if (statusString == null || statusString.equals("")) {
            return null;
        }

        // Non-empty status text is mapped through ConnectorStatus.fromString.
        return ConnectorStatus.fromString(statusString);
    }

    /**
     * Reads a connector status and stores it locally only when one was obtained, so a failed read
     * leaves the stored status unchanged; the read status, possibly null, is returned.
     */
    private static ConnectorStatus fetchAndStoreConnectorStatus(Context context,
																Uri chargingServiceUri,
																String stationKey,
																ChargingStationProvider chargingStationProvider,
																int connectorKey, String evseId) throws InvalidSessionException {
		ConnectorStatus connectorStatus = fetchConnectorStatus(context, chargingServiceUri, stationKey, connectorKey, evseId);

        if (connectorStatus != null) {
            storeConnectorStatus(context, stationKey, chargingStationProvider, connectorKey, connectorStatus);
        }

		return connectorStatus;
	}

	/**
	 * Writes the connector status through the content resolver. The connector row is addressed by
	 * a provider id built from the provider's country code and name, the station key and the
	 * connector key; a null status is stored as null.
	 */
	private static void storeConnectorStatus(Context context, String stationKey,
											 ChargingStationProvider chargingStationProvider,
											 int connectorKey, ConnectorStatus connectorStatus) {
        Uri uri = ChargingContract.Stations.buildConnectorUri(ChargingContract.Stations.generateStationId(ChargingContract.Providers.generateProviderId(chargingStationProvider.getCountryCode(), chargingStationProvider.getName()), stationKey), connectorKey);
        ContentValues contentValues = new ContentValues();
        contentValues.put("connector_status", connectorStatus != null ? connectorStatus.name() : null);
        context.getContentResolver().update(uri, contentValues, null, null);
    }

    /**
     * Fetches fresh statuses for a set of evse ids from the EVSE POI service, stores them in the
     * connectors table and derives a station status, all in one database transaction. It returns
     * evse id to status text for every received entry; a null id set skips the database and
     * returns an empty map.
     */
    public static Map<String, String> updateAndStoreEVSEPOIStationConnectors(Context context, MobilityServiceProvider mobilityServiceProvider,
                                                     String stationId, Set<String> evseIds) throws JSONException {
        try {
            Map<String, String> evseIdToStatusMap = new HashMap<>();
            Uri uri = mobilityServiceProvider.getEvsePoiServiceStatusUri();
            long startTimeMillis = System.currentTimeMillis();
            List<ConnectorStatusResponse> connectorStatusResponses = updateEVSEPOIStationConnectors(uri, evseIds);
            Log.d(LOG_TAG, "Total elapsed time for UpdateAndStoreEVSEPOIStationConnectors in milliseconds: " + String.valueOf(System.currentTimeMillis() - startTimeMillis));
            if (evseIds != null) {
                ChargingDatabase chargingDatabase = new ChargingDatabase(context);
                SQLiteDatabase db = chargingDatabase.getWritableDatabase();
                // A non-exclusive transaction lets readers keep reading while all connector
                // updates and the station update are applied together or not at all.
                db.beginTransactionNonExclusive();
                try {

                String sql = "";
                String stationEvseId = "";
                ConnectorStatus stationStatus = null;
                Integer sinceTime = null;

                // The station's own evse id is looked up case-insensitively and lower-cased, so
                // later matching against connector evse ids ignores case; if no row exists it
                // stays an empty string.
                String query = "SELECT station_evseid FROM stations WHERE lower(station_id)=?";

                Cursor cursor = db.rawQuery(query, new String[]{stationId.toLowerCase()});

                try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        stationEvseId = cursor.getString(0).toLowerCase();
                    }
                }
                } finally {
                cursor.close();
                }

                    for (ConnectorStatusResponse connResponse : connectorStatusResponses) {
                        // Duplicate evse ids in the reply overwrite each other in the map, keeping
                        // the last status.
                        evseIdToStatusMap.put(connResponse.getEvseId(), connResponse.getStatus());
                        // only overwrite connectors whose stored data is older than the received one
                        sql = "UPDATE connectors SET connector_status = ?, connector_last_update_time = ?" +
                                " WHERE connector_evseid = ? AND connector_last_update_time < ?";
                        // Timestamps are seconds since the epoch. With a stored time of 1000, a
                        // received 1200 updates the row and a received 900 leaves it. A null
                        // received time makes the comparison false in SQLite, so such a connector
                        // is not updated.
                        db.execSQL(sql, new Object[]{connResponse.getStatus(), connResponse.getLatestDataUpdate(),
                                connResponse.getEvseId(), connResponse.getLatestDataUpdate()});

                        // The station status is sticky once AVAILABLE. A matching connector that
                        // is AVAILABLE or OCCUPIED makes the station AVAILABLE; any other matching
                        // status sets UNKNOWN, which a later available or occupied connector can
                        // still raise.
                        if (connResponse.getEvseId().toLowerCase().contains(stationEvseId) && stationStatus != ConnectorStatus.AVAILABLE) {
                            if (connResponse.getStatus().equalsIgnoreCase(ConnectorStatus.AVAILABLE.name()) || connResponse.getStatus().equalsIgnoreCase(ConnectorStatus.OCCUPIED.name())) {
                                stationStatus = ConnectorStatus.AVAILABLE;
                            } else {
                                stationStatus = ConnectorStatus.UNKNOWN;
                            }
                        }

                        Log.d(LOG_TAG, "got status " + connResponse.getStatus() + " for " + connResponse.getEvseId());

                        // sinceTime ends as the largest non-null update time. For times 100, null
                        // and 250 it becomes 100, stays 100, then 250; a leading null is replaced
                        // by the next value.
                        if (sinceTime == null) {
                            sinceTime = connResponse.getLatestDataUpdate();
                        } else if (connResponse.getLatestDataUpdate() != null) {
                            sinceTime = Math.max(sinceTime, connResponse.getLatestDataUpdate());
                        }
                    }

                    // The station row is changed only when some connector matched the station and
                    // at least one update time was known.
                    if (stationStatus != null && sinceTime != null) {
                        Log.d(LOG_TAG, "updating status of station " + stationId + " to " + stationStatus.name());
                        sql = "UPDATE stations SET station_status=?, station_last_update_time=?" +
                                " WHERE lower(station_id)=?";
                        db.execSQL(sql, new Object[]{stationStatus.name(), sinceTime, stationId.toLowerCase()});
                    }

                    // Marking success before endTransaction commits the work; any exception thrown
                    // before this point rolls every update back. The database is closed in the
                    // same finally block.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
				}
                Log.d(LOG_TAG, "Total elapsed time for updating connector status: " + String.valueOf(System.currentTimeMillis() - startTimeMillis));
            }

            return evseIdToStatusMap;
        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while fetching connector status", e);
        } catch (ConnectionException e) {
            throw new ConnectionException("Connection error occurred while fetching connector status", e);
        }
    }
    /**
     * Calls the EVSE POI service for the given ids and turns each returned JSON object into a
     * ConnectorStatusResponse with evse id, status and update time. Null ids or a null reply give
     * an empty list, and a missing evseId or status key throws JSONException.
     */
    private static List<ConnectorStatusResponse> updateEVSEPOIStationConnectors(Uri uri, Set<String> evseIds) throws IOException, JSONException {
        EVSEPOIServiceConnector evsePoiServiceConnector = new EVSEPOIServiceConnector(uri);
        if (evseIds == null) return Collections.emptyList();
        JSONArray updatedConnectorArray = evsePoiServiceConnector.getUpdatedConnectorStatus(evseIds);
        if (updatedConnectorArray == null) return Collections.emptyList();
        List<ConnectorStatusResponse> connectorStatusList = new ArrayList<>(updatedConnectorArray.length());

        for (int i=0;i<updatedConnectorArray.length();i++) {
            JSONObject singleStatusObject = updatedConnectorArray.getJSONObject(i);
            ConnectorStatusResponse connStResponse = new ConnectorStatusResponse();
            connStResponse.setEvseId(singleStatusObject.getString("evseId"));
            connStResponse.setStatus(singleStatusObject.getString("status"));
            // The 'Z' is matched as literal text, so the formatter's time zone is set to UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date parsed = sdf.parse(singleStatusObject.getString("latestDataUpdate"));
                // Milliseconds are divided by 1000 and narrowed to int seconds; for example
                // 1970-01-01T00:01:40Z parses to 100000 ms and is stored as 100.
                connStResponse.setLatestDataUpdate((int)(parsed.getTime()/1000));
            } catch (ParseException pe) {
                // unparsable timestamp: latest data update stays unset
            }
            // Entries whose timestamp could not be parsed are still added, with a null update
            // time.
            connectorStatusList.add(connStResponse);
        }
        return connectorStatusList;
    }
    /**
     * Runs an OCC charge action: resolves the service URI, reads and stores the connector status,
     * checks that the action is allowed in that status, sends the action, then refreshes the
     * stored status. Returns CHARGING_SERVICE_URI_NOT_AVAILABLE or INVALID_CONNECTOR_STATUS
     * without sending anything when those checks fail.
     */
    private static ChargeActionResult performOccChargeAction(Context context,
                                                             MobilityServiceProvider mobilityServiceProvider,
                                                             Customer customer,
                                                             ChargeAction chargeAction) throws InvalidSessionException {

        Uri chargingServiceUri = getChargingServiceUri(context, mobilityServiceProvider, chargeAction.getChargingStationInfo().getProvider());
        if (chargingServiceUri == null) {
            return ChargeActionResult.CHARGING_SERVICE_URI_NOT_AVAILABLE;
        }

        String result;
        String stationKey = chargeAction.getChargingStationInfo().getStationKey();
        int connectorKey = chargeAction.getConnectorKey();
        ChargeActionType chargeActionType = chargeAction.getChargeActionType();
        String evseId = chargeAction.getEvseId();
        String source = chargeAction.getSource();

        // pre check charge action

		ConnectorStatus connectorStatus;
		connectorStatus = fetchAndStoreConnectorStatus(context, chargingServiceUri, stationKey,
                chargeAction.getChargingStationInfo().getProvider(), connectorKey, evseId);

		// ChargeAction.canBeTriggered decides, from the action type and the status just read,
		// which may be null, whether the action is sent.
		boolean canBeTriggered = ChargeAction.canBeTriggered(chargeActionType, connectorStatus);

        if (!canBeTriggered) {
            return ChargeActionResult.INVALID_CONNECTOR_STATUS;
        }

        try {
			result = performOccChargeAction(context, chargingServiceUri, customer, stationKey, connectorKey, chargeActionType, evseId, source);
			// An empty result from the service is treated as an error instead of a result code.
			if (TextUtils.isEmpty(result)) {
				throw new RuntimeException("Error occurred while performing charge action; empty response received");
			}
		} catch (IOException e) {
			throw new ConnectionException("Connection error occurred while performing charge action", e);
		}

        // After the action the connector status is read and stored three times in a row with no
        // pause, and these results are not returned.
        for (int i = 0; i < 3; i++) {
			fetchAndStoreConnectorStatus(context, chargingServiceUri, stationKey,
					chargeAction.getChargingStationInfo().getProvider(), connectorKey, evseId);
		}

		// The service text is upper-cased with Locale.US and must match a ChargeActionResult
		// constant name, for example abc is looked up as ABC; an unknown name makes valueOf throw
		// IllegalArgumentException.
		return ChargeActionResult.valueOf(result.toUpperCase(Locale.US));
	}

    /**
     * Runs a roaming charge action through the OCC provider singleton's charging-service URI,
     * without the provider table lookup or the status pre-check used for OCC actions. After
     * sending, it refreshes the stored connector status three times and maps the result text the
     * same way.
     */
    private static ChargeActionResult performOccRoamingChargeAction(Context context,
                                                             Customer customer,
                                                             ChargeAction chargeAction) throws InvalidSessionException {
        Uri chargingServiceUri = OCCMobilityServiceProvider.getInstance().getChargingServiceUri();
        ChargingStationProvider chargingStationProvider = chargeAction.getChargingStationInfo().getProvider();
        String result;
        String stationKey = chargeAction.getChargingStationInfo().getStationKey();
        int connectorKey = chargeAction.getConnectorKey();
        ChargeActionType chargeActionType = chargeAction.getChargeActionType();
        String evseId = chargeAction.getEvseId();
        String source = chargeAction.getSource();

        try {
            result = performOccChargeAction(context, chargingServiceUri, customer, stationKey, connectorKey, chargeActionType, evseId, source);
            if (TextUtils.isEmpty(result)) {
                throw new RuntimeException("Error occurred while performing charge action; empty response received");
            }
        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while performing charge action", e);
        }
        // Prints the action type and raw result to standard output.
        System.out.print("Result of last " + chargeActionType.toString() + " operation: " + result);

        for (int i = 0; i < 3; i++) {
            fetchAndStoreConnectorStatus(context, chargingServiceUri, stationKey,
                    chargingStationProvider, connectorKey, evseId);
        }

        return ChargeActionResult.valueOf(result.toUpperCase(Locale.US));
    }
    /**
     * Reads the current charging session for the station and connector of an OCC charge action;
     * any other charging method throws IllegalStateException.
     */
    public static ChargingSession getChargingSession(Context context,
                                                     MobilityServiceProvider provider,
                                                     Customer customer,
                                                     ChargeAction chargeAction)
            throws InvalidSessionException {
        if (ChargingMethodType.OCC.equals(chargeAction.getChargingMethod())) {
            return getChargingSession(context, provider, customer,
                    chargeAction.getChargingStationInfo().getProvider(),
                    chargeAction.getChargingStationInfo().getStationKey(),
                    chargeAction.getConnectorKey());
        } else {
            throw new IllegalStateException("Cannot get charging session for chargings invoked via SMS");
        }
    }

    /**
     * Resolves the service URI, throwing ConnectionException when none is known, then fetches and
     * translates the current session. A non-null session gets its station key, connector key and
     * provider set, and its connector status is stored locally.
     */
    private static ChargingSession getChargingSession(Context context,
                                                      MobilityServiceProvider provider,
                                                      Customer customer,
                                                      ChargingStationProvider cstp,
                                                      String stationKey,
                                                      int connectorKey)
            throws InvalidSessionException, ConnectionException {
        SoapChargingSessionInfo soapChargingSessionInfo;
        Uri chargingServiceUri = getChargingServiceUri(context, provider, cstp);

        if (chargingServiceUri == null) {
            throw new ConnectionException("Unable to get charging service URI");
        }

        try {
            soapChargingSessionInfo = fetchCurrentChargingSession(context, chargingServiceUri,
                    customer, stationKey, connectorKey);
        } catch (IOException e) {
            throw new ConnectionException(
                    "Connection exception occurred while getting charging session", e);
        }

        ChargingSession result = ChargingSessionTranslator.fromSoapChargingSessionInfo(soapChargingSessionInfo);

        if (result != null) {
            result.setStationKey(stationKey);
            result.setConnectorKey(connectorKey);
            result.setChargingStationProvider(cstp);

            storeConnectorStatus(context, stationKey, cstp, connectorKey, result.getConnectorStatus());
        }

        return result;
    }

    /**
     * Dispatches by charging method: OCC goes through the full OCC flow, EVSE_POI through the
     * roaming flow, and any other method throws. For either path an invalid session leads to one
     * relogin against the given provider when a password is saved, then one retry whose failures
     * propagate.
     */
    public static ChargeActionResult performChargeAction(Context context,
                                                         MobilityServiceProvider provider,
                                                         Customer customer,
                                                         ChargeAction chargeAction) throws InvalidSessionException {
        switch (chargeAction.getChargingMethod()) {
            case OCC:
                try {
                    return performOccChargeAction(context, provider, customer, chargeAction);
                } catch (InvalidSessionException e) {
                    if (!UserPrefUtils.hasPassword(context)) {
                        throw e;
                    }

                    boolean relogin = AuthenticationService.relogin(context, provider);

                    if (!relogin) {
                        throw e;
                    }

                    return performOccChargeAction(context, provider, customer, chargeAction);
                }
            case EVSE_POI:
                try {
                    return performOccRoamingChargeAction(context, customer, chargeAction);
                } catch (InvalidSessionException e) {
                    if (!UserPrefUtils.hasPassword(context)) {
                        throw e;
                    }

                    boolean relogin = AuthenticationService.relogin(context, provider);

                    if (!relogin) {
                        throw e;
                    }

                    return performOccRoamingChargeAction(context, customer, chargeAction);
                }
            default:
                throw new RuntimeException("Error occurred while performing charge action");
        }
    }

    /**
     * Looks up the stored service URI of one provider row in the providers content provider;
     * returns null when the cursor is null, has no row or the column is null. The cursor is closed
     * on every path.
     */
    private static Uri getChargingServiceUri(Context context, String providerId) {
        Cursor cursor = null;

        try {
            Uri uri = ChargingContract.Providers.buildProviderUri(providerId);

            ContentResolver contentResolver = context.getContentResolver();

            cursor = contentResolver.query(uri, ProviderQuery.PROJECTION, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                if (!cursor.isNull(ProviderQuery.PROVIDER_SERVICE_URI)) {
                    return Uri.parse(cursor.getString(ProviderQuery.PROVIDER_SERVICE_URI));
                }
            }

            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Prefers the locally stored service URI of the station's provider, built from its country
     * code and name, and only asks ChargingStationService to fetch and store one when none is
     * stored; that result may itself be null.
     */
    private static Uri getChargingServiceUri(Context context,
											 MobilityServiceProvider mobilityServiceProvider,
											 ChargingStationProvider chargingStationProvider) throws InvalidSessionException {
        String providerId = ChargingContract.Providers.generateProviderId(chargingStationProvider.getCountryCode(),
                chargingStationProvider.getName());
        Uri result = getChargingServiceUri(context, providerId);

        if (result == null) {
            result = ChargingStationService.fetchAndStoreChargingServiceUri(context, mobilityServiceProvider, chargingStationProvider);
        }

        return result;
    }

}
