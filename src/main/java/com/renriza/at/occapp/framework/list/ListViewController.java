/*
 * Ties a list of selectable items to a GenericListFragment. The adapter is built only once the
 * fragment's view has been created, through a callback registered in the constructor. Selection is
 * kept both here and in the adapter. Clicking a row, or calling selectItem, moveNext or
 * movePrevious, highlights the row and can run the item's execute action.
 */
package com.renriza.at.occapp.framework.list;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class ListViewController<T extends SelectableItem> {
    private final GenericListFragment listFragment;
    private final Runnable runInit = new Runnable() {
        @Override
        public void run() {
            initAdapter();
        }
    };
    private Context context;
    private GenericAdapter<T> mAdapter;
    private List<T> itemList;
    /**
     * Stored even before the adapter exists, so initAdapter can reapply it; Integer.MIN_VALUE
     * means nothing was selected.
     */
    private int selectedPos = Integer.MIN_VALUE;

    public ListViewController(Context context, GenericListFragment listFragment) {
        this.context = context;
        this.listFragment = listFragment;

        itemList = new ArrayList<>();

        this.listFragment.addOnCreationListener(runInit);
    }

    private void initAdapter() {
        // Starts with no list, then receives this controller's list, so both hold the same list
        // instance.
        mAdapter = new GenericAdapter<>(context, null, true);

        if (itemList != null) mAdapter.setList(itemList);

        if (selectedPos != Integer.MIN_VALUE) selectItem(selectedPos, true);

        listFragment.setListAdapter(mAdapter);

        listFragment.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                selectItem(position, true);
            }
        });
    }

    public void selectItem(int position, boolean execute) {
        selectedPos = position;

        // The position is kept even for an empty list or before the adapter is built, so a later
        // initAdapter can restore it.
        if ((itemList == null) || (itemList.isEmpty()))
            return;

        if (mAdapter == null) return;

        mAdapter.setCurrentSelected(position);
        mAdapter.notifyDataSetChanged();

        if (execute) itemList.get(position).execute();
    }

    public void moveNext(boolean execute) {
        int currentPosition = mAdapter.getCurrentPosition();
        // At the last row, for example position 4 of 5 items, nothing changes.
        if ((itemList != null) && (currentPosition + 1 >= itemList.size())) return;

        mAdapter.setCurrentSelected(currentPosition);
        selectItem(currentPosition + 1, execute);
    }

    public void movePrevious(boolean execute) {
        int newPosition = mAdapter.getCurrentPosition() - 1;
        // From position 0 the new position is -1, so nothing changes.
        if (newPosition < 0) return;

        mAdapter.setCurrentSelected(newPosition);
        selectItem(newPosition, execute);
    }

    public void setList(List<T> itemList) {
        this.itemList = itemList;

        if (mAdapter != null) mAdapter.setList(itemList);
    }

    public void add(T object) {
        if (object == null) return;

        itemList.add(object);
        mAdapter.add(object);
    }

    public GenericAdapter<T> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(GenericAdapter<T> mAdapter) {
        this.mAdapter = mAdapter;

        if (listFragment != null) listFragment.setListAdapter(mAdapter);
    }

    public void addOnCreationListener(Runnable listener) {
        listFragment.addOnCreationListener(listener);
    }
}
