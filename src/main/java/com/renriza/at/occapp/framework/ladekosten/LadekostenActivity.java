/*
 * Shows a screen listing charging price entries, each a label paired with its price from string
 * resources. onCreate sets the layout, finds the list view and fills it through an inner
 * BaseAdapter that keeps the entries in an in-memory list. The toolbar home button closes the
 * screen.
 */
package com.renriza.at.occapp.framework.ladekosten;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.ladekosten.models.Stecker;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;

import java.util.ArrayList;

public class LadekostenActivity extends BaseActivity {

    private ListView listViewSteckertyp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ladekosten);
        // The list view must be found before setUpSteckertypListView runs, because that method
        // dereferences it.
        listViewSteckertyp = (ListView) findViewById(R.id.listViewSteckertyp);
        setUpSteckertypListView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the up navigation as handled; any other item goes to the base
        // class.
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches the adapter first, then adds four fixed entries; their insertion order is their
     * display order.
     */
    private void setUpSteckertypListView() {
        ListAdapterSteckertyp adapter = new ListAdapterSteckertyp(LadekostenActivity.this);
        listViewSteckertyp.setAdapter(adapter);

        adapter.insertNewItem(new Stecker(getString(R.string.charging_price_37_label), getString(R.string.charging_price_37_price)));
        adapter.insertNewItem(new Stecker(getString(R.string.charging_price_11_label), getString(R.string.charging_price_11_price)));
        adapter.insertNewItem(new Stecker(getString(R.string.charging_price_20_22_label), getString(R.string.charging_price_20_22_price)));
        adapter.insertNewItem(new Stecker(getString(R.string.charging_price_43_50_label), getString(R.string.charging_price_43_50_price)));
        // insertNewItem does not notify the list, so without this call the items added after
        // setAdapter may not appear.
        adapter.notifyDataSetChanged();


    }

    /**
     * Backs the list with steckerList, which is only appended to; an item's position also serves
     * as its id.
     */
    public class ListAdapterSteckertyp extends BaseAdapter {
        private ArrayList<Stecker> steckerList = new ArrayList<Stecker>();
        private Context context;

        public ListAdapterSteckertyp(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return steckerList.size();
        }

        @Override
        public Object getItem(int i) {
            return steckerList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, with the list view as layout parent but not
            // attached; the passed-in view is not reused.
            View v = LayoutInflater.from(context).inflate(R.layout.listview_item_steckertyp, viewGroup, false);

            TextView tvSteckertypName = (TextView) v.findViewById(R.id.steckertyp_name);
            // The null checks let the row layout leave out either text view without failing.
            if(tvSteckertypName != null){
                tvSteckertypName.setText(steckerList.get(i).getName());
            }

            TextView tvSteckertypPreis = (TextView) v.findViewById(R.id.steckertyp_preis);
            if(tvSteckertypPreis != null){
                tvSteckertypPreis.setText(steckerList.get(i).getPreis());
            }
            return v;
        }


        void insertNewItem(Stecker stecker) {
            steckerList.add(stecker);
        }
    }
}
