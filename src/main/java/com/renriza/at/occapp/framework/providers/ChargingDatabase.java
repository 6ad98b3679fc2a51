/*
 * Creates and upgrades the SQLite schema for providers, addresses, locations, stations and
 * connectors, using the names from ChargingContract. Stations link to providers by provider_id
 * text and to addresses and locations by _id, and connectors link to stations by station_id. Three
 * triggers remove a station's address, location and connectors when the station row is deleted.
 * The Tables join strings can stand in for a table name when reading connectors or stations with
 * their related rows. Callers pair each open() with one close(), and the counter shared by both
 * decides when the database is actually closed.
 */
package com.renriza.at.occapp.framework.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.renriza.at.occapp.framework.providers.ChargingContract.AddressesColumns;
import com.renriza.at.occapp.framework.providers.ChargingContract.Connectors;
import com.renriza.at.occapp.framework.providers.ChargingContract.ConnectorsColumns;
import com.renriza.at.occapp.framework.providers.ChargingContract.LocationsColumns;
import com.renriza.at.occapp.framework.providers.ChargingContract.ProvidersColumns;
import com.renriza.at.occapp.framework.providers.ChargingContract.Stations;
import com.renriza.at.occapp.framework.providers.ChargingContract.StationsColumns;

/**
 * Helper for managing the {@link SQLiteDatabase} that stores the charging data.
 */
public class ChargingDatabase extends SQLiteOpenHelper {
    private static final String LOG_TAG = ChargingDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "charging.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, and there any
     * stored version below 23 is wiped and rebuilt.
     */
    public static final int DATABASE_VERSION = 23;

    /**
     * Besides the plain table names, two join expressions can stand where a table name goes. In
     * the connectors join, the CASE ranks the listed plug types from 0 to 4, any unlisted type at
     * 50 and UNKNOWN at 100. The subquery is renamed to connectors, so qualified names such as
     * connectors.station_id still resolve. The inner joins after the left join compare stations
     * columns, which are NULL when a connector has no station, so such a connector is left out.
     */
    interface Tables{
        String PROVIDERS = "providers";
        String STATIONS = "stations";
        String CONNECTORS = "connectors";
        String USERS = "users";
        String ADDRESSES = "addresses";
        String LOCATIONS = "locations";
        // connectors ordered by plug type priority, joined with their station, provider, address and location
        String CONNECTORS_JOIN_STATIONS_PROVIDERS_ADDRESSES = "(SELECT * FROM " +
                CONNECTORS + " ORDER BY CASE "+ConnectorsColumns.CONNECTOR_PLUG_TYPE+
                " WHEN \"SCHUKO\" THEN 0"+
                " WHEN \"TYPE_F_SCHUKO\" THEN 0"+
                " WHEN \"TYPE_2_PLUG\" THEN 1"+
                " WHEN \"TYP2\" THEN 1"+
                " WHEN \"CHADEMO\" THEN 2"+
                " WHEN \"CCS\" THEN 3"+
                " WHEN \"COMBO_CONNECTOR_ACDC\" THEN 3"+
                " WHEN \"COMBO_CONNECTOR_SCHUKO_TYPE2\" THEN 4"+
                "\tWHEN \"UNSPECIFIED\" THEN 4"+
                " WHEN \"UNKNOWN\" THEN 100"+
                " ELSE 50 END)"+
                " AS "+ CONNECTORS + " LEFT OUTER JOIN " + STATIONS+
                " ON "+ CONNECTORS+"."+Connectors.STATION_ID+"="+ STATIONS +"."+ StationsColumns.STATION_ID+
                " JOIN "+PROVIDERS+
                " ON "+ STATIONS +"."+ Stations.PROVIDER_ID+"="+ PROVIDERS +"."+ ProvidersColumns.PROVIDER_ID+
                " JOIN "+ADDRESSES+
                " ON "+ STATIONS +"."+ Stations.ADDRESS_ID+"="+ ADDRESSES +"."+ BaseColumns._ID+
                " JOIN "+LOCATIONS+
                " ON "+ STATIONS +"."+ Stations.LOCATION_ID+"="+ LOCATIONS +"."+ BaseColumns._ID;
        /**
         * Uses inner joins throughout, so a station appears only when its provider_id, address_id
         * and location_id all match existing rows.
         */
        String STATIONS_JOIN_PROVIDERS_ADDRESSES = STATIONS+
                " JOIN "+PROVIDERS+
                " ON "+ STATIONS +"."+ Stations.PROVIDER_ID+"="+ PROVIDERS +"."+ ProvidersColumns.PROVIDER_ID+
                " JOIN "+ADDRESSES+
                " ON "+ STATIONS +"."+ Stations.ADDRESS_ID+"="+ ADDRESSES +"."+ BaseColumns._ID+
                " JOIN "+LOCATIONS+
                " ON "+ STATIONS +"."+ Stations.LOCATION_ID+"="+ LOCATIONS +"."+ BaseColumns._ID;
    }

