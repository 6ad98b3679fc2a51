/*
 * Fragment that inflates a layout holding an expandable list and, once the hosting activity
 * exists, attaches an adapter with no items to the list found through that activity. The host
 * activity must implement OnFragmentInteractionListener. onAttach stores the activity as the
 * listener and otherwise fails with a ClassCastException naming the activity, and onDetach clears
 * the reference.
 */
package com.renriza.at.occapp.framework.news.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.news.ExpandableListAdapter;
import com.renriza.at.occapp.framework.news.rss.RssFeed;
import com.renriza.at.occapp.framework.news.rss.RssItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener {

    private OnFragmentInteractionListener mListener;

    public static ExpandableListFragment newInstance() {
        return new ExpandableListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // preparing list data
        List<RssFeed> list = new ArrayList<>(2);
        list.add(new RssFeed());
        list.add(new RssFeed());

        // Given an empty item list, so the list shows no groups until a different adapter is set.
        ExpandableListAdapter mMenuAdapter = new ExpandableListAdapter(this.getActivity(), new ArrayList<RssItem>());

        // setting list adapter
        ExpandableListView expandList = (ExpandableListView) this.getActivity().findViewById(R.id.ExpList);

        // The list view is looked up through the activity, so the fragment's layout must already
        // be in the activity's view hierarchy, which holds by onActivityCreated.
        expandList.setAdapter(mMenuAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expandable_list, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves the click unhandled, so default handling applies.
        return false;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
