/*
 * Lists the session's stations, or its quick-search result that mixes stations and geographic
 * search results, with pull-to-refresh and a search box. onCreateView looks up the views and
 * onActivityCreated wires them to the inner adapter. populateStationList reads the shared Session,
 * wraps each entry in a row item and hands the list to the adapter. Submitting a query passes it
 * to the host's quick-search filter, and tapping a row opens station details or asks MainActivity
 * to navigate to a geo result.
 */
package com.renriza.at.occapp.framework.stationlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.list.SelectableItem;
import com.renriza.at.occapp.framework.models.GeoSearchResult;
import com.renriza.at.occapp.framework.models.QuickSearchListener;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.stationdetails.OccStationActivity;
import com.renriza.at.occapp.framework.utils.Intents;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays a list of stations.
 *
 * @see MainActivity
 */
public class StationListFragment extends Fragment {

    private ListView stationList;
    private View stationListEmptyView;
    private SearchView locationSearchView;
    private SwipeRefreshLayout listSwipeRefreshView;
    private StationListAdapter adapter;

    /**
     * Refreshed from Session on every rebuild and given to all items of that rebuild.
     */
    private boolean mLocationServicesAvailable;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.station_list, container, false);
        stationList = (ListView) view.findViewById(R.id.stationList);
        stationListEmptyView = view.findViewById(R.id.stationListEmptyView);
        locationSearchView = (SearchView) view.findViewById(R.id.listSearchView);
        listSwipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.listSwipeRefreshView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter exists only after this point, so populateStationList does nothing if called
        // earlier.
        adapter = new StationListAdapter(getActivity(), R.id.title);

        stationList.setFastScrollEnabled(true);
        // Single choice mode with the selector drawn on top highlights the tapped row over its
        // content.
        stationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        stationList.setDrawSelectorOnTop(true);
        stationList.setAdapter(adapter);
        // ListView shows the empty view whenever the adapter's count is zero, including before the
        // first populate when its list is still null.
        stationList.setEmptyView(stationListEmptyView);

        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stationClicked(position);
            }
        });

        listSwipeRefreshView.setColorSchemeResources(R.color.primary);
        listSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only MainActivity can reload the data; the spinner is switched off later, when
                // generateItemList next runs.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).updateStationList();
                }
            }
        });

        // Keeps the text field expanded instead of collapsing it to an icon.
        locationSearchView.setIconifiedByDefault(false);
        locationSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performStationQuery(query);
                return true;
            }

            // Returning false leaves typing to SearchView's default handling; filtering happens
            // only on submit.
            @Override public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // The platform close button is found by resource name; an id of 0 means none was found and
        // its default click behaviour stays.
        int closeButtonId = locationSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        if (closeButtonId != 0) {
            ImageView closeButton = (ImageView) locationSearchView.findViewById(closeButtonId);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // SearchView does not hand an empty query to onQueryTextSubmit, so the cleared
                    // text is passed to performStationQuery directly to reset the filter.
                    locationSearchView.setQuery("", true);
                    performStationQuery(locationSearchView.getQuery().toString());
                }
            });
        }
    }

    /**
     * Returns null before the views exist and an empty list for a null input. Each GeoSearchResult
     * becomes a GeoSearchResultItem, each Station a StationListItem, and any other entry is
     * dropped.
     */
    private ArrayList<SelectableItem> generateItemList(List<LocatableItem> filteredList) {
        if (stationList == null) return null;

        // Building a new list ends a pull-to-refresh, so the spinner stops here.
        if (listSwipeRefreshView.isRefreshing()) {
            listSwipeRefreshView.setRefreshing(false);
        }

        // Read once per rebuild so every row in this list uses the same availability.
        mLocationServicesAvailable = Session.getInstance().isLocationServicesAvailable(getContext());

        ArrayList<SelectableItem> items = new ArrayList<SelectableItem>();
        if (filteredList != null) {
            for (LocatableItem item : filteredList) {
                if (item instanceof GeoSearchResult) {
                    items.add(new GeoSearchResultItem(getContext(), (GeoSearchResult) item, mLocationServicesAvailable));
                } else if (item instanceof Station) {
                    items.add(new StationListItem((Station) item, mLocationServicesAvailable));
                }
            }
        }

        return items;
    }


    /**
     * Forwards the query only when the host implements QuickSearchListener, then hides the
     * keyboard using the search field's window token.
     */
    private void performStationQuery(String query) {
        if (getActivity() instanceof QuickSearchListener) {
            ((QuickSearchListener) getActivity()).setQuickSearchFilter(query);
        }

        Context context = locationSearchView.getContext().getApplicationContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(locationSearchView.getWindowToken(), 0);
    }

    /**
     * When the page becomes visible the list is rebuilt, and the stored query is shown without
     * submitting, so the filter is not applied again.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            populateStationList();

            // This can run before onCreateView, while the search view is still null.
            if (locationSearchView != null) {
                locationSearchView.setQuery(Session.getInstance().getQuickSearchInput(), false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        populateStationList();
    }

    /**
     * Uses the filtered list while a quick search is active, otherwise the full station list, and
     * rebuilds all row items each time.
     */
    public void populateStationList() {
        if (adapter != null) {
            Session session = Session.getInstance();
            List<LocatableItem> filteredItems = session.hasQuickSearchInput() ?
                    session.getQuickSearchFilteredList() :
                    session.getStationList();
            adapter.setList(generateItemList(filteredItems));
        }
    }

    /**
     * Stations open OccStationActivity with a connectors URI built from the station id; geo
     * results go to MainActivity. Other items, or a detached fragment, do nothing.
     */
    private void stationClicked(int position) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Reads through the adapter's getItem, so the position indexes the adapter's current list.
        SelectableItem currentItem = (SelectableItem) stationList.getAdapter().getItem(position);
        if (currentItem instanceof StationListItem) {
            Station station = ((StationListItem) currentItem).getStation();
            Uri chargersUri = ChargingContract.Stations.buildConnectorsUri(station.getStationId());
            Intent stationListIntent = new Intent(activity, OccStationActivity.class);
            stationListIntent.setData(chargersUri);
            // Started from the activity, so the result goes to the activity, not to this fragment.
            getActivity().startActivityForResult(stationListIntent, Intents.Requests.REDIRECT_STATIONS_LIST);
        } else if (currentItem instanceof GeoSearchResultItem && activity instanceof MainActivity) {
            ((MainActivity) activity).navigateToGeoSearchResult(((GeoSearchResultItem) currentItem).getGeoLocation());
        }
    }

    /**
     * Adapter for the stationList in the {@link StationListFragment}.
     *
     * @see StationListFragment
     */
    class StationListAdapter extends ArrayAdapter<SelectableItem> {
        /**
         * Matching getViewTypeCount's 2, these let ListView keep separate recycled rows for each
         * layout.
         */
        private static final int STATION_VIEW_TYPE = 0;
        private static final int GEO_SEARCH_RESULT_VIEW_TYPE = 1;

        /**
         * Held by reference; getItem and getCount read this list instead of the ArrayAdapter's own
         * storage.
         */
        private List<SelectableItem> itemList;

        @Override public int getViewTypeCount() {
            return 2;
        }

        public StationListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override public SelectableItem getItem(int position) {
            return itemList != null ? itemList.get(position) : null;
        }

        @Override public int getCount() {
            return itemList != null ? itemList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            SelectableItem item = itemList.get(position);
            return item instanceof GeoSearchResultItem ? GEO_SEARCH_RESULT_VIEW_TYPE : STATION_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (itemList == null) return null;

            SelectableItem item = itemList.get(position);
            int viewType = getItemViewType(position);

            View view = null;
            // New rows get the layout for their type; a recycled convertView is reused as given,
            // since ListView only passes back a view of the same type.
            if (convertView == null) {
                int layoutId = viewType == GEO_SEARCH_RESULT_VIEW_TYPE ?
                        R.layout.geo_search_result :
                        R.layout.station_item;
                view = LayoutInflater.from(getContext()).inflate(layoutId, null);
            }
            // Whichever view is returned is the one filled, the inflated one or the recycled one.
            item.populateView(view != null ? view : convertView);
            return view != null ? view : convertView;
        }

        /**
         * Null items are ignored; setList must have supplied a list first, because items are
         * appended to that list.
         */
        @Override public void add(SelectableItem item) {
            if (item == null) return;
            itemList.add(item);
            notifyDataSetChanged();
        }

        /**
         * An equal list causes no redraw. null clears the held list in place, which also empties
         * the list the caller passed before, since it is kept by reference. Any other list
         * replaces it.
         */
        public void setList(List<SelectableItem> newList) {
            if (itemList != null && itemList.equals(newList)) return;

            if (newList == null) {
                if (itemList != null) {
                    itemList.clear();
                }
                notifyDataSetChanged();
                return;
            }

            itemList = newList;
            notifyDataSetChanged();
        }
    }
}
