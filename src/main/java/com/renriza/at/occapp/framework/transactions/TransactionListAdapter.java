/*
 * Backs a list view with a list held by reference instead of ArrayAdapter's own storage: getItem,
 * getCount and getView read itemList, setList swaps or clears it, and add appends to it. Because
 * the list is not copied, a caller that sorts the same list in place only needs
 * notifyDataSetChanged to show the new order.
 */
package com.renriza.at.occapp.framework.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.transactions.model.TransactionListItem;

import java.util.List;

public class TransactionListAdapter extends ArrayAdapter<TransactionListItem> {

    /**
     * Stays null until setList gets a non-null list. While it is null the adapter reports zero
     * items.
     */
    private List<TransactionListItem> itemList;

    public TransactionListAdapter(Context context) {
        super(context, R.layout.transaction_list_item);
    }

    @Override
    public TransactionListItem getItem(int position) {
        return itemList != null ? itemList.get(position) : null;
    }

    @Override
    public int getCount() {
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (itemList == null) {
            return null;
        }
        TransactionListItem item = itemList.get(position);
        // A recycled row is reused as it is, so it keeps the layout of the item it was created
        // for. Only a new row is inflated from this item's layout ID.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    item.getLayoutID(), parent, false
            );
        }
        item.populateView(convertView);
        return convertView;
    }

    public void setList(List<TransactionListItem> itemList) {
        // Lists that are equal element by element count as unchanged, so no refresh is sent even
        // when a different list object is passed.
        if (this.itemList != null && this.itemList.equals(itemList)) {
            return;
        }
        // A null list empties the current list in place and keeps the same reference. That list is
        // then empty for any caller still holding it.
        if (itemList == null) {
            if (this.itemList != null) {
                this.itemList.clear();
            }
            notifyDataSetChanged();
            return;
        }
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public void add(TransactionListItem item) {
        if (item == null) {
            return;
        }
        itemList.add(item);
        notifyDataSetChanged();
    }

    public List<TransactionListItem> getItemList() {
        return itemList;
    }

}
