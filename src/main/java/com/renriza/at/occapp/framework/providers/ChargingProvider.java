/*
 * Serves the app's charging data (providers, addresses, locations, stations and connectors) from a
 * SQLite database through the Android content provider interface. Each incoming Uri is turned into
 * an integer code by a shared UriMatcher, and that code decides how the request is built. Station
 * and connector reads go through a selection with table joins and computed columns. Every other
 * read, and all updates and deletes, go through a plain single-table selection. Writes notify
 * observers of the same Uri, and `applyBatch` runs a batch inside one transaction. Everything
 * reaches the database through `mOpenHelper`, which `onCreate` must set first and which is
 * replaced when the whole database is deleted.
 */
package com.renriza.at.occapp.framework.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.renriza.at.occapp.framework.commons.utils.SelectionBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class ChargingProvider extends ContentProvider {

    private static final String LOG_TAG = "ChargingProvider";

    /**
     * Not final because `deleteDatabase` swaps in a new helper. Each operation asks it for a
     * database at call time rather than caching one, so requests after a wipe use the new file.
     */
    private ChargingDatabase mOpenHelper;

    /**
     * Match codes for the Uri patterns below. The hundreds digit groups codes by entity, for
     * example 3xx for station-based paths and 4xx for connector paths.
     */
    private static final int PROVIDERS = 100;
    private static final int PROVIDERS_ID = 101;
    private static final int ADDRESSES = 200;
    private static final int ADDRESSES_ID = 201;
    private static final int LOCATIONS = 210;
    private static final int LOCATIONS_ID = 211;
    private static final int STATIONS = 300;
    private static final int STATIONS_ID = 301;
    private static final int STATIONS_ID_CONNECTORS = 302;
    private static final int STATIONS_ID_CONNECTORS_KEY = 303;
    private static final int STATIONS_CONNECTORS = 304;
    private static final int CONNECTORS = 400;
    private static final int CONNECTORS_ID = 401;
    private static final int CONNECTORS_STATION_ID_BETWEEN = 402;
    private static final int CONNECTORS_STATION_ID_BETWEEN_DISTINCT = 403;

    /**
     * Built once when the class loads and shared by every method that resolves a Uri.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {

        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = ChargingContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "providers", PROVIDERS);
        matcher.addURI(authority, "providers/*", PROVIDERS_ID);
        matcher.addURI(authority, "addresses", ADDRESSES);
        matcher.addURI(authority, "addresses/*", ADDRESSES_ID);
        matcher.addURI(authority, "locations", LOCATIONS);
        matcher.addURI(authority, "locations/*", LOCATIONS_ID);
        matcher.addURI(authority, "stations", STATIONS);
        // UriMatcher tries sibling patterns in the order they were added, so the literal
        // "connectors" segment is registered before the "*" wildcard on the next line. Otherwise
        // "stations/connectors" would match STATIONS_ID with the id "connectors".
        matcher.addURI(authority, "stations/connectors", STATIONS_CONNECTORS);
        matcher.addURI(authority, "stations/*", STATIONS_ID);
        matcher.addURI(authority, "stations/*/connectors", STATIONS_ID_CONNECTORS);
        matcher.addURI(authority, "stations/*/connectors/*", STATIONS_ID_CONNECTORS_KEY);
        matcher.addURI(authority, "connectors", CONNECTORS);
        matcher.addURI(authority, "connectors/stations/*/between/*/*", CONNECTORS_STATION_ID_BETWEEN);
        matcher.addURI(authority, "connectors/stations/*/between/*/*/distinct", CONNECTORS_STATION_ID_BETWEEN_DISTINCT);
        matcher.addURI(authority, "connectors/*", CONNECTORS_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; `getReadableDatabase` and `getWritableDatabase` are
        // called per request.
        mOpenHelper = new ChargingDatabase(getContext());
        return true;
    }

    /**
     * Column names prefixed with their table. They are needed wherever a join brings in a column
     * name that exists in more than one table, such as station_id in both connectors and stations.
     */
    private interface Qualified {
        String CONNECTORS_CONNECTOR_ID = "connectors.connector_id";
        String CONNECTORS_CONNECTOR_STATUS = "connectors.connector_status";
        String CONNECTORS_STATION_ID = "connectors.station_id";
        String CONNECTORS_PLUG_TYPE = "connectors.connector_plug_type";
        String CONNECTORS_EVSE_ID = "connectors.connector_evseid";

        String STATIONS_STATION_ID = "stations.station_id";
    }

    /**
     * Correlated subqueries that refer to stations.station_id of the outer row, so they only work
     * in queries whose FROM clause contains the stations table. Each one yields one value per
     * station row.
     */
    private interface Subquery {
        /**
         * Count of connectors of a station
         */
        String STATION_CONNECTORS_COUNT =
                "(SELECT COUNT(" + Qualified.CONNECTORS_CONNECTOR_ID + ") "
                        + "FROM " + "connectors"
                        + " WHERE " + Qualified.CONNECTORS_STATION_ID + "=" + Qualified.STATIONS_STATION_ID + ")";

        /**
         * Comma separated list of evse ids of all connectors of a station
         */
        String STATION_CONNECTOR_EVSE_IDS =
                "(SELECT GROUP_CONCAT(" + Qualified.CONNECTORS_EVSE_ID + ") "
                        + "FROM " + "connectors"
                        + " WHERE " + Qualified.CONNECTORS_STATION_ID + "=" + Qualified.STATIONS_STATION_ID + ")";

        /**
         * Count of connectors of a station in the "no charge" status
         */
        String STATION_NUM_NOCHARGE_CONNECTORS =
                "(SELECT COUNT(" + Qualified.CONNECTORS_CONNECTOR_ID + ") "
                        + "FROM " + "connectors"
                        + " WHERE " + Qualified.CONNECTORS_STATION_ID + "=" + Qualified.STATIONS_STATION_ID
                        + " AND " + Qualified.CONNECTORS_CONNECTOR_STATUS + "=\"" + ChargingContract.Connectors.CONNECTOR_STATUS_NOCHARGE + "\")";
    }

    /**
     * An aggregate rather than a subquery, so it gives one value per group. The
     * STATIONS_CONNECTORS query groups by stations.station_id, which makes this the distinct plug
     * types of each station's connectors.
     */
    private interface AggregateFunctionsQuery {
        /**
         * Comma separated string of distinct connector types of a station
         */
        String CONNECTORS_PLUG_TYPES ="group_concat(DISTINCT " + Qualified.CONNECTORS_PLUG_TYPE + ")";
    }

    /**
     * Delete the database including all related tables and recreate the open helper.
     */
    private void deleteDatabase() {
        // close the open helper before deleting the database file
        mOpenHelper.close();
        // Runs after `close` so that no open connection still holds the file being removed.
        ChargingDatabase.deleteDatabase(getContext());
        // A fresh helper is needed because the old one was closed. The next `getWritableDatabase`
        // call then works on a newly created database.
        mOpenHelper = new ChargingDatabase(getContext());
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes map to "dir" MIME types and single-row codes to "item" types.
        // STATIONS_CONNECTORS reports the station type because its rows are stations, one per
        // station.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case PROVIDERS:
                return "vnd.android.cursor.dir/vnd.occapp.provider";
            case PROVIDERS_ID:
                return "vnd.android.cursor.item/vnd.occapp.provider";
            case ADDRESSES:
                return "vnd.android.cursor.dir/vnd.occapp.address";
            case ADDRESSES_ID:
                return "vnd.android.cursor.item/vnd.occapp.address";
            case LOCATIONS:
                return "vnd.android.cursor.dir/vnd.occapp.location";
            case LOCATIONS_ID:
                return "vnd.android.cursor.item/vnd.occapp.location";
            case STATIONS_CONNECTORS:
            case STATIONS:
                return "vnd.android.cursor.dir/vnd.occapp.station";
            case STATIONS_ID:
                return "vnd.android.cursor.item/vnd.occapp.station";
            case STATIONS_ID_CONNECTORS:
            case CONNECTORS_STATION_ID_BETWEEN:
            case CONNECTORS_STATION_ID_BETWEEN_DISTINCT:
                return "vnd.android.cursor.dir/vnd.occapp.connector";
            case STATIONS_ID_CONNECTORS_KEY:
            case CONNECTORS_ID:
                return "vnd.android.cursor.item/vnd.occapp.connector";
            case CONNECTORS:
                return "vnd.android.cursor.dir/vnd.occapp.connector";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.v(LOG_TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");

        // A readable database is enough, because every branch below only selects.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Station and connector views need joins and computed columns, so their codes use the
        // expanded builder. Any other code goes to the simple builder, which throws for codes it
        // does not handle, for example locations.
        int match = sUriMatcher.match(uri);
        SelectionBuilder builder;
        switch (match) {
            case STATIONS_ID:
            case STATIONS_ID_CONNECTORS_KEY:
            case STATIONS_ID_CONNECTORS:
            case STATIONS_CONNECTORS:
            case STATIONS:
            case CONNECTORS_STATION_ID_BETWEEN:
            case CONNECTORS_STATION_ID_BETWEEN_DISTINCT:
                builder = buildExpandedSelection(uri, match);
                break;
            default:
                // Most cases are handled with simple SelectionBuilder
                builder = buildSimpleSelection(uri);
                break;
        }

        // Adds the default order for connector and station lists when the caller passes none.
        final String sortBy = buildSortOrder(sortOrder, match);
        Cursor cursor;
        // The third argument is the grouping column. Grouping on connector_plug_type collapses the
        // connectors in the key range into one row per plug type.
        if (match == CONNECTORS_STATION_ID_BETWEEN_DISTINCT) {
            // Select unique connector types only
            cursor = builder.where(selection, selectionArgs)
                    .query(db, projection, "connector_plug_type", null, sortBy, null);
        } else if (match == STATIONS_CONNECTORS) {
            // Grouping by station id yields one row per station. This lets the group_concat
            // mapping collect all connector plug types of that station.
            cursor = builder.where(selection, selectionArgs)
                    .query(db, projection, Qualified.STATIONS_STATION_ID, null, sortBy, null);
        } else {
            cursor = builder
                    .where(selection, selectionArgs)
                    .query(db, projection, sortBy);
        }
        if (cursor != null) {
            // Ties the cursor to the requested Uri, so that a later `notifyChange` on that Uri
            // tells its observers to re-query.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.v(LOG_TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        // Only collection Uris are accepted; any item Uri reaches the default case and throws.
        final String table;
        // Column holding the unique id used to build the resulting Uri
        String uniqueKey = null;

        // Providers, stations and connectors get a result Uri built from their own id column in
        // `values`. Addresses and locations leave this null and fall back to the SQLite row id.
        Uri uniqueUri = null;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case PROVIDERS:
                table = "providers";
                uniqueKey = "provider_id";
                uniqueUri = ChargingContract.Providers.buildProviderUri(values.getAsString(uniqueKey));
                break;

            case ADDRESSES:
                table = "addresses";
                break;

            case LOCATIONS:
                table = "locations";
                break;

            case STATIONS:
                table = "stations";
                uniqueKey = "station_id";
                uniqueUri = ChargingContract.Stations.buildStationUri(values.getAsString(uniqueKey));
                break;

            case CONNECTORS:
                table = "connectors";
                uniqueKey = "connector_id";
                uniqueUri = ChargingContract.Connectors.buildConnectorUri(values.getAsString(uniqueKey));
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        Uri result = null;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // insertOrThrow() returns -1 if the row could not be inserted
        long ret = db.insertOrThrow(table,null, values);
        if (ret > -1) {
            notifyChange(uri);
            // Example: an address insert that gets row id 7 returns the request Uri with "/7"
            // appended. A station insert returns the station Uri for the station_id found in
            // `values`. When the insert fails, the result stays null and no observer is notified.
            result = uniqueUri != null ? uniqueUri : ContentUris.withAppendedId(uri, ret);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.v(LOG_TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Only Uris handled by `buildSimpleSelection` can be updated. The joined station and
        // connector views throw instead, except STATIONS_ID_CONNECTORS_KEY, which maps to a single
        // connectors row.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        final int retVal = builder.where(selection, selectionArgs).update(db, values);

        // Observers are told only when at least one row changed.
        if (retVal > 0) {
            notifyChange(uri);
        }
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.v(LOG_TAG, "delete(uri=" + uri + ")");
        // Only an exact match of the base content Uri wipes the database. That case drops every
        // table at once, ignores the selection, and always reports one deleted item.
        if (ChargingContract.BASE_CONTENT_URI.equals(uri)) {
            deleteDatabase();
            notifyChange(uri);
            return 1;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        String table = null;

        // The row count is taken here, before the sequence reset below, which is a separate delete
        // on another table.
        final int retVal = builder.where(selection, selectionArgs).delete(db);

        // Only the collection codes set a table name. Item deletes such as STATIONS_ID leave the
        // autoincrement counters untouched.
        switch (sUriMatcher.match(uri)) {
            case PROVIDERS:
                table = "providers";
                break;
            case ADDRESSES:
                table = "addresses";
                break;
            case LOCATIONS:
                table = "locations";
                break;
            case STATIONS:
                table = "stations";
                break;
            case CONNECTORS:
                table = "connectors";
                break;
        }
        /**
         * reset autoincrement indices of the table.
         */
        if (table != null) {
            // Removing the table's row from SQLITE_SEQUENCE makes the next autoincrement id start
            // from the lowest value again. This runs for every delete on a collection Uri, whether
            // or not a selection limited the rows.
            new SelectionBuilder().table("SQLITE_SEQUENCE").where("name=?", table).delete(db);
        }

        if (retVal > 0) {
            notifyChange(uri);
        }
        return retVal;
    }

    private void notifyChange(Uri uri) {
        // A null observer means every observer registered for this Uri is notified.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // `super.applyBatch` dispatches each operation to `insert`, `update` or `delete`. Those
        // calls get the same writable database from the helper, so they run inside this
        // transaction.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final ContentProviderResult[] retVal = super.applyBatch(operations);
            // Reached only if no operation threw. Otherwise `endTransaction` in the finally block
            // rolls back the whole batch, so no operation's changes are kept.
            db.setTransactionSuccessful();
            return retVal;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Build a simple {@link SelectionBuilder} to match the requested {@link Uri}.
     * This is usually enough to support {@link #update}
     * and {@link #delete} operations.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        // Address rows are matched on `_id`, while providers, connectors and stations are matched
        // on their own id columns. Locations, and every joined view except
        // STATIONS_ID_CONNECTORS_KEY, fall to the default and throw.
        switch (match) {
            case PROVIDERS: {
                return builder.table("providers");
            }
            case PROVIDERS_ID: {
                final String providerId = ChargingContract.Providers.getProviderId(uri);
                return builder.table("providers")
                        .where("provider_id" + "=?", providerId);
            }
            case CONNECTORS: {
                return builder.table("connectors");
            }
            case CONNECTORS_ID: {
                final String connectorId = ChargingContract.Connectors.getConnectorId(uri);
                return builder.table("connectors")
                        .where("connector_id" + "=?", connectorId);
            }
            case ADDRESSES: {
                return builder.table("addresses");
            }
            case ADDRESSES_ID: {
                final String addressId = ChargingContract.Addresses.getAddressId(uri);
                return builder.table("addresses")
                        .where("_id" + "=?", addressId);
            }
            case STATIONS: {
                return builder.table("stations");
            }
            case STATIONS_ID: {
                final String stationId = ChargingContract.Stations.getStationId(uri);
                return builder.table("stations")
                        .where("station_id" + "=?", stationId);
            }
            case STATIONS_ID_CONNECTORS_KEY: {
                final String stationId = ChargingContract.Stations.getStationId(uri);
                // `Integer.valueOf` throws a NumberFormatException when the last path segment is
                // not a number. For such a Uri the method fails before any table is touched.
                final Integer connectorKey = Integer.valueOf(ChargingContract.Stations.getConnectorKey(uri));
                // connectorId is unique, so we can use it to access the connectors table directly
                String connectorId = ChargingContract.Connectors.generateConnectorId(stationId, connectorKey);
                // The station id and numeric key are combined into the connector id, so this Uri
                // is resolved as a lookup of one connectors row.
                return builder.table("connectors")
                        .where("connector_id" + "=?", connectorId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }

    /**
     * Build a {@link SelectionBuilder} to match the requested
     * {@link Uri}. This is usually only used by {@link #query}, since it
     * performs table joins useful for {@link Cursor} data.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // The three inner joins mean that a station appears only if its provider, address and
        // location rows all exist.
        final SelectionBuilder builder = new SelectionBuilder();
        // stations joined with their provider, address and location
        final String stationsJoinExp = "stations"
                + " JOIN providers ON stations.provider_id=providers.provider_id"
                + " JOIN addresses ON stations.address_id=addresses._id"
                + " JOIN locations ON stations.location_id=locations._id";
        // connectors sorted by plug type, joined with their station, provider, address and location
        final String sqlExp = "(SELECT * FROM " + "connectors"
                + " ORDER BY CASE " + "connector_plug_type"
                + " WHEN \"SCHUKO\" THEN 0"
                + " WHEN \"TYPE_F_SCHUKO\" THEN 0"
                + " WHEN \"TYPE_2_PLUG\" THEN 1"
                + " WHEN \"TYP2\" THEN 1"
                + " WHEN \"CHADEMO\" THEN 2"
                + " WHEN \"CCS\" THEN 3"
                + " WHEN \"COMBO_CONNECTOR_ACDC\" THEN 3"
                + " WHEN \"COMBO_CONNECTOR_SCHUKO_TYPE2\" THEN 4"
                + "\tWHEN \"UNSPECIFIED\" THEN 4"
                // Unknown connectors should be last
                + " WHEN \"UNKNOWN\" THEN 100"
                + " ELSE 50"
                + " END" + ")" + " AS " + "connectors"
                // join other tables to the final statement
                + " LEFT OUTER JOIN "
                + "stations" + " ON " + Qualified.CONNECTORS_STATION_ID + "=" + Qualified.STATIONS_STATION_ID
                + " JOIN "
                + "providers" + " ON " + "stations" + "." + "provider_id" + "=" + "providers" + "." + "provider_id"
                + " JOIN "
                + "addresses" + " ON " + "stations" + "." + "address_id" + "=" + "addresses" + "." + "_id"
                + " JOIN "
                + "locations" + " ON " + "stations" + "." + "location_id" + "=" + "locations" + "." + "_id";
        switch (match) {
            // The distinct variant first excludes UNKNOWN plug types. It then falls through, so
            // both range variants share the station and key filters below.
            case CONNECTORS_STATION_ID_BETWEEN_DISTINCT: {
                builder.where("connector_plug_type" + "!='UNKNOWN'");
                // falls through to restrict the connectors to the requested key range
            }
            case CONNECTORS_STATION_ID_BETWEEN: {
                String stationId = ChargingContract.Connectors.getStationId(uri);
                String firstConnectorKey = ChargingContract.Connectors.getFirstConnectorKey(uri);
                String lastConnectorKey = ChargingContract.Connectors.getLastConnectorKey(uri);
                // The range cases read the plain connectors table without joins, and both bounds
                // are inclusive. Example: "connectors/stations/S1/between/1/3" selects the
                // connectors of station S1 with keys 1 to 3.
                builder.table("connectors")
                        .where("station_id" + "=?", stationId)
                        .where("connector_key" + ">=?", firstConnectorKey)
                        .where("connector_key" + "<=?", lastConnectorKey);
                break;
            }
            case STATIONS_CONNECTORS: {
                // query returns all stations matching the filter including their connectors
                builder
                        .table(sqlExp)
                        .map("connectors_count", Subquery.STATION_CONNECTORS_COUNT)
                        .map("connector_types", AggregateFunctionsQuery.CONNECTORS_PLUG_TYPES)
                        .map("connector_evse_ids", Subquery.STATION_CONNECTOR_EVSE_IDS)
                        .mapToTable("_id", "stations")
                        .mapToTable("station_id", "stations")
                        .mapToTable("provider_id", "stations");
                break;
            }
            case STATIONS: {
                // The station list adds the connector count and the "no charge" count, exposed as
                // station_num_available_connectors. `_id` and `provider_id` are qualified with
                // stations because the joined tables also have them.
                builder
                        .table(stationsJoinExp)
                        .map("connectors_count", Subquery.STATION_CONNECTORS_COUNT)
                        .mapToTable("_id", "stations")
                        .map("station_num_available_connectors", Subquery.STATION_NUM_NOCHARGE_CONNECTORS)
                        .mapToTable("provider_id", "stations");
                break;
            }
            case STATIONS_ID: {
                final String stationId = ChargingContract.Stations.getStationId(uri);
                builder
                        .table(stationsJoinExp)
                        .map("connectors_count", Subquery.STATION_CONNECTORS_COUNT)
                        .mapToTable("_id", "stations")
                        .map("station_num_available_connectors", Subquery.STATION_NUM_NOCHARGE_CONNECTORS)
                        .mapToTable("provider_id", "stations")
                        .where(Qualified.STATIONS_STATION_ID + "=?", stationId);
                break;
            }
            case STATIONS_ID_CONNECTORS_KEY: {
                final String stationId = ChargingContract.Stations.getStationId(uri);
                final String connectorKey = ChargingContract.Stations.getConnectorKey(uri);
                // Unlike the station views, `_id`, `station_id` and `connector_max_power` are
                // taken from the connectors alias, so each row's values belong to the connector.
                // The station id and connector key together narrow the result to one connector.
                builder
                        .table(sqlExp)
                        .mapToTable("_id", "connectors")
                        .mapToTable("station_id", "connectors")
                        .mapToTable("connector_max_power", "connectors")
                        .mapToTable("provider_id", "stations")
                        .where(Qualified.STATIONS_STATION_ID + "=?", stationId)
                        .where("connector_key" + "=?", connectorKey);
                break;
            }
            case STATIONS_ID_CONNECTORS: {
                final String stationId = ChargingContract.Stations.getStationId(uri);
                // Returns every connector of one station together with its station data. The rows
                // come out in plug-type rank order unless the sort order set in `query` overrides
                // it.
                builder.table(sqlExp)
                        .mapToTable("_id", "connectors")
                        .mapToTable("station_id", "connectors")
                        .mapToTable("provider_id", "stations")
                        .where(Qualified.STATIONS_STATION_ID + "=?", stationId);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return builder;
    }

    /**
     * Builds the sort order for the given sortOrder parameter and URI match.
     *
     * @param sortOrder provided sort order.
     * @param match     URI matcher result.
     */
    private String buildSortOrder(String sortOrder, int match) {
        if (match == CONNECTORS || match == CONNECTORS_STATION_ID_BETWEEN || match == CONNECTORS_STATION_ID_BETWEEN_DISTINCT || match == STATIONS_ID_CONNECTORS) {
            sortOrder = sortOrder == null? "connector_key" + " ASC" : sortOrder;
        } else if (match == STATIONS || match == STATIONS_CONNECTORS) {
            // "station_distance IS NULL" evaluates to 0 for rows with a distance and 1 for rows
            // without one. Stations with a known distance therefore come first, nearest first, and
            // stations with a null distance come last.
            sortOrder = sortOrder == null? "station_distance" + " IS NULL, " + "station_distance" + " ASC" : sortOrder;
        }
        return sortOrder;
    }
}
