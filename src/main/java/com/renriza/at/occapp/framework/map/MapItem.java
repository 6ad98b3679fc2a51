/*
 * Wraps either a charging station or a geographic search result as a clustering marker item. At
 * construction it copies the position, display title, address and an id out of the wrapped object.
 * Station items keep their station id and a caller-supplied search-result flag. Geo results share
 * one fixed id, carry no data-update value and are always flagged as search results. The wrapped
 * object stays reachable for type checks and the offline test, but equality and hashing use only
 * the copied fields.
 */
package com.renriza.at.occapp.framework.map;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.renriza.at.occapp.framework.models.GeoSearchResult;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.stationlist.LocatableItem;
import com.renriza.at.occapp.framework.utils.ChargingStationUtil;

public class MapItem implements ClusterItem {
    private final String id;
    private String title;
    private final LatLng position;
    private String address;
    private final int latestDataUpdate;
    private final boolean isSearchResult;
    /**
     * Every geo search result gets this same id, so ids tell stations apart but not two geo
     * results; equals still separates those by position, title and address.
     */
    private static final String GEO_SEARCH_RESULT_PREFIX = "geoPos";
    private final LocatableItem locatableItem;

    public MapItem(Station locatableItem, boolean isSearchResult) {
        this.locatableItem = locatableItem;
        // TextUtils.isEmpty is also true for null, so a missing location name becomes an empty
        // title rather than null.
        title = TextUtils.isEmpty(this.locatableItem.getLocationName()) ? "" : this.locatableItem.getLocationName();
        position = new LatLng(this.locatableItem.getLatitude(),
                this.locatableItem.getLongitude());
        id = locatableItem.getStationId();
        address = ChargingStationUtil.getStationAddress(
                locatableItem.getStreet(), locatableItem.getZip(), locatableItem.getCity());
        this.latestDataUpdate = locatableItem.getLatestDataUpdate();
        this.isSearchResult = isSearchResult;
    }

    public MapItem(GeoSearchResult locatableItem) {
        this.locatableItem = locatableItem;
        title = TextUtils.isEmpty(this.locatableItem.getLocationName()) ? "" : this.locatableItem.getLocationName();
        position = new LatLng(this.locatableItem.getLatitude(),
                this.locatableItem.getLongitude());
        id = GEO_SEARCH_RESULT_PREFIX;
        // Unlike the station constructor, the address is taken as-is from the result, with null or
        // empty mapped to an empty string.
        address = !TextUtils.isEmpty(locatableItem.getAddress()) ? locatableItem.getAddress() : "";
        // Geo results have no data update, so 0 is stored.
        this.latestDataUpdate = 0;
        this.isSearchResult = true;
    }

    public String getId() {
        return id;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSnippet() {
        return this.address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLatestDataUpdate() {
        return latestDataUpdate;
    }

    public boolean isSearchResult() {
        return isSearchResult;
    }

    public boolean isGeoMarker() {
        return locatableItem instanceof GeoSearchResult;
    }

    public boolean isGeoSearchResult() {
        return locatableItem instanceof GeoSearchResult;
    }

    public double getLatitude() {
        return this.position.latitude;
    }

    public double getLongitude() {
        return this.position.longitude;
    }

    public LocatableItem getLocatableItem() {
        return locatableItem;
    }

    /**
     * Geo results are never offline. A station counts as offline only when its status equals
     * UNKNOWN ignoring case, so a null status or any other value gives false. The cast holds
     * because the two constructors accept only Station or GeoSearchResult.
     */
    public boolean isOfflineStation() {
        if (isGeoSearchResult()) {
            return false;
        } else {
            Station station = (Station) getLocatableItem();
            return station.getStatus() != null && station.getStatus().equalsIgnoreCase("UNKNOWN");
        }
    }

    /**
     * Equality covers position, address, id, title and the search flag, but not the wrapped item
     * or latestDataUpdate. Double.compare treats 0.0 and -0.0 as different and NaN as equal to
     * itself, which matches the bit-based hashing below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MapItem mapItem = (MapItem) o;
        if (Double.compare(mapItem.position.latitude, position.latitude) != 0) return false;
        if (Double.compare(mapItem.position.longitude, position.longitude) != 0) return false;
        if (address != null ? !address.equals(mapItem.address) : mapItem.address != null) return false;
        if (id != null ? !id.equals(mapItem.id) : mapItem.id != null) return false;
        if (title != null ? !title.equals(mapItem.title) : mapItem.title != null) return false;
        return isSearchResult == mapItem.isSearchResult;
    }

    /**
     * Each double is folded to an int by XOR-ing the high and low 32 bits of its bit pattern, and
     * the fields are then mixed with multiplier 31. Title and address are mutable and feed this
     * value, so change them only while the item is not held in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(position.latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(position.longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (isSearchResult ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return address;
    }
}
