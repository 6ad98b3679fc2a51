package com.renriza.at.occapp.framework.stations.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.uicomponents.fragments.AFViewPager;
import com.renriza.at.occapp.framework.uicomponents.fragments.SlidingTabLayout;

/**
 * This class provides the base fragments for the station app. This are the map fragment, the
 * fragment that displays the station list and the fragment to set different filters.
 * Fragments are grouped in pages which are displayed as tabs with a page indicator at the top.
 */
public class SlidingTabsBasicFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Fragment hosting the map, list and filter pages in one view pager with a tab strip. Swiping
     * is off, so pages change only through the tabs or setCurrentItem().
     */
    static final String LOG_TAG = "SlidingTabsBasicFragment";

    /** @see #setCurrentItem(int) */
    private int currentIndex;
    /** @see #getStationFragmentsAdapter() */
    private AFViewPager mViewPager;
    /** Tab layout showing the pages of the view pager. */
    private SlidingTabLayout mSlidingTabLayout;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sample, container, false);

        SlidingTabLayout tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.isFitScreenWidth(true);

        return rootView;
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // Both views are looked up through the activity, which finds them only once this
        // fragment's view is attached. mViewPager and mSlidingTabLayout stay null until this runs.
        mViewPager = (AFViewPager) activity.findViewById(R.id.viewpager);
        // disable swipe navigation
        mViewPager.setSwipeEnabled(false);
        // create the tab fragments (tabs) and sets the pager
        mViewPager.setAdapter(new ChargingStationsFragmentsAdapter(getActivity()));
        // refresh the tab layout holding the tabs
        mSlidingTabLayout = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        // refresh the color in the bottom bar of the active tab
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.secondary));
        // activate this class as an observer of tab switching
        mSlidingTabLayout.setOnPageChangeListener(this);
        // set the index of the tab to be displayed (usually the map)
        if (currentIndex != 0)
            mViewPager.setCurrentItem(currentIndex);

        // refresh the title in the action bar with the actual page title
        final ActionBar actionBar = getActivity().getActionBar();
        // Index 0 is the pager's default page, so it needs no setCurrentItem call above. The title
        // is taken from currentIndex, which setCurrentItem() may have set before the pager
        // existed.
        if (actionBar != null)
            actionBar.setTitle(getStationFragmentsAdapter().getPageTitle(currentIndex));
    }

    /**
     * Sets the tab index to be displayed.
     * @see #getStationFragmentsAdapter()
     * @param pIndex the index of the selected tab.
     */
    public void setCurrentItem(int pIndex) {
        // Stored so that a call made before onActivityCreated is applied once the pager is created
        // there.
        currentIndex = pIndex;
        if (mViewPager != null)
            mViewPager.setCurrentItem(currentIndex);
    }

    /**
     * Refresh tab adapter and the view of the tab layout.
     */
    public void refresh() {
        // Must not be called before onActivityCreated, since both fields are set there. Because
        // getItemPosition returns POSITION_NONE, all pages are instantiated again. The tab layout
        // is then bound again so its tabs match.
        mViewPager.getAdapter().notifyDataSetChanged();
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * {@inheritDoc}
     *
     * Refresh the title in the action bar with the actual page title and hide the keyboard when
     * switching tabs.
     */
    @Override
    public void onPageSelected(int pPosition) {
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
            actionBar.setTitle(getStationFragmentsAdapter().getPageTitle(pPosition));

        // Runs on every tab switch, so a keyboard opened on one page does not stay open over the
        // next.
        InputMethodManager imm = (InputMethodManager) mViewPager.getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mViewPager.getWindowToken(),0);
    }

    /**
     * Returns the adapter of the view pager.
     * @return Fragment pager adapter.
     */
    public ChargingStationsFragmentsAdapter getStationFragmentsAdapter() {
        // The cast holds because onActivityCreated sets only this adapter type. Before that,
        // mViewPager is null.
        return (ChargingStationsFragmentsAdapter) mViewPager.getAdapter();
    }

    /** {@inheritDoc} */
    @Override
    public void onPageScrollStateChanged(int pState) {}

    /** {@inheritDoc} */
    @Override
    public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {}
}
