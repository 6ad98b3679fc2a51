/*
 * Builds compiled SQLite statements for the stations, providers, addresses, locations and
 * connectors tables, plus helpers that bind values that may be null. Every statement uses
 * positional "?" parameters, which callers fill by 1-based index, so the column order in each SQL
 * string is the binding contract. Station lookups, the station update and the station delete share
 * one WHERE clause from getStationKeyQuery, and it depends on a provider flag. Each getter
 * compiles a new statement on every call, and the caller owns it.
 */
package com.renriza.at.occapp.framework.providers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;

/**
 * Holds only static methods and no state; each result depends only on the database passed in and,
 * for station keys, the provider flag.
 */
public class DatabaseHelper {
    /**
     * Returns a single count value, which suits simpleQueryForLong; a result above zero means a
     * station with the bound key exists.
     */
    public static SQLiteStatement getHasStationStatement(SQLiteDatabase db) {
        String selectTagName = "SELECT count(*) FROM stations WHERE " + getStationKeyQuery();
        return db.compileStatement(selectTagName);
    }

    public static SQLiteStatement getStationInsertStatement(SQLiteDatabase db) {
        // The 21 columns bind in the listed order, so address_id is parameter 18 and location_id
        // is parameter 19.
        String insertTagName = "INSERT INTO stations"
                + "(station_id,"
                + "station_key,"
                + "station_evseid,"
                + "operatorEvseId,"
                + "station_latitude,"
                + "station_longitude,"
                + "station_distance,"
                + "station_protocol,"
                + "station_reservable,"
                + "station_mobile_start_enabled,"
                + "station_mobile_stop_enabled,"
                + "station_last_update_time,"
                + "station_num_available_connectors,"
                + "station_source,"
                + "station_hour_price_in_cent,"
                + "station_isprivate,"
                + "provider_id,"
                + "address_id,"
                + "location_id,"
                + "station_status,"
                + "csoName)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        return db.compileStatement(insertTagName);
    }

    /**
     * Parameters 1 to 19 are the SET values, and the key follows as 20, or as 20 and 21 when the
     * key has two parts; the last-update bound is then 21 or 22. The time condition leaves a row
     * unchanged when its stored time is not older, so stale data cannot overwrite newer data.
     * address_id and location_id are not set here and keep their inserted values.
     */
    public static SQLiteStatement getStationUpdateStatement(SQLiteDatabase db) {
        String updateTagName = "UPDATE stations SET "
                + "station_id=?, "
                + "station_key=?, "
                + "station_evseid=?, "
                + "operatorEvseId=?, "
                + "station_latitude=?, "
                + "station_longitude=?, "
                + "station_distance=?, "
                + "station_protocol=?, "
                + "station_reservable=?, "
                + "station_mobile_start_enabled=?, "
                + "station_mobile_stop_enabled=?, "
                + "station_last_update_time=?, "
                + "station_num_available_connectors=?, "
                + "station_source=?, "
                + "station_hour_price_in_cent=?, "
                + "station_isprivate=?, "
                + "provider_id=?,"
                + "station_status=?, "
                + "csoName=? "
                + "WHERE " + getStationKeyQuery() + " AND station_last_update_time<?";
        return db.compileStatement(updateTagName);
    }

    /**
     * Deletes by the same key clause, so it binds one or two parameters as the flag decides.
     */
    public static SQLiteStatement getDeleteStationStatement(SQLiteDatabase db) {
        String deleteTagName = "DELETE FROM stations WHERE " + getStationKeyQuery();
        return db.compileStatement(deleteTagName);
    }

