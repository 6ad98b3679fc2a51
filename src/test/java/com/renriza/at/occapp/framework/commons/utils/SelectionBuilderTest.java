package com.renriza.at.occapp.framework.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingProvider;
import com.renriza.at.occapp.framework.stations.OccStationsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionBuilderTest {

    private static String names(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void conditionsAreAndedAndValuesBoundAsArguments() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, name TEXT, n INTEGER)");
        db.execSQL("CREATE TABLE u (_id INTEGER PRIMARY KEY, t_id INTEGER)");
        String[][] rows = {{"a", "1"}, {"b", "2"}, {"c'); DROP TABLE t; --", "3"}, {"d", "4"}};
        for (String[] r : rows) {
            db.execSQL("INSERT INTO t (name, n) VALUES (?, ?)", r);
            db.execSQL("INSERT INTO u (_id, t_id) SELECT max(_id) + 10, max(_id) FROM t");
        }

        assertEquals("b,c'); DROP TABLE t; --", names(new SelectionBuilder().table("t")
                .where("n > ?", "1").where(null).where("", (String[]) null).where("n < ?", "4")
                .query(db, new String[]{"name"}, "n")));
        assertEquals("c'); DROP TABLE t; --", names(new SelectionBuilder().table("t")
                .where("name = ? OR name = ?", "c'); DROP TABLE t; --", "x").where("n = ?", "3")
                .query(db, new String[]{"name"}, null)));
        // mapped columns: a sub-select under its name, and a name two joined tables share
        Cursor c = new SelectionBuilder().table("t JOIN u ON u.t_id = t._id")
                .map("total", "(SELECT count(*) FROM t)").mapToTable("_id", "u").where("t.n = ?", "2")
                .query(db, new String[]{"_id", "total"}, null);
        c.moveToFirst();
        assertEquals(12, c.getInt(c.getColumnIndexOrThrow("_id")));
        assertEquals(4, c.getInt(c.getColumnIndexOrThrow("total")));
        c.close();

        ContentValues values = new ContentValues();
        values.put("name", "z");
        assertEquals(2, new SelectionBuilder().table("t").where("n >= ?", "2").where("n <= ?", "3").update(db, values));
        assertEquals(1, new SelectionBuilder().table("t").where("name = ?", "a").delete(db));
        assertEquals("z,z,d", names(new SelectionBuilder().table("t").query(db, new String[]{"name"}, "n")));
        assertThrows(IllegalArgumentException.class, () -> new SelectionBuilder().where(null, "1"));
        db.close();
    }

    @Test
    public void stationsWithConnectorsGiveTheColumnsTheDetailScreensRead() {
        ChargingProvider provider = Robolectric.setupContentProvider(ChargingProvider.class, ChargingContract.CONTENT_AUTHORITY);
        insert(provider, ChargingContract.Providers.CONTENT_URI, "provider_id", "VIEAT", "provider_country_code", "AT",
                "provider_name", "Wien Energie", "provider_evse_id", "VIE");
        insert(provider, ChargingContract.Addresses.CONTENT_URI, "address_city", "Wien", "address_street", "Ring 1",
                "address_zip_code", "1010");
        insert(provider, ChargingContract.Locations.CONTENT_URI, "location_name", "Rathaus");
        insert(provider, ChargingContract.Stations.CONTENT_URI, "station_id", "AT*VIE*E1", "provider_id", "VIEAT",
                "station_key", "1", "station_latitude", "48.21", "station_longitude", "16.36", "address_id", "1",
                "location_id", "1", "station_protocol", "OCPP", "station_last_update_time", "0",
                "station_status", "AVAILABLE");
        for (String key : new String[]{"1", "2"}) {
            insert(provider, ChargingContract.Connectors.CONTENT_URI, "connector_id", "AT*VIE*E1" + key,
                    "station_id", "AT*VIE*E1", "connector_key", key, "connector_plug_type", "TYP2",
                    "connector_last_update_time", "0");
        }

        Cursor c = provider.query(ChargingContract.Stations.CONTENT_URI_WITH_CONNECTORS,
                OccStationsAdapter.TankeStationsQuery.TANKE_PROJECTION, "lower(stations.station_id) = ?",
                new String[]{"at*vie*e1"}, "station_distance IS NULL, station_distance ASC");

        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("AT*VIE*E1", c.getString(1));
        assertEquals(48.21, c.getDouble(3), 1e-9);
        assertEquals(16.36, c.getDouble(4), 1e-9);
        assertEquals("TYP2", c.getString(7));
        assertEquals("Rathaus", c.getString(8));
        assertEquals("Ring 1", c.getString(9));
        assertEquals("1010", c.getString(10));
        assertEquals("VIE", c.getString(11));
        assertEquals("AVAILABLE", c.getString(12));
        c.close();
    }

    private static void insert(ChargingProvider provider, android.net.Uri uri, String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        provider.insert(uri, values);
    }
}
