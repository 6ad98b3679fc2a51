/*
 * Lets the user pick connector types and station filters as checkbox rows, built from the
 * configuration in OCCMobilityServiceProvider and pre-checked from the filter held in Session.
 * Every checkbox change rebuilds the whole filter from all rows and writes it both to
 * StationFilterStore and to Session. When the fragment stops being visible to the user, a hosting
 * MainActivity is asked for its station list again.
 */
package com.renriza.at.occapp.framework.filter;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.dataaccess.StationFilterStore;
import com.renriza.at.occapp.framework.domain.config.StationFilterConfig;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.mappers.model.ConnectorFilterConfig;
import com.renriza.at.occapp.framework.models.SessionStationFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fragment for configuring filter options
 */
public class StationFilterFragment extends Fragment {

    /**
     * Rows built for each section are kept so the filter can be regenerated from all of them; a
     * list stays null when its section has no configuration.
     */
    private ArrayList<ConnectorTypeFilterLayout> connectorTypeViews;
    private ArrayList<StationFilterLayout> stationFilterViews;

    /**
     * Factory method to create a new instance of this fragment.
     * @return A new instance of StationFilterFragment.
     */
    public static StationFilterFragment newInstance() {
        StationFilterFragment fragment = new StationFilterFragment();
        return fragment;
    }

    public StationFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_filter,
                container, false);

        LinearLayout connectorFilterLayout = (LinearLayout) view.findViewById(R.id.connectorFilterLayout);
        addConnectorFilterViews(connectorFilterLayout);

        LinearLayout stationFilterLayout = (LinearLayout) view.findViewById(R.id.stationFilterLayout);
        addStationFilterViews(stationFilterLayout);

        return view;
    }

    /**
     * Called from every checkbox listener, it reads every row and not just the changed one, so the
     * saved filter matches the whole screen.
     */
    private void setFilter() {
        SessionStationFilter filter = generateSessionFilter();

        StationFilterStore filterStore = new StationFilterStore(getContext());
        // The filter is persisted and also placed in Session, where the views built here read
        // their initial checked state.
        filterStore.saveFilter(filter);
        Session.getInstance().setFilter(filter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint must be read before super updates it, so the change from visible to hidden
        // can be detected.
        boolean oldValue = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change from visible to hidden triggers the reload; becoming visible, or a
        // repeated hidden hint, does nothing.
        if(oldValue && !isVisibleToUser) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).getStationList();
            }
        }
    }

    private SessionStationFilter generateSessionFilter(){
        // Find which connector is checked
        Set<String> connectorFilterSet = new HashSet<>();
        // A null list means the section was hidden, which leaves this set empty rather than null.
        if(connectorTypeViews != null) {
            for (ConnectorTypeFilterLayout connectorLayout : connectorTypeViews) {
                if(connectorLayout.isChecked()) {
                    connectorFilterSet.add(connectorLayout.getConnectorKey());
                }
            }
        }

        // Find which station filters are checked
        Set<String> stationFilterSet = new HashSet<>();
        if(stationFilterViews != null) {
            for (StationFilterLayout stationFilterLayout : stationFilterViews) {
                if(stationFilterLayout.isChecked()) {
                    stationFilterSet.add(stationFilterLayout.getFilterKey());
                }
            }
        }

        return new SessionStationFilter(connectorFilterSet, stationFilterSet);
    }

    private void addConnectorFilterViews(LinearLayout filterParentLayout) {
        Map<String, ConnectorFilterConfig> connectorFilterConfig = OCCMobilityServiceProvider.getInstance().getFilterConfig();
        // An empty or null config map hides the connector section and returns before any row is
        // created.
        if (connectorFilterConfig == null || connectorFilterConfig.isEmpty()) {
            filterParentLayout.setVisibility(View.GONE);
            return;
        }

        connectorTypeViews = new ArrayList<>();

        SessionStationFilter filter = Session.getInstance().getFilter();
        // Without a filter in Session every row starts unchecked.
        Set<String> filterConnectorKeys = (filter != null) ? filter.getFilterConnectorKeys() : Collections.<String>emptySet();

        // Create a filter row for each connector type that is configured
        List<String> connectorFilterList = OCCMobilityServiceProvider.getInstance().getConnectorFilters();
        // Rows follow the order of the configured connector list; a key missing from the config
        // map gets a row with a checkbox but no icon or label.
        for(String connectorKey : connectorFilterList) {
            ConnectorFilterConfig config = connectorFilterConfig.get(connectorKey);
            ConnectorTypeFilterLayout filterLayout = new ConnectorTypeFilterLayout(filterParentLayout.getContext(), connectorKey, config);
            // The initial state is set before the listener is attached, so building the rows does
            // not call setFilter.
            filterLayout.setChecked(filterConnectorKeys.contains(connectorKey));
            filterLayout.setChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setFilter();
                }
            });
            connectorTypeViews.add(filterLayout);
            filterParentLayout.addView(filterLayout);
        }
    }

    /**
     * Looks up a string resource named exactly like the key and returns 0 when none exists.
     */
    private int getStringResId(String key) {
        Resources resources = getResources();
        int resId = resources.getIdentifier(key, "string", getContext().getPackageName());
        return resId;
    }

    /**
     * Station filters come as an ordered list of configs; an empty or null list hides the section
     * and leaves stationFilterViews null.
     */
    private void addStationFilterViews(LinearLayout filterParentLayout) {
        List<StationFilterConfig> filterConfigList = OCCMobilityServiceProvider.getInstance().getStationFilters();
        if (filterConfigList == null || filterConfigList.isEmpty()) {
            filterParentLayout.setVisibility(View.GONE);
            return;
        }

        stationFilterViews = new ArrayList<>();

        SessionStationFilter filter = Session.getInstance().getFilter();
        Set<String> filterStationFilterkeys = (filter != null) ? filter.getStationFilterKeys() : Collections.<String>emptySet();

        // Create a filter row for each station filter that is configured
        for(StationFilterConfig config : filterConfigList) {
            int displayNameResId = getStringResId(config.getFilterKey());
            // For a key "fast" with no string resource of that name the row shows "fast" itself;
            // otherwise it shows the resource's string.
            String displayName = (displayNameResId != 0) ? getString(displayNameResId) : config.getFilterKey();
            StationFilterLayout filterLayout = new StationFilterLayout(filterParentLayout.getContext(), config, displayName);
            filterLayout.setChecked(filterStationFilterkeys.contains(config.getFilterKey()));
            // Same pattern as the connector rows: any toggle saves the full filter again.
            filterLayout.setChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setFilter();
                }
            });
            stationFilterViews.add(filterLayout);
            filterParentLayout.addView(filterLayout);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        final Session session = Session.getInstance();
        final SessionStationFilter sessionFilter = session.getFilter();
        // Checkbox state saving is turned off in the row views, so before saving, each connector
        // row is reset to match the filter in Session, and rows whose key is not in it are
        // unchecked.
        if(sessionFilter != null && connectorTypeViews != null) {
            Set<String> selectedConnectorFilters = sessionFilter.getFilterConnectorKeys();
            for(int idx=0; idx<connectorTypeViews.size(); idx++) {
                ConnectorTypeFilterLayout layout = connectorTypeViews.get(idx);
                layout.setChecked((selectedConnectorFilters != null) && selectedConnectorFilters.contains(layout.getConnectorKey()));
            }
        }

        super.onSaveInstanceState(outState);
    }
}