    /**
     * The trigger names are kept so that onUpgrade can drop the triggers by name.
     */
    private interface Triggers {
        String STATIONS_ADDRESSES_DELETE = "stations_addresses_delete";
        String STATION_LOCATIONS_DELETE = "stations_locations_delete";
        String STATIONS_CONNECTORS_DELETE = "stations_connectors_delete";
    }

    /**
     * Table-qualified names for the trigger WHERE clauses, for example connectors.station_id.
     */
    private interface Qualified {
        String CONNECTORS_STATION_ID =Tables.CONNECTORS + "." + Connectors.STATION_ID;
        String ADDRESSES_ID = Tables.ADDRESSES + "." + BaseColumns._ID;
        String LOCATIONS_ID = Tables.LOCATIONS + "." + BaseColumns._ID;
    }

    /**
     * createIndexes builds each of these with IF NOT EXISTS, so running it again on an existing
     * schema leaves the indexes as they are.
     */
    private interface Indexes {
        String CONNECTORS_STATION_ID = "INDEX_connectors_station_id";
        String CONNECTORS_EVSE_ID = "INDEX_connectors_connector_evseid";
        String CONNECTORS_PLUG_TYPE = "INDEX_connectors_connector_plug_type";
        String ADDRESSES_ID = "INDEX_addresses__id";
        String ADDRESSES_CITY = "INDEX_addresses_address_city";
        String ADDRESSES_STREET ="INDEX_addresses_address_street";
        String ADDRESSES_ZIP_CODE ="INDEX_addresses_address_zip_code";
        String LOCATIONS_ID ="INDEX_locations__id";
        String LOCATIONS_NAME ="INDEX_locations_location_name";
        String PROVIDERS_ID = "INDEX_providers_provider_id";
        String STATIONS_ID ="INDEX_stations_station_id";
        String STATION_KEY ="INDEX_stations_station_key";
        String OPERATOR_EVSE_ID ="INDEX_stations_operatorEvseId";
    }

    // References
    private interface References {
        /**
         * Constraint suffixes placed after a column's type in the stations and connectors CREATE
         * TABLE statements, for example REFERENCES providers(provider_id).
         */
        String PROVIDER_ID = "REFERENCES " + Tables.PROVIDERS + "(" + ProvidersColumns.PROVIDER_ID + ")";
        String STATION_ID = "REFERENCES " + Tables.STATIONS + "(" + StationsColumns.STATION_ID + ")";
        String ADDRESS_ID = "REFERENCES " + Tables.ADDRESSES + "(" + BaseColumns._ID + ")";
        String LOCATION_ID = "REFERENCES " + Tables.LOCATIONS + "(" + BaseColumns._ID + ")";
    }

    // database handling stuff
    private SQLiteDatabase database;
    // number of active Cursor related Database Objects (used in querying the db)
    private int activeDatabaseCount = 0;

