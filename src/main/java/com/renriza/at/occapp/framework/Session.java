/*
 * Holds process-wide app state in a lazily created singleton: the station list, the station
 * filter, the quick search text and its filtered results, a location error flag and the logged-in
 * customer. The customer is cached in memory and backed by user preferences. isLoggedIn depends
 * only on whether a customer can be loaded.
 */
package com.renriza.at.occapp.framework;

import android.content.Context;
import android.text.TextUtils;

import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.models.SessionStationFilter;
import com.renriza.at.occapp.framework.stationlist.LocatableItem;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    /**
     * volatile together with the second null check inside the lock makes concurrent first calls
     * create only one instance.
     */
    private static volatile Session instance;

    private SessionStationFilter filter;

    private boolean isLocationServiceError;
    private String quickSearchInput;
    private List<LocatableItem> quickFilteredList;
    private List<LocatableItem> allStations = new ArrayList<>();
    private Customer customer;

    private boolean showSearchResultsInMap = false;

    private Session() {
    }

    public static Session getInstance() {
        if (instance == null) {
            synchronized (Session.class) {
                if (instance == null) {
                    instance = new Session();
                }
            }
        }
        return instance;
    }

    public List<LocatableItem> getStationList() {
        return allStations;
    }

    public void setStationList(List<LocatableItem> allStations) {
        this.allStations = allStations;
    }

    public SessionStationFilter getFilter() {
        return filter;
    }

    public void setFilter(SessionStationFilter stationFilter) {
        this.filter = stationFilter;
    }

    public boolean hasConnectorTypeFilter() {
        return filter != null && filter.hasConnectorTypeFilter();
    }

    public boolean hasStationFilter() {
        return filter != null && filter.hasStationFilter();
    }

    public boolean hasFilter() {
        return hasConnectorTypeFilter() || hasStationFilter();
    }

    public String getQuickSearchInput() {
        return quickSearchInput;
    }

    public void setQuickSearchInput(String quickSearchInput) {
        // Any change from an earlier non-null input, ignoring case, turns on showing results in
        // the map; the first input never does. Example: Wien then wien leaves the flag as it is,
        // while Wien then Graz sets it. Only the setter turns it off again.
        if (this.quickSearchInput != null && !this.quickSearchInput.equalsIgnoreCase(quickSearchInput)) {
            showSearchResultsInMap = true;
        }

        // Stored trimmed, so hasQuickSearchInput treats input made only of spaces as empty.
        this.quickSearchInput = quickSearchInput.trim();
    }

    public boolean hasQuickSearchInput() {

        return !TextUtils.isEmpty(quickSearchInput);

    }

    public void setQuickFilteredList(List<LocatableItem> quickFilteredList) {
        this.quickFilteredList = quickFilteredList;
    }

    /**
     * Resets to an empty list rather than null; until a list is set, the getter returns null.
     */
    public void resetQuickFilteredList() {
        quickFilteredList = Collections.emptyList();
    }

    public boolean isShowSearchResultsInMap() {
        return showSearchResultsInMap;
    }

    public void setShowSearchResultsInMap(boolean searchResultsInMap) {
        this.showSearchResultsInMap = searchResultsInMap;
    }

    public List<LocatableItem> getQuickSearchFilteredList() {
        return quickFilteredList;
    }

    public void setLocationServicesError(boolean isError) {
        this.isLocationServiceError = isError;
    }

    public boolean isLocationServicesAvailable(Context ctx) {
        // A reported error overrides the system check until the flag is set back to false.
        if (isLocationServiceError) {
            return false;
        }

        return Utils.isLocationServicesAvailable(ctx);
    }

    public Customer getCustomer(Context context) {
        // Loads from preferences only while nothing is cached, so while logged out, each call
        // reads preferences again.
        if (customer == null) {
            customer = UserPrefUtils.loadCustomer(context);
        }

        return customer;
    }

    public void setCustomer(Context context, Customer customer, boolean remember) {
        this.customer = customer;
        // Updates memory and preferences together; remember is passed on to the save.
        UserPrefUtils.saveCustomer(context, customer, remember);
    }

    public boolean isLoggedIn(Context context) {
        return getCustomer(context) != null;
    }

    public void clearCustomer(Context context) {
        // Clears both the cache and the stored copy, so the next getCustomer cannot reload it.
        customer = null;
        UserPrefUtils.forgetCustomer(context);
    }
}
