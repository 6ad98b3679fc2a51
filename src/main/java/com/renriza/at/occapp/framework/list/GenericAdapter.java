/*
 * Feeds a list of SelectableItem objects to an AdapterView. getItem and getCount read the list
 * passed in, not ArrayAdapter's own storage. Each row is inflated from its item's layout and gets
 * the selected or normal background, depending on whether its position equals the stored
 * selection. The item then fills the row. In multi-layout mode, a row's view type is the index of
 * its item's runtime class, computed lazily over the whole list.
 */
package com.renriza.at.occapp.framework.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GenericAdapter<T extends SelectableItem> extends ArrayAdapter<T> {
    private final Context context;
    /**
     * Holds the caller's list object itself, so add changes the list the caller holds.
     */
    private List<T> itemList = Collections.emptyList();
    /**
     * Integer.MIN_VALUE means no row is selected, since no real position equals it.
     */
    private int currentPosition = Integer.MIN_VALUE;
    private Map<Class<?>, Integer> itemTypes;
    private Map<Integer, Integer> positionSelection;
    private boolean isSingleLayout = true;

    public GenericAdapter(Context context, List<T> itemList, boolean isSingleLayout) {
        super(context, android.R.layout.simple_list_item_1);

        this.context = context;
        this.itemList = itemList;
        this.isSingleLayout = isSingleLayout;
    }

    public int getViewTypeCount() {
        return isSingleLayout ? 1 : calculateItemTypes();
    }


    @Override
    public T getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (isSingleLayout) return 0;
        // A position that is not yet mapped, such as one added after the last count, triggers a
        // full recount before the lookup.
        Integer type = positionSelection == null ? null : positionSelection.get(position);
        if (type == null) {
            calculateItemTypes();
            type = positionSelection.get(position);
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (itemList == null) return null;

        T item = itemList.get(position);

        // A recycled view is reused as it is; only when none is given is one inflated, from the
        // layout of the item at this position.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(item.getLayoutID(), parent, false);
        }

        if (currentPosition == position) {
            convertView.setBackgroundResource(item.getSelectedBackground());
        } else {
            convertView.setBackgroundResource(item.getBackgroundRes());
        }

        item.populateView(convertView);

        return convertView;
    }

    public void setList(List<T> itemList) {
        if (itemList == null) return;

        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Numbers the distinct item classes in order of first appearance and records each position's
     * number. Items of classes A, B, A map positions 0, 1, 2 to 0, 1, 0 and return 2. A null list
     * returns 0 and leaves the maps untouched.
     */
    private int calculateItemTypes() {
        if (itemList == null) return 0;

        positionSelection = new HashMap<>();
        itemTypes = new HashMap<>();

        int index = 0;
        int position = 0;

        for (T item : itemList) {
            Class clazz = item.getClass();

            Integer index1 = itemTypes.get(clazz);
            if (index1 == null) {
                itemTypes.put(clazz, index);
                index1 = index;
                index++;
            }

            positionSelection.put(position, index1);

            position++;
        }

        return itemTypes.size();
    }


    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void add(T object) {
        if (object == null) return;

        itemList.add(object);
        notifyDataSetChanged();
    }

    /**
     * Only stores the position; the backgrounds change once notifyDataSetChanged redraws the rows.
     */
    public void setCurrentSelected(int position) {
        this.currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
