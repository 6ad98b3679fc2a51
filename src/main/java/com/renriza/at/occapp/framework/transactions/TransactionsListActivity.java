/*
 * Shows the user's charging transactions between a start date and now, fetched by
 * GetListTransactionsTaskFragment and rendered through TransactionListAdapter. A fetch is
 * requested on resume, on pull to refresh, from the refresh menu item and from the range buttons,
 * but each request starts only when no fetch is running. On completion the response is mapped to
 * list items, with station and plug names taken from the local station database. The items are
 * handed to the adapter and sorted in place by the spinner's current choice. Errors show a toast,
 * and an invalid session also clears the session's customer.
 */
package com.renriza.at.occapp.framework.transactions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.OperationResult;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransaction;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;
import com.renriza.at.occapp.framework.tasks.GetListTransactionsTaskFragment;
import com.renriza.at.occapp.framework.transactions.model.TransactionDetails;
import com.renriza.at.occapp.framework.transactions.model.TransactionListItem;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TransactionsListActivity extends BaseActivity
        implements
        GetListTransactionsTaskFragment.OnGetListTransactionsListener,
        View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private GetListTransactionsTaskFragment listTransactionsTaskFragment;
    private TransactionListAdapter transactionListAdapter;
    private List<TransactionListItem> itemList;
    /**
     * Static, so its value outlives the activity instance; onCreate resets it to one week back
     * every time.
     */
    private static Date dateFrom;

    /**
     * Static, so a dialog reference can carry over into a new instance of this activity. A dialog
     * is created only while isUpdatingManually is true.
     */
    private static ProgressDialog progressDialog;
    private static Boolean isUpdatingManually;
    private Spinner spinner;

    /**
     * The values match the positions of the spinner entries built in setUpSortOrder: date-time,
     * then duration, then name.
     */
    private static class SortingOrderCodes {
        public static final int CHARGING_BEGIN = 0;
        public static final int DURATION = 1;
        public static final int NAME = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_list);

        ListView listView = findViewById(R.id.transactions_list_view);
        TextView emptyView = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
        transactionListAdapter = new TransactionListAdapter(this);
        listView.setAdapter(transactionListAdapter);

        listTransactionsTaskFragment = GetListTransactionsTaskFragment.add(getSupportFragmentManager());

        swipeRefreshLayout = findViewById(R.id.transactions_list_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateTransactions();
            }
        });

        // Going 168 hours back from today's local midnight gives the default one-week range. For
        // example, opened at any time on a Friday, the range starts at midnight on the previous
        // Friday.
        Calendar calendar = getFilterCalendar();
        calendar.add(Calendar.HOUR, -168);
        dateFrom = calendar.getTime();

        setUpSortOrder();
        setUpButtons();

        isUpdatingManually = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTransactions();
        // onPause only dismisses the dialog and keeps the reference, so returning to the screen
        // shows it again.
        if(null != progressDialog) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void updateTransactions() {
        // A call made while a fetch is running is dropped, so a range changed meanwhile is only
        // used by the next fetch.
        if (!listTransactionsTaskFragment.isRunning()) {
            listTransactionsTaskFragment.start(dateFrom, new Date());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_refresh) {
            updateTransactions();
            return true;
        }
        else if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpButtons() {
        findViewById(R.id.btn_one_week).setOnClickListener(this);
        findViewById(R.id.btn_one_month).setOnClickListener(this);
        findViewById(R.id.btn_three_month).setOnClickListener(this);
    }

    private void setUpSortOrder() {
        String[] data = {
            getString(R.string.transactions_sort_order_datetime_text),
            getString(R.string.transactions_sort_order_duration_text),
            getString(R.string.transactions_sort_order_name_text)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, data);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        spinner = findViewById(R.id.sortingOrder);
        spinner.setAdapter(adapter);
        spinner.setPrompt(getString(R.string.transactions_sort_order_hint_text));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sortListWithOrder(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    public class TransactionComparatorForName implements Comparator<TransactionListItem> {
        public int compare(TransactionListItem trans1, TransactionListItem trans2) {
            return trans1.getName().compareTo(trans2.getName());
        }
    }

    public class TransactionComparatorForDuration implements Comparator<TransactionListItem> {
        public int compare(TransactionListItem trans1, TransactionListItem trans2) {
            // Ascending, so the shortest duration comes first.
            return trans1.getDuration().compareTo(trans2.getDuration());
        }
    }

    /**
     * Newest start first; items without a start date come last.
     */
    public class TransactionComparatorForStartDate implements Comparator<TransactionListItem> {
        /**
         * Example: comparing a start of 10:00 with one of 09:00 returns a negative value, so 10:00
         * comes first.
         */
        public int compare(TransactionListItem trans1, TransactionListItem trans2) {
            if (trans1.getSessionStartDate() != null && trans2.getSessionStartDate() != null)
                return trans2.getSessionStartDate().compareTo(trans1.getSessionStartDate());
            else if (trans1.getSessionStartDate() != null)
                return -1;
            else if (trans2.getSessionStartDate() != null)
                return 1;
            else
                return 0;
        }
    }

    private void sortListWithOrder(int i) {
        // Empty and single-item lists are left alone and send no refresh. An unknown code sorts
        // nothing but still sends a refresh.
        if (itemList != null && itemList.size() > 1) {
            if (i == SortingOrderCodes.CHARGING_BEGIN) {
                // Sorts the activity's itemList in place. It is the same object given to the
                // adapter, so the notify below is enough to redraw the list in the new order.
                Collections.sort(itemList, new TransactionComparatorForStartDate());
            } else if (i == SortingOrderCodes.DURATION) {
                Collections.sort(itemList, new TransactionComparatorForDuration());
            } else if (i == SortingOrderCodes.NAME) {
                Collections.sort(itemList, new TransactionComparatorForName());
            }
            transactionListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Every range counts back from today's midnight. An unknown button id leaves the start at
        // midnight today.
        Calendar calendar = getFilterCalendar();

        int buttonId = view.getId();
        if (buttonId == R.id.btn_one_week) {
            calendar.add(Calendar.HOUR, -168);
        } else if (buttonId == R.id.btn_one_month) {
            calendar.add(Calendar.MONTH, -1);
        } else if (buttonId == R.id.btn_three_month) {
            calendar.add(Calendar.MONTH, -3);
        }

        dateFrom = calendar.getTime();
        updateTransactions();
    }

    @NonNull
    private Calendar getFilterCalendar() {
        // Gives today at 00:00:00.000 in the device's default time zone; callers move it back to
        // set the range start.
        Date currentDate = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    public void onGetListTransactionsStart() {
        // Both branches create a new indeterminate dialog only for manual updates, and only when
        // no dialog is showing.
        if(null == progressDialog) {
            if (isUpdatingManually) {
                progressDialog = ProgressDialog.show(getApplicationContext(),
                        getString(R.string.transactions_dialog_upadating_text),
                        getString(R.string.transactions_dialog_wait_text),
                        true);
            }
        }
        else
        {
            if(!progressDialog.isShowing())
            {
                if (isUpdatingManually) {
                    progressDialog = ProgressDialog.show(getApplicationContext(),
                            getString(R.string.transactions_dialog_upadating_text),
                            getString(R.string.transactions_dialog_wait_text),
                            true);
                }
            }
        }
    }

    @Override
    public void onGetListTransactionsComplete(OperationResult result, List<SoapTransaction> items, ApiError error) {
        swipeRefreshLayout.setRefreshing(false);
        // The dialog reference and the manual flag are cleared only when the dialog is showing, so
        // a dialog already dismissed by onPause stays referenced.
        if(null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                isUpdatingManually = false;
            }
        }
        if (error != null) {
            switch (error) {
                case SERVICE_CONNECTION_FAILED:
                    Utils.showLongToast(this, R.string.backend_unreachable);
                    break;
                case INVALID_SESSION:
                    // The session is no longer valid: clear the customer of the session singleton.
                    Session.getInstance().clearCustomer(this);
                    Utils.showLongToast(this, R.string.invalid_session);
                    break;
                default:
                    Utils.showLongToast(this, R.string.no_connectivity_message);
            }
        } else {
            // Runs only when no error came back; it extends the user's stored validation end.
            UserPrefUtils.renewValidationEnd(this);
        }
        // The list is rebuilt even after an error. A null or empty response gives an empty list,
        // which clears the rows and shows the empty text.
        itemList = generateItemList(items);
        transactionListAdapter.setList(itemList);
        // The new list arrives in server order, so the current spinner choice is applied again.
        sortListWithOrder(spinner.getSelectedItemPosition());
    }

    private List<TransactionListItem> generateItemList(List<SoapTransaction> items) {
        if (items == null || items.isEmpty()) {
            // Returns the immutable shared empty list, so nothing may be added to it later through
            // the adapter.
            return Collections.emptyList();
        }
        List<TransactionListItem> itemList = new ArrayList<>(items.size());
        // One database connection serves the whole loop and is closed after it.
        Map<String, PlugTypeConfig> config = OCCMobilityServiceProvider.getInstance().getPlugTypeConfig();
        ChargingStationDatasource dataSource = new ChargingStationDatasource(this);
        dataSource.open();

        for(SoapTransaction item : items) {
            TransactionListItem transactionListItem;
            String stationKey = item.getStationKey();
            // A transaction without a station key skips the lookup. Like one whose details are not
            // found, it gets the fixed unknown-name label and an empty plug type.
            TransactionDetails details = stationKey == null ? null : dataSource.getDetailsForTransaction(item.getStationKey(), item.getConnectorKey());
            if (details == null) {
                transactionListItem = new TransactionListItem(item, "Bezeichnung unbekannt", "");
            } else {
                String plutTypeRaw = details.getConnectorPlugType();
                // The raw plug type is a key into the provider's plug type config. A known key
                // gives its display name, an unknown key gives the unspecified-plug string, and a
                // null type stays null.
                if (plutTypeRaw != null) {
                    PlugTypeConfig plugTypeConfig = config.get(plutTypeRaw);
                    plutTypeRaw = plugTypeConfig == null ? getString(R.string.plug_type_unspecified) : plugTypeConfig.getDisplayName();
                }
                transactionListItem = new TransactionListItem(item, details.getLocationName(), plutTypeRaw);
            }
            itemList.add(transactionListItem);
        }
        dataSource.close();
        return itemList;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