    /**
     * Passes the fixed file name and version. SQLiteOpenHelper creates or upgrades the file on the
     * first getWritableDatabase call, not here.
     */
    public ChargingDatabase(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE on provider_id makes an insert with an existing provider_id delete
        // the old row and insert the new one, which then gets a fresh _id.
        db.execSQL("CREATE TABLE " + Tables.PROVIDERS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + ProvidersColumns.PROVIDER_ID + " TEXT NOT NULL,"
                + ProvidersColumns.PROVIDER_COUNTRY_CODE + " TEXT NOT NULL,"
                + ProvidersColumns.PROVIDER_NAME + " TEXT NOT NULL,"
                + ProvidersColumns.PROVIDER_SERVICE_URI + " TEXT,"
                + ProvidersColumns.PROVIDER_EVSE_ID + " TEXT,"
                + " UNIQUE (" + ProvidersColumns.PROVIDER_ID + ") ON CONFLICT REPLACE)");

        // Addresses have no unique key of their own. Each station holds one address _id, which the
        // stations table keeps unique.
        db.execSQL("CREATE TABLE " + Tables.ADDRESSES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + AddressesColumns.ADDRESS_COUNTRY_CODE + " TEXT,"
                + AddressesColumns.ADDRESS_CITY + " TEXT,"
                + AddressesColumns.ADDRESS_STREET + " TEXT,"
                + AddressesColumns.ADDRESS_ZIP_CODE + " TEXT"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.LOCATIONS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + LocationsColumns.LOCATION_NAME + " TEXT,"
                + LocationsColumns.LOCATION_INFO + " TEXT"
                + ")");

        // All three unique constraints resolve conflicts by REPLACE. A new station row removes any
        // existing row with the same station_id, the same station_key and operatorEvseId pair, or
        // the same address_id. SQLite treats NULLs in a unique constraint as distinct, so rows
        // with a NULL operatorEvseId never clash on the pair.
        db.execSQL("CREATE TABLE " + Tables.STATIONS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + StationsColumns.STATION_ID + " TEXT NOT NULL,"
                + Stations.PROVIDER_ID + " TEXT NOT NULL " + References.PROVIDER_ID + ","
                + StationsColumns.STATION_KEY + " TEXT NOT NULL,"
                + StationsColumns.STATION_EVSEID + " TEXT,"
                + StationsColumns.OPERATOR_EVSE_ID + " TEXT,"
                + StationsColumns.STATION_LATITUDE + " DOUBLE NOT NULL,"
                + StationsColumns.STATION_LONGITUDE + " DOUBLE NOT NULL,"
                + Stations.ADDRESS_ID + " INTEGER NOT NULL " + References.ADDRESS_ID + ","
                + Stations.LOCATION_ID + " INTEGER NOT NULL " + References.LOCATION_ID + ","
                + StationsColumns.STATION_DISTANCE + " INTEGER,"
                + StationsColumns.STATION_PROTOCOL + " TEXT NOT NULL,"
                + StationsColumns.STATION_RESERVABLE + " INTEGER,"
                + StationsColumns.STATION_MOBILE_START_ENABLED + " INTEGER,"
                + StationsColumns.STATION_MOBILE_STOP_ENABLED + " INTEGER,"
                + StationsColumns.STATION_LAST_UPDATE_TIME + " INTEGER NOT NULL,"
                + StationsColumns.STATION_NUM_AVAILABLE_CONNECTORS + " INTEGER,"
                + StationsColumns.STATION_SOURCE + " TEXT,"
                + StationsColumns.STATION_HOUR_PRICE_IN_CENT + " TEXT,"
                + StationsColumns.STATION_ISPRIVATE + " INTEGER,"
                + StationsColumns.STATION_STATUS + " TEXT,"
                + StationsColumns.CSO_NAME+ " TEXT,"
                + " UNIQUE (" + StationsColumns.STATION_ID + ") ON CONFLICT REPLACE,"
                + " UNIQUE (" + StationsColumns.STATION_KEY + ", " + StationsColumns.OPERATOR_EVSE_ID + ") ON CONFLICT REPLACE,"
                + " UNIQUE (" + Stations.ADDRESS_ID + ") ON CONFLICT REPLACE"
                + ")");

        // connector_id is unique with REPLACE, so writing a connector again replaces its row.
        // station_id holds the station's text station_id, not its _id.
        db.execSQL("CREATE TABLE " + Tables.CONNECTORS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + ConnectorsColumns.CONNECTOR_ID + " TEXT NOT NULL,"
                + ConnectorsColumns.CONNECTOR_EVSEID + " TEXT,"
                + Connectors.STATION_ID + " TEXT NOT NULL " + References.STATION_ID + ","
                + ConnectorsColumns.CONNECTOR_KEY + " INTEGER NOT NULL,"
                + ConnectorsColumns.CONNECTOR_STATUS + " TEXT,"
                + ConnectorsColumns.CONNECTOR_PLUG_TYPE + " TEXT NOT NULL,"
                + ConnectorsColumns.CONNECTOR_MAX_CURRENT + " DOUBLE,"
                + ConnectorsColumns.CONNECTOR_VOLTAGE + " DOUBLE,"
                + ConnectorsColumns.CONNECTOR_MAX_POWER + " DOUBLE,"
                + ConnectorsColumns.CONNECTOR_LAST_UPDATE_TIME + " INTEGER NOT NULL,"
                + " UNIQUE (" + ConnectorsColumns.CONNECTOR_ID + ") ON CONFLICT REPLACE"
                + ")");

        // After a station row is deleted, OLD is that row. This trigger removes the address whose
        // _id matched its address_id, and the next two do the same for the location and for every
        // connector whose station_id matched.
        db.execSQL("CREATE TRIGGER " + Triggers.STATIONS_ADDRESSES_DELETE + " AFTER DELETE ON "+
                Tables.STATIONS+" BEGIN DELETE FROM "+ Tables.ADDRESSES +" WHERE "+ Qualified.ADDRESSES_ID +"=OLD."+Stations.ADDRESS_ID+";"+"END;");

        db.execSQL("CREATE TRIGGER " + Triggers.STATION_LOCATIONS_DELETE + " AFTER DELETE ON "+ Tables.STATIONS +" BEGIN DELETE FROM "+ Tables.LOCATIONS +" WHERE " + Qualified.LOCATIONS_ID +"=OLD."+ Stations.LOCATION_ID+";"+"END;");

        // Connectors.STATION_ID and StationsColumns.STATION_ID are both station_id, so
        // OLD.station_id here is the deleted station's own key.
        db.execSQL("CREATE TRIGGER " + Triggers.STATIONS_CONNECTORS_DELETE + " AFTER DELETE ON "+
                Tables.STATIONS+" BEGIN DELETE FROM "+ Tables.CONNECTORS +" WHERE "+ Qualified.CONNECTORS_STATION_ID +"=OLD."+Connectors.STATION_ID+";"+"END;");

        // Indexes come last because they need the tables to exist.
        createIndexes(db);
    }

