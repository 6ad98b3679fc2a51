package com.renriza.at.occapp.framework.stations.fragments;

import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.filter.StationFilterFragment;
import com.renriza.at.occapp.framework.map.MapWrapperFragment;
import com.renriza.at.occapp.framework.stationlist.StationListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The pager adapter for the three charging stations tabs (map, list, search).
 */
public class ChargingStationsFragmentsAdapter extends FragmentPagerAdapter {

    /**
     * Positions must stay 0 to 2 and match getCount(), getItem() and getPageTitle(). Any other
     * position gets null from both switches.
     */
    public static final int FRAGMENT_POSITION_MAP = 0;
    public static final int FRAGMENT_POSITION_LIST = 1;
    private static final int FRAGMENT_POSITION_SEARCH = 2;

    private final FragmentActivity activity;
    // holds the names by which the fragments were stored in the fragment manager
    private Map<Integer, String> fragmentTags;

    public ChargingStationsFragmentsAdapter(final FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        // Keyed by page position. A position has no entry until its page has been instantiated at
        // least once.
        this.fragmentTags = new HashMap<>();
    }

    /** {@inheritDoc} */
    @Override
    public Fragment getItem(int pPosition) {
        switch(pPosition) {
            case FRAGMENT_POSITION_MAP: return getMapFragment();
            case FRAGMENT_POSITION_LIST: return getListFragment();
            case FRAGMENT_POSITION_SEARCH: return getSearchFragment();
            default: return null;
        }
    }

    /**
     * Creates the base map fragment to be shown in the main tab.
     * @return map station items fragment instance.
     */
    private Fragment getMapFragment() {
        // The padding scales with screen width. For example, 1080 px wide gives 1080 * 0.14 =
        // 151.2, which the cast truncates to 151.
        return new MapWrapperFragment.Builder<>(null).zoomPadding((int) getZoomPadding()).build();
    }

    /**
     * Creates the list fragment of the stations.
     * @return station list fragment instance.
     */
    private Fragment getListFragment() {
        return new StationListFragment();
    }

    /**
     * Creates the filter fragment to allow for filtering stations.
     * @return station filter fragment instance.
     */
    private Fragment getSearchFragment() {
        return StationFilterFragment.newInstance();
    }

    /**
     * Saved fragment tags so that they can later be referenced again from wherever.
     * @see #getFragment(int)
     */
    @Override
    public Fragment instantiateItem(ViewGroup pContainer, int pPosition) {
        // The base class may return a fragment it already holds under its own tag instead of
        // calling getItem(). The tag is therefore recorded here on every call, not in getItem().
        Fragment fragment = (Fragment) super.instantiateItem(pContainer, pPosition);
        fragmentTags.put(pPosition, fragment.getTag());
        return fragment;
    }

    /**
     * Gets the fragment stored for the given position.
     * @param pPosition fragment position.
     * @return the fragment instance that is currently used at pPosition.
     */
    public Fragment getFragment(int pPosition) {
        // Returns null for a position whose page has not been instantiated yet, because no tag is
        // recorded for it.
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentTags.get(pPosition));
    }

    /**
     * Gets the zoom padding of the client screen.
     *
     * @return 125 if there is no activity, otherwise 14% of the screen width
     */
    private double getZoomPadding() {
        if (activity == null)
            return 125;

        // The drawing area size is in pixels, so the padding is in pixels too.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // outSize object now contains the width and height of the graphic drawing area.
        return outSize.x * 0.14;
    }

    /**
     * {@inheritDoc}
     *
     * Retrieves the tab header titles.
     */
    @Override
    public CharSequence getPageTitle(int pPosition) {
        switch(pPosition) {
            case FRAGMENT_POSITION_MAP: return activity.getString(R.string.map_page_title);
            case FRAGMENT_POSITION_LIST: return activity.getString(R.string.stations_list_page_title);
            case FRAGMENT_POSITION_SEARCH: return activity.getString(R.string.filter_page_title);
            default: return null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * Note: Always reports the items as changed, so that all pages are recreated on
     *       <code>notifyDataSetChanged</code>.
     */
    @Override
    public int getItemPosition(Object object) {
        // Every page is destroyed and instantiated again on notifyDataSetChanged, and
        // instantiateItem records its tag again.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Must equal the number of positions handled in getItem() and getPageTitle().
        return 3;
    }
}