    /**
     * The flag is read when a statement is compiled, so a statement compiled earlier keeps its
     * clause if the flag later changes. With the flag on, operatorEvseId binds before station_key.
     */
    private static String getStationKeyQuery() {
        if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
            return "operatorEvseId=? AND station_key=?";
        }
        return "station_key=?";

    }

    /**
     * Takes five positional values, with provider_id first.
     */
    public static SQLiteStatement getProviderInsertStatement(SQLiteDatabase db) {
        String insertTagName = "INSERT INTO providers"
                + "(provider_id, "
                + "provider_country_code, "
                + "provider_name, "
                + "provider_service_uri, "
                + "provider_evse_id)"
                + " VALUES (?, ?, ?, ?, ?)";
        return db.compileStatement(insertTagName);
    }

    /**
     * Returns one count value, and above zero means the provider_id is already stored.
     */
    public static SQLiteStatement getHasProviderStatement(SQLiteDatabase db) {
        String selectTagName = "SELECT count(*) FROM providers WHERE provider_id=?";
        return db.compileStatement(selectTagName);
    }

    /**
     * _id is not bound here; the row gets whatever id the table assigns.
     */
    public static SQLiteStatement getAddressInsertStatement(SQLiteDatabase db) {
        String insertTagName = "INSERT INTO addresses"
                + " (address_country_code, "
                + "address_zip_code, "
                + "address_city, "
                + "address_street"
                + ") VALUES (?, ?, ?, ?)";

        return db.compileStatement(insertTagName);
    }

    /**
     * The row is chosen by _id, which binds as parameter 5 after the four values.
     */
    public static SQLiteStatement getAddressUpdateStatement(SQLiteDatabase db) {
        String updateTagName = "UPDATE addresses"
                + " SET address_country_code=?, "
                + "address_zip_code=?, "
                + "address_city=?, "
                + "address_street=?"
                + " WHERE _id=?";

        return db.compileStatement(updateTagName);
    }


    /**
     * The address_id this returns can fill the _id parameter of the address update.
     */
    public static SQLiteStatement getStationAddressIdStatement(SQLiteDatabase db) {
        String selectTagName = "SELECT address_id FROM stations WHERE " + getStationKeyQuery();
        return db.compileStatement(selectTagName);
    }

    /**
     * location_id in stations refers to the rows this inserts.
     */
    public static SQLiteStatement getLocationInsertStatement(SQLiteDatabase db) {
        String insertTagName = "INSERT INTO locations"
                + " (location_name, "
                + "location_info"
                + ") VALUES (?, ?)";

        return db.compileStatement(insertTagName);
    }

    /**
     * _id binds as parameter 3.
     */
    public static SQLiteStatement getLocationUpdateStatement(SQLiteDatabase db) {
        String updateTagName = "UPDATE locations"
                + " SET location_name=?, "
                + "location_info=?"
                + " WHERE _id=?";

        return db.compileStatement(updateTagName);
    }


    /**
     * The location_id this returns can fill the _id parameter of the location update.
     */
    public static SQLiteStatement getStationLocationIdStatement(SQLiteDatabase db) {
        String selectTagName = "SELECT location_id FROM stations WHERE " + getStationKeyQuery();
        return db.compileStatement(selectTagName);
    }
    /**
     * Takes eight values, with connector_evseid third; connector updates and deletes match rows on
     * that column.
     */
    public static SQLiteStatement getConnectorInsertStatement(SQLiteDatabase db) {
        String insertTagName = "INSERT INTO connectors"
                + " (connector_id, "
                + "station_id, "
                + "connector_evseid, "
                + "connector_key, "
                + "connector_status, "
                + "connector_max_power, "
                + "connector_plug_type, "
                + "connector_last_update_time"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        return db.compileStatement(insertTagName);
    }

    /**
     * Has no time condition, so the bound values always overwrite the matched rows;
     * connector_evseid binds as parameter 6.
     */
    public static SQLiteStatement getConnectorUpdateStatement(SQLiteDatabase db) {
        String updateTagName = "UPDATE connectors"
                + " SET connector_key=?, "
                + "connector_status=?, "
                + "connector_max_power=?, "
                + "connector_plug_type=?, "
                + "connector_last_update_time=? "
                + "WHERE connector_evseid=?";
        return db.compileStatement(updateTagName);
    }

    /**
     * Removes every connector row whose connector_evseid equals the bound value.
     */
    public static SQLiteStatement getDeleteConnectorStatement(SQLiteDatabase db) {
        String deleteTagName = "DELETE FROM connectors WHERE connector_evseid=?";
        return db.compileStatement(deleteTagName);
    }

    /**
     * Each bind helper writes SQL NULL for a null value; otherwise it binds the unboxed value at
     * the same 1-based position.
     */
    public static void bindDouble(SQLiteStatement insertLocationQuery, int position, Double doubleValue) {
        if (doubleValue == null) {
            insertLocationQuery.bindNull(position);
        } else {
            insertLocationQuery.bindDouble(position, doubleValue);
        }
    }

    /**
     * The Integer widens to a long, because SQLiteStatement binds integers only as long.
     */
    public static void bindInt(SQLiteStatement insertLocationQuery, int position, Integer intValue) {
        if (intValue == null) {
            insertLocationQuery.bindNull(position);
        } else {
            insertLocationQuery.bindLong(position, intValue);
        }
    }

    public static void bindLong(SQLiteStatement insertLocationQuery, int position, Long longValue) {
        if (longValue == null) {
            insertLocationQuery.bindNull(position);
        } else {
            insertLocationQuery.bindLong(position, longValue);
        }
    }

    public static void bindString(SQLiteStatement insertLocationQuery, int position, String stringValue) {
        if (stringValue == null) {
            insertLocationQuery.bindNull(position);
        } else {
            insertLocationQuery.bindString(position, stringValue);
        }
    }

    /**
     * Stores a boolean as the REAL value 1.0 or 0.0.
     */
    public static void bindBoolean(SQLiteStatement insertLocationQuery, int position, Boolean boolValue) {
        if (boolValue == null) {
            insertLocationQuery.bindNull(position);
        } else {
            insertLocationQuery.bindDouble(position, boolValue ? 1.0 : 0.0);
        }
    }
}