    /** {@inheritDoc} */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(LOG_TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        // Any version before 23 loses all stored data. Every table, including users, which
        // onCreate does not create, and every trigger is dropped, then onCreate rebuilds the
        // tables, triggers and indexes.
        if (oldVersion < 23) {
            // drop all tables and triggers and recreate the schema from scratch
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CONNECTORS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.STATIONS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PROVIDERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ADDRESSES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.LOCATIONS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.USERS);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.STATIONS_ADDRESSES_DELETE);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.STATION_LOCATIONS_DELETE);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.STATIONS_CONNECTORS_DELETE);

            onCreate(db);
        }

        // Runs on every upgrade, including an oldVersion of 23 or more where the branch above is
        // skipped. After onCreate it changes nothing, because of IF NOT EXISTS.
        createIndexes(db);
    }

    private void createIndexes(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.PROVIDERS_ID + " ON " + Tables.PROVIDERS + "(" + ProvidersColumns.PROVIDER_ID + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.ADDRESSES_ID + " ON " + Tables.ADDRESSES + "(" + BaseColumns._ID + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.ADDRESSES_CITY + " ON " + Tables.ADDRESSES + "(" + AddressesColumns.ADDRESS_CITY + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.ADDRESSES_STREET + " ON " + Tables.ADDRESSES + "(" + AddressesColumns.ADDRESS_STREET + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.ADDRESSES_ZIP_CODE + " ON " + Tables.ADDRESSES + "(" + AddressesColumns.ADDRESS_ZIP_CODE + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.CONNECTORS_STATION_ID + " ON " + Tables.CONNECTORS + "(" + Connectors.STATION_ID + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.CONNECTORS_EVSE_ID + " ON " + Tables.CONNECTORS + "(" + ConnectorsColumns.CONNECTOR_EVSEID + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.CONNECTORS_PLUG_TYPE + " ON " + Tables.CONNECTORS + "(" + ConnectorsColumns.CONNECTOR_PLUG_TYPE + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.LOCATIONS_ID + " ON " + Tables.LOCATIONS + "(" + BaseColumns._ID + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.LOCATIONS_NAME + " ON " + Tables.LOCATIONS + "(" + LocationsColumns.LOCATION_NAME + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.STATIONS_ID + " ON " + Tables.STATIONS + "(" + StationsColumns.STATION_ID + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.STATION_KEY + " ON " + Tables.STATIONS + "(" + StationsColumns.STATION_KEY + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.OPERATOR_EVSE_ID + " ON " + Tables.STATIONS + "(" + StationsColumns.OPERATOR_EVSE_ID + ")");
    }

    /**
     * Deletes the charging.db file through the Context.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * @return a database that can be used to read/write data
     */
    public synchronized SQLiteDatabase open(){
        // SQLiteOpenHelper returns its cached database on repeated calls, so all callers share one
        // connection and the counter tracks how many still use it.
        SQLiteDatabase db = getWritableDatabase();
        // Increase counter
        activeDatabaseCount++;
        return db;
    }

    /**
     * Call close() when the {@link SQLiteDatabase} is not in use anymore, that way the db
     * can be closed.
     *
     * @param db the {@link SQLiteDatabase}
     */
    public synchronized void close(SQLiteDatabase db) {
        // Both methods synchronize on this helper, so counting and closing never interleave with
        // open. Only the close that brings the count to zero closes the connection: after two
        // opens, the first close keeps it open and the second closes it.
        activeDatabaseCount--;
        if (activeDatabaseCount == 0 && db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }
}
