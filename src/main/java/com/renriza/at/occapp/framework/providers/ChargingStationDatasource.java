/*
 * Stores charging station data from the SOAP info service in local SQLite tables for providers,
 * stations, addresses, locations and connectors, and answers a few lookups on them. open() must
 * run before any other call: it gets the connection from the shared helper and compiles the
 * reusable statements kept in fields, which every save and query uses. Public save methods wrap
 * the private WithoutLock variants in a transaction. A station is inserted or updated after an
 * existence check, or deleted when not visible, and its connectors are then reconciled with the
 * rows already stored. Each statement is bound, executed and then has its bindings cleared, so the
 * next use starts from empty parameters.
 */
package com.renriza.at.occapp.framework.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.renriza.at.occapp.framework.domain.model.ConnectorStatus;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorChargeModesData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationLocation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapAddress;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStationProvider;
import com.renriza.at.occapp.framework.transactions.model.TransactionDetails;
import com.renriza.at.occapp.framework.utils.ChargingStationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data Access Object class that contains all relevant station queries.
 */
public class ChargingStationDatasource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Shared helper from SingletonDatabaseHelper that hands out the connection in open() and takes
	 * it back in close().
	 */
	private ChargingDatabase chargingDatabase;
	private Context context;

	/**
	 * Statements compiled against the connection from open() and reused for every call. They stay
	 * null until open() runs.
	 */
	private SQLiteStatement hasStationStatement;
	private SQLiteStatement stationInsertStatement;
	private SQLiteStatement stationUpdateStatement;
	private SQLiteStatement stationDeleteStatement;
	private SQLiteStatement stationAddressIdStatement;
	private SQLiteStatement stationLocationIdStatement;
	private SQLiteStatement providerInsertStatement;
	private SQLiteStatement hasProviderStatement;
	private SQLiteStatement addressInsertStatement;
	private SQLiteStatement addressUpdateStatement;
	private SQLiteStatement locationInsertStatement;
	private SQLiteStatement locationUpdateStatement;
	private SQLiteStatement connectorInsertStatement;
	private SQLiteStatement connectorUpdateStatement;
	private SQLiteStatement connectorDeleteStatement;
	
	
	/**
	 * Only obtains the helper; no connection is opened and no statement is compiled until open()
	 * is called.
	 */
	public ChargingStationDatasource(Context context) {
		this.context = context;

		chargingDatabase = SingletonDatabaseHelper.getDatabaseHelper(context);
	}

	/**
	 * Each call compiles the whole statement set again against the connection just returned.
	 */
	public void open() {
		database = chargingDatabase.open();
		prepareStatements(database);
	}

	/**
	 * The statement fields are not reset here and still belong to the closed connection, so open()
	 * has to run again before any further use.
	 */
	public void close() {
		chargingDatabase.close(database);
	}

	private void prepareStatements(SQLiteDatabase db) {
		hasStationStatement = DatabaseHelper.getHasStationStatement(db);
		stationInsertStatement = DatabaseHelper.getStationInsertStatement(db);
		stationUpdateStatement = DatabaseHelper.getStationUpdateStatement(db);
		stationDeleteStatement = DatabaseHelper.getDeleteStationStatement(db);
		stationAddressIdStatement = DatabaseHelper.getStationAddressIdStatement(db);
		stationLocationIdStatement = DatabaseHelper.getStationLocationIdStatement(db);

		providerInsertStatement = DatabaseHelper.getProviderInsertStatement(db);
		hasProviderStatement = DatabaseHelper.getHasProviderStatement(db);

		addressInsertStatement = DatabaseHelper.getAddressInsertStatement(db);
		addressUpdateStatement = DatabaseHelper.getAddressUpdateStatement(db);

		locationInsertStatement = DatabaseHelper.getLocationInsertStatement(db);
		locationUpdateStatement = DatabaseHelper.getLocationUpdateStatement(db);

		connectorInsertStatement = DatabaseHelper.getConnectorInsertStatement(db);
		connectorUpdateStatement = DatabaseHelper.getConnectorUpdateStatement(db);
		connectorDeleteStatement = DatabaseHelper.getDeleteConnectorStatement(db);
	}

	/**
	 * Returns null when no station row has the given key; otherwise a location name and plug type
	 * taken from the joined rows.
	 */
	public TransactionDetails getDetailsForTransaction(String stationKey, String plugType) {
		final String query = 
				"SELECT l.location_name, c.connector_plug_type"
				+" FROM stations s"
				+" LEFT JOIN locations l ON s.location_id=l._id"
				+" LEFT JOIN connectors c ON c.station_id=s.station_id"
				+" WHERE s.station_key=?";
		Cursor c = database.rawQuery(query, new String[]{ stationKey });
		if (!c.moveToFirst()) {
			c.close(); return null;
		}
		
		// The LEFT JOINs give one row per connector. The row with the requested plug type is used,
		// else the first row. Either column can be null when no location or connector is linked.
		String locationName = c.getString(0);
		String selectedPlugType = c.getString(1);
		// The loop stops at the first row whose plug type matches, or when rows run out. Example:
		// rows with plug types A and B and plugType "B" give A first, then B matches and the loop
		// ends with B. With plugType "C", every row is read and A from the first row is kept.
		while (plugType != null && !plugType.equals(selectedPlugType) && c.moveToNext()) {
			if (plugType.equals(c.getString(1))) {
				selectedPlugType = plugType;
			}
		}
		
		c.close();
		return new TransactionDetails(locationName, selectedPlugType);
	}


	/**
	 * Returns the highest latestDataUpdate seen in the list, or -1 for an empty list. Example:
	 * stations with 100, 250 and 180 return 250.
	 */
	public int saveStations(MobilityServiceProvider mobilityServiceProvider, List<SoapChargingStation> stations, SoapChargingStationProvider provider) {
		int latestDataUpdate = -1;
		// One transaction covers the provider and every station, so the whole batch is committed
		// or rolled back together.
		database.beginTransactionNonExclusive();
		try {
			String countryCode = provider.getCountryCode();
			String name = provider.getName();
			String serviceUri = mobilityServiceProvider.getChargingServiceUri().toString();
			String providerId = mobilityServiceProvider.getOperatorId();

			// The provider row is written once, before any station of the batch.
			saveProviderWithoutLock(countryCode, name, serviceUri, providerId);

			for (SoapChargingStation station : stations) {
				// Stations lacking either coordinate are neither stored nor deleted, yet their
				// update time still counts toward the returned value.
				if (station.getLatitude() != null && station.getLongitude() != null) {
					saveStationWithoutLock(station);
				}

				if (station.getLatestDataUpdate() > latestDataUpdate) {
					latestDataUpdate = station.getLatestDataUpdate();
				}
			}
			// If anything above throws, this line is skipped and endTransaction rolls back. The
			// exception then still leaves the method, because the catch below only handles
			// failures of endTransaction itself.
			database.setTransactionSuccessful();
		} finally {
			try {
				// A failure while ending the transaction is logged and -1 is returned, as nothing
				// was saved.
				database.endTransaction();
			} catch (Exception e) {
				Log.e(ChargingStationDatasource.class.getSimpleName(), "Error while saving stations: " + e.getMessage());
				latestDataUpdate = -1;
			}
		}

		return latestDataUpdate;
	}

	/**
	 * When this runs inside an outer transaction, as it does from insertStation and updateStation,
	 * Android nests the transaction and the outermost one decides whether anything is committed.
	 */
	public void saveProvider(String countryCode, String name, String serviceUri, String providerId) {

		database.beginTransactionNonExclusive();
		try {
			saveProviderWithoutLock(countryCode, name, serviceUri, providerId);
			database.setTransactionSuccessful();
		} finally {
			try {
				database.endTransaction();
			} catch (Exception e) {
				Log.e(ChargingStationDatasource.class.getSimpleName(), "Error while saving stations: " + e.getMessage());
			}
		}

	}

	/**
	 * Inserts only when the existence query yields 0. A provider that is already stored keeps its
	 * earlier service URI and provider id.
	 */
	private void saveProviderWithoutLock(String countryCode, String name, String serviceUri, String providerId) {
		// The row id comes from country code and name only, so two calls with the same pair
		// address the same provider.
		String id = ChargingContract.Providers.generateProviderId(countryCode, name);

		DatabaseHelper.bindString(hasProviderStatement, 1, id);

		long res = hasProviderStatement.simpleQueryForLong();
		// Clearing the binding keeps this id from lingering in the shared statement until its next
		// use.
		hasProviderStatement.clearBindings();

		if (res == 0) {
			DatabaseHelper.bindString(providerInsertStatement, 1, id);
			DatabaseHelper.bindString(providerInsertStatement, 2, countryCode);
			DatabaseHelper.bindString(providerInsertStatement, 3, name);
			DatabaseHelper.bindString(providerInsertStatement, 4, serviceUri);
			DatabaseHelper.bindString(providerInsertStatement, 5, providerId);
			providerInsertStatement.executeInsert();
			providerInsertStatement.clearBindings();
		}

	}

	/**
	 * Single-station variant of saveStations, without the coordinate check and without returning
	 * an update time.
	 */
	public void saveStation(SoapChargingStation station) {
		database.beginTransactionNonExclusive();
		try {
			saveStationWithoutLock(station);
			database.setTransactionSuccessful();
		} finally {
			try {
				database.endTransaction();
			} catch (Exception e) {
				Log.e(ChargingStationDatasource.class.getSimpleName(), "Error while saving stations: " + e.getMessage());
			}
		}
	}

	/**
	 * A visible station is inserted or updated; an invisible one is deleted by its key values. The
	 * transaction opened here nests inside the caller's transaction.
	 */
	private void saveStationWithoutLock(SoapChargingStation station) {
		database.beginTransactionNonExclusive();
		try {
			String[] stationKeyValues = getStationKeyValues(station);

			if (station.isVisible()) {   //inserts or updates station
				//bind value
				int i = 0;
				for (int j = 0; j < stationKeyValues.length; j++) {
					// Key values are bound in order from parameter 1, so the existence statement
					// must take as many parameters as getStationKeyValues returns.
					DatabaseHelper.bindString(hasStationStatement, ++i, stationKeyValues[j]);
				}

				long res = hasStationStatement.simpleQueryForLong();
				hasStationStatement.clearBindings();

				// The connector count is computed once, so the insert and update paths store the
				// same figure.
				int availableConnectors = ChargingStationUtil.getNumAvailableConnectors(station);

				if (res == 0) {
					insertStation(station, availableConnectors);
				} else {
					updateStation(station, stationKeyValues, availableConnectors);
				}

			} else {  //removes the station
				//bind values
				int i = 0;
				for (int j = 0; j < stationKeyValues.length; j++) {
					DatabaseHelper.bindString(stationDeleteStatement, ++i, stationKeyValues[j]);
				}
				stationDeleteStatement.executeUpdateDelete();
				stationDeleteStatement.clearBindings();
			}

			database.setTransactionSuccessful();

		} finally {
			try
			{
				database.endTransaction();
			}
			catch (Exception e)
			{
				Log.e(ChargingStationDatasource.class.getSimpleName(), "Error while saving station: " + e.getMessage());
			}
		}

	}
	
	/**
	 * Returns the operator EVSE id and the station key when the provider's info service works over
	 * EVSE POI, else only the station key. The key-matching statements must expect this same count
	 * and order of parameters.
	 */
	private String[] getStationKeyValues(SoapChargingStation station) {
		if(OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
			return new String[]{station.getOperatorEvseId(), station.getStationKey()};
		} else {
			return new String[]{station.getStationKey()};
		}
	}

	/**
	 * Provider, address and location are written first because the address and location row ids
	 * are bound as parameters 18 and 19. Connectors follow the station row because they are keyed
	 * by its stationId.
	 */
	private void insertStation(SoapChargingStation station, int availableConnectors) {

		SoapChargingStationProvider provider = station.getProvider();
		// A null service URI is passed, so a provider first created here has none. An existing
		// provider row is left as it is.
		saveProvider(provider.getCountryCode(), provider.getName(), null, provider.getId());

		long addressId = insertAddress(station.getAddress());
		long locationId = insertLocation(station.getLocation());

		// The station id is built from the provider id and the station key, so the same station
		// from the same provider always maps to the same id.
		String stationId = ChargingContract.Stations.generateStationId(
				ChargingContract.Providers.generateProviderId(provider.getCountryCode(), provider.getName()), station.getStationKey());

		DatabaseHelper.bindString(stationInsertStatement, 1, stationId);
		DatabaseHelper.bindString(stationInsertStatement, 2, station.getStationKey());
		DatabaseHelper.bindString(stationInsertStatement, 3, station.getEvseId());
		DatabaseHelper.bindString(stationInsertStatement, 4, station.getOperatorEvseId());
		DatabaseHelper.bindDouble(stationInsertStatement, 5, station.getLatitude());
		DatabaseHelper.bindDouble(stationInsertStatement, 6, station.getLongitude());
		DatabaseHelper.bindInt(stationInsertStatement, 7, 0);
		DatabaseHelper.bindString(stationInsertStatement, 8, station.getProtocol());
		DatabaseHelper.bindBoolean(stationInsertStatement, 9, station.isReservable());
		// A missing mobile start or stop flag is stored as true, here and in updateStation.
		DatabaseHelper.bindBoolean(stationInsertStatement, 10, station.getMobileStartEnabled() == null ? true : station.getMobileStartEnabled());
		DatabaseHelper.bindBoolean(stationInsertStatement, 11, station.getMobileStopEnabled() == null ? true : station.getMobileStopEnabled());
		DatabaseHelper.bindInt(stationInsertStatement, 12, station.getLatestDataUpdate());
		DatabaseHelper.bindInt(stationInsertStatement, 13, availableConnectors);
		DatabaseHelper.bindString(stationInsertStatement, 14, station.getSource());
		DatabaseHelper.bindString(stationInsertStatement, 15, station.getHourPriceInCent());
		DatabaseHelper.bindBoolean(stationInsertStatement, 16, station.getPrivate());
		DatabaseHelper.bindString(stationInsertStatement, 17, ChargingContract.Providers.generateProviderId(provider.getCountryCode(), provider.getName()));
		DatabaseHelper.bindLong(stationInsertStatement, 18, addressId);
		DatabaseHelper.bindLong(stationInsertStatement, 19, locationId);
		DatabaseHelper.bindString(stationInsertStatement, 20, station.getStatus());
		DatabaseHelper.bindString(stationInsertStatement, 21, station.getCsoName());

		stationInsertStatement.executeInsert();
		stationInsertStatement.clearBindings();

		saveConnectors(station, stationId);
	}

	/**
	 * Parameters 1 to 19 carry the new values. The key values follow from 20, and the station's
	 * update time comes last. Example: with two key values the keys go to 20 and 21 and the update
	 * time to 22; with one key value, to 20 and 21.
	 */
	private void updateStation(SoapChargingStation station, String[] keyValues, int availableConnectors) {

		SoapChargingStationProvider provider = station.getProvider();
		saveProvider(provider.getCountryCode(), provider.getName(), null, provider.getId());

		String stationId = ChargingContract.Stations.generateStationId(
				ChargingContract.Providers.generateProviderId(provider.getCountryCode(), provider.getName()), station.getStationKey());

		DatabaseHelper.bindString(stationUpdateStatement, 1, stationId);
		DatabaseHelper.bindString(stationUpdateStatement, 2, station.getStationKey());
		DatabaseHelper.bindString(stationUpdateStatement, 3, station.getEvseId());
		DatabaseHelper.bindString(stationUpdateStatement, 4, station.getOperatorEvseId());
		DatabaseHelper.bindDouble(stationUpdateStatement, 5, station.getLatitude());
		DatabaseHelper.bindDouble(stationUpdateStatement, 6, station.getLongitude());
		DatabaseHelper.bindInt(stationUpdateStatement, 7, 0);
		DatabaseHelper.bindString(stationUpdateStatement, 8, station.getProtocol());
		DatabaseHelper.bindBoolean(stationUpdateStatement, 9, station.isReservable());
		DatabaseHelper.bindBoolean(stationUpdateStatement, 10, station.getMobileStartEnabled() == null ? true : station.getMobileStartEnabled());
		DatabaseHelper.bindBoolean(stationUpdateStatement, 11, station.getMobileStopEnabled() == null ? true : station.getMobileStopEnabled());
		DatabaseHelper.bindInt(stationUpdateStatement, 12, station.getLatestDataUpdate());
		DatabaseHelper.bindInt(stationUpdateStatement, 13, availableConnectors);
		DatabaseHelper.bindString(stationUpdateStatement, 14, station.getSource());
		DatabaseHelper.bindString(stationUpdateStatement, 15, station.getHourPriceInCent());
		DatabaseHelper.bindBoolean(stationUpdateStatement, 16, station.getPrivate());
		DatabaseHelper.bindString(stationUpdateStatement, 17, ChargingContract.Providers.generateProviderId(provider.getCountryCode(), provider.getName()));
		DatabaseHelper.bindString(stationUpdateStatement, 18, station.getStatus());
		DatabaseHelper.bindString(stationUpdateStatement, 19, station.getCsoName());
		
		for(int i=0; i<keyValues.length; i++) {
			DatabaseHelper.bindString(stationUpdateStatement, 20+i, keyValues[i]);
		}
		
		// Despite its name, this index is simply the first parameter after the key values.
		int lastLocationIndex = 20+keyValues.length;
		DatabaseHelper.bindInt(stationUpdateStatement, lastLocationIndex, station.getLatestDataUpdate());

		stationUpdateStatement.executeUpdateDelete();
		stationUpdateStatement.clearBindings();

		// update address
		int i = 0;
		for (int j = 0; j < keyValues.length; j++) {
			DatabaseHelper.bindString(stationAddressIdStatement, ++i, keyValues[j]);
		}
		// The address id is read by the same key values after the station update.
		// simpleQueryForLong throws if no row matches.
		long addressId = stationAddressIdStatement.simpleQueryForLong();
		stationAddressIdStatement.clearBindings();

		// The existing address row is rewritten in place, so its id stays linked to the station.
		updateAddress(station.getAddress(), addressId);

		// update location
		i=0;
		for (int j = 0; j < keyValues.length; j++) {
			DatabaseHelper.bindString(stationLocationIdStatement, ++i, keyValues[j]);
		}
		// The location row is found and rewritten the same way as the address.
		long locationId = stationLocationIdStatement.simpleQueryForLong();
		stationLocationIdStatement.clearBindings();

		updateLocation(station.getLocation(), locationId);

		// update connectors
		saveConnectors(station, stationId);
	}

	/**
	 * Reconciles stored connectors with the incoming list: new EVSE ids are inserted, known ones
	 * are updated only when the incoming time is later, and stored ones missing from the list are
	 * deleted. Example: stored {E1:100, E2:100} and incoming E1 at 150 plus E3 give an update of
	 * E1, an insert of E3 and a delete of E2.
	 */
	private void saveConnectors(SoapChargingStation station, String stationId) {
		// Both the connector wrapper and its list must be non-null.
		List<ChargingStationConnectorData> connectors = station.getConnectors().getConnectors();

		// Get already existing data
		Map<String, Integer> existingConnectors = new HashMap<String, Integer>();
		Cursor cursor = database.rawQuery(
				"SELECT connector_evseid, connector_last_update_time "
				+ "FROM connectors "
				+ "WHERE station_id=?", new String[]{stationId});
		// Maps each stored EVSE id of this station to its last update time.
		while (cursor.moveToNext()) {
			existingConnectors.put(cursor.getString(0), cursor.getInt(1));
		}
		cursor.close();

		List<String> insertedConnectors = new ArrayList<String>(connectors.size());

		for (ChargingStationConnectorData c : connectors) {
			// Incoming ids are recorded upper-cased so the delete step below compares them with
			// stored ids regardless of case.
			insertedConnectors.add(c.getEvseId().toUpperCase());

			Integer existingConnectorUpdateTime = existingConnectors.get(c.getEvseId());
			// A connector without its own update time falls back to the station's
			// latestDataUpdate.
			Integer updateTime = c.getLastUpdateTime() == null ? station.getLatestDataUpdate() : c.getLastUpdateTime();
			// A connector whose incoming time is equal to or older than the stored one is left
			// untouched.
			if (existingConnectorUpdateTime == null) {
				// Connector does not exist, insert a new one
				insertConnector(c, stationId, station.getLatestDataUpdate());
			} else if (updateTime > existingConnectorUpdateTime) {
				// Connector exists and needs an update
				updateConnector(c, station.getLatestDataUpdate());
			}
		}

		// Remove old connectors that are no longer in the list
		Set<String> connectorsToDelete = existingConnectors.keySet();
		// Deletion is by EVSE id alone, through the single parameter of the delete statement.
		for (String evseId : connectorsToDelete) {
			if (!insertedConnectors.contains(evseId.toUpperCase())) {
				DatabaseHelper.bindString(connectorDeleteStatement, 1, evseId);
				connectorDeleteStatement.executeUpdateDelete();
				connectorDeleteStatement.clearBindings();
			}
		}
	}

	/**
	 * Empty strings are stored as null. The returned row id becomes the station's address
	 * reference.
	 */
	private long insertAddress(SoapAddress a) {
		String country = TextUtils.isEmpty(a.getCountryCode()) ? null : a.getCountryCode();
		String zip = TextUtils.isEmpty(a.getZipCode()) ? null : a.getZipCode();
		String city = TextUtils.isEmpty(a.getCity()) ? null : a.getCity();
		String street = TextUtils.isEmpty(a.getStreet()) ? null : a.getStreet();

		DatabaseHelper.bindString(addressInsertStatement, 1, country);
		DatabaseHelper.bindString(addressInsertStatement, 2, zip);
		DatabaseHelper.bindString(addressInsertStatement, 3, city);
		DatabaseHelper.bindString(addressInsertStatement, 4, street);

		long addressId = addressInsertStatement.executeInsert();
		addressInsertStatement.clearBindings();
		return addressId;
	}

	/**
	 * Applies the same empty-to-null rule as insertAddress and rewrites the row with the given id.
	 */
	private void updateAddress(SoapAddress a, long addressId) {
		String country = TextUtils.isEmpty(a.getCountryCode()) ? null : a.getCountryCode();
		String zip = TextUtils.isEmpty(a.getZipCode()) ? null : a.getZipCode();
		String city = TextUtils.isEmpty(a.getCity()) ? null : a.getCity();
		String street = TextUtils.isEmpty(a.getStreet()) ? null : a.getStreet();

		DatabaseHelper.bindString(addressUpdateStatement, 1, country);
		DatabaseHelper.bindString(addressUpdateStatement, 2, zip);
		DatabaseHelper.bindString(addressUpdateStatement, 3, city);
		DatabaseHelper.bindString(addressUpdateStatement, 4, street);
		DatabaseHelper.bindLong(addressUpdateStatement, 5, addressId);

		addressUpdateStatement.executeUpdateDelete();
		addressUpdateStatement.clearBindings();
	}

	/**
	 * Empty name or info is stored as null. The returned row id becomes the station's location
	 * reference.
	 */
	private long insertLocation(ChargingStationLocation l) {
		String name = TextUtils.isEmpty(l.getName()) ? null : l.getName();
		String info = TextUtils.isEmpty(l.getInfo()) ? null : l.getInfo();

		DatabaseHelper.bindString(locationInsertStatement, 1, name);
		DatabaseHelper.bindString(locationInsertStatement, 2, info);

		long locationId = locationInsertStatement.executeInsert();
		locationInsertStatement.clearBindings();
		return locationId;
	}

	/**
	 * Rewrites the location row with the given id, using the same empty-to-null rule.
	 */
	private void updateLocation(ChargingStationLocation l, long locationId) {
		String name = TextUtils.isEmpty(l.getName()) ? null : l.getName();
		String info = TextUtils.isEmpty(l.getInfo()) ? null : l.getInfo();

		DatabaseHelper.bindString(locationUpdateStatement, 1, name);
		DatabaseHelper.bindString(locationUpdateStatement, 2, info);
		DatabaseHelper.bindLong(locationUpdateStatement, 3, locationId);

		locationUpdateStatement.executeUpdateDelete();
		locationUpdateStatement.clearBindings();
	}

	/**
	 * The status is normalized to the ConnectorStatus constant name. Max power is taken from the
	 * last charge mode, or 0.0 when there are none. Example: modes with 11 and 22 store 22.
	 */
	private void insertConnector(ChargingStationConnectorData c, String stationId, Integer latestDataUpdate) {
		int connectorKey = c.getConnectorKey();
		String status = c.getStatus();
		if (status != null) {
			status = ConnectorStatus.fromString(status).name();
		}
		double maxPower = 0.0;
		List<ChargingStationConnectorChargeModesData> chargeModes = c.getChargeModes();
		if (chargeModes != null) {
			List<ChargingStationConnectorChargeModesData> chargeModeList = c.getChargeModes();
			if (chargeModeList.size() > 0)
				maxPower = chargeModeList.get(chargeModeList.size() -1).getMaxPower();
		}

		// The connector id is built from the station id and the connector key, so it is unique per
		// station.
		DatabaseHelper.bindString(connectorInsertStatement, 1, ChargingContract.Connectors.generateConnectorId(stationId, connectorKey));
		DatabaseHelper.bindString(connectorInsertStatement, 2, stationId);
		DatabaseHelper.bindString(connectorInsertStatement, 3, c.getEvseId());
		DatabaseHelper.bindInt(connectorInsertStatement, 4, connectorKey);
		DatabaseHelper.bindString(connectorInsertStatement, 5, status);
		DatabaseHelper.bindDouble(connectorInsertStatement, 6, maxPower);
		DatabaseHelper.bindString(connectorInsertStatement, 7, c.getPlugType());
		// The stored update time is the connector's own when present, else the station's.
		DatabaseHelper.bindInt(connectorInsertStatement, 8, c.getLastUpdateTime() != null ? c.getLastUpdateTime() : latestDataUpdate);

		connectorInsertStatement.executeInsert();
		connectorInsertStatement.clearBindings();
	}

	/**
	 * Derives status and max power exactly as insertConnector does. The row is matched by EVSE id
	 * through parameter 6, and its station id and connector id are not changed.
	 */
	private void updateConnector(ChargingStationConnectorData c, Integer latestDataUpdate) {
		int connectorKey = c.getConnectorKey();
		String status = c.getStatus();
		if (status != null) {
			status = ConnectorStatus.fromString(status).name();
		}
		double maxPower = 0.0;
		List<ChargingStationConnectorChargeModesData> chargeModes = c.getChargeModes();
		if (chargeModes != null) {
			List<ChargingStationConnectorChargeModesData> chargeModeList = c.getChargeModes();
			if (chargeModeList.size() > 0)
				maxPower = chargeModeList.get(chargeModeList.size() -1).getMaxPower();
		}

		DatabaseHelper.bindInt(connectorUpdateStatement, 1, connectorKey);
		DatabaseHelper.bindString(connectorUpdateStatement, 2, status);
		DatabaseHelper.bindDouble(connectorUpdateStatement, 3, maxPower);
		DatabaseHelper.bindString(connectorUpdateStatement, 4, c.getPlugType());
		DatabaseHelper.bindInt(connectorUpdateStatement, 5, c.getLastUpdateTime() != null ? c.getLastUpdateTime() : latestDataUpdate);
		DatabaseHelper.bindString(connectorUpdateStatement, 6, c.getEvseId());

		connectorUpdateStatement.executeUpdateDelete();
		connectorUpdateStatement.clearBindings();
	}

	/**
	 * Reads at most one row and returns null when no connector has this EVSE id.
	 */
	public String getConnectorStationId(String evseId) {
		String stationId = null;

		Cursor cursor = database.query("connectors", new String[]{"station_id"}, "connector_evseid=?",
				new String[]{evseId}, null, null, null, "1");
		if (cursor.moveToFirst()) {
			stationId = cursor.getString(0);
		}
		cursor.close();

		return stationId;
	}

	/**
	 * Looks up the station by its station-level EVSE id, returning null when none matches.
	 */
	public String getStationId(String evseId) {
		String stationId = null;

		Cursor cursor = database.query("stations", new String[]{"station_id"}, "station_evseid=?",
				new String[]{evseId}, null, null, null, "1");
		if (cursor.moveToFirst()) {
			stationId = cursor.getString(0);
		}
		cursor.close();

		return stationId;
	}

	/**
	 * Reverse of getStationId, returning null when no station has this id.
	 */
	public String getStationEvseId(String stationId) {
		String evseId = null;
		
		Cursor cursor = database.query("stations", new String[]{"station_evseid"}, "station_id=?",
				new String[]{stationId}, null, null, null, "1");
		if (cursor.moveToFirst()) {
			evseId = cursor.getString(0);
		}
		cursor.close();
		
		return evseId;
	}
}
