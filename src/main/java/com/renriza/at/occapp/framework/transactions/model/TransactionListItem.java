/*
 * Turns one charging transaction into a selectable list row. populateView writes the station,
 * connector key with plug type, session start date, duration and energy into the row. A
 * transaction whose end string is longer than one character is drawn on white with its duration
 * shown; any other is drawn on the highlight colour with the duration hidden. All timestamps go
 * through one shared parser, and a parse failure becomes a null date that leaves its text blank.
 */
package com.renriza.at.occapp.framework.transactions.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransaction;
import com.renriza.at.occapp.framework.list.SelectableItem;
import com.renriza.at.occapp.framework.list.ViewHolder;
import com.renriza.at.occapp.framework.utils.ElapsedTimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionListItem extends SelectableItem {

    /**
     * Renders the session start for the date field, in long date and medium time style for the
     * default locale.
     */
    final DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.LONG, java.text.DateFormat.MEDIUM);

    /**
     * The pattern has no zone part, so values are read in the default time zone; a non-matching
     * string throws ParseException, which every caller turns into a null date.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private final SoapTransaction transaction;
    private final String station;
    private final String plugType;

    public TransactionListItem(@NonNull final SoapTransaction transaction, @NonNull final String station, @NonNull final String plugTypeName) {
        super(R.layout.transaction_list_item, 0, 0);

        this.transaction = transaction;
        this.station = station;
        // Blank or empty plug names become "-", so the type line never ends with a bare comma.
        this.plugType = TextUtils.isEmpty(plugTypeName) ? "-" : plugTypeName;
    }

    @Override
    public void populateView(View v) {

        if (transaction == null) {
            return;
        }

        Context c = v.getContext();

        // The date field shows the session start, while the duration is measured from the separate
        // start value.
        Date beginDate = getSessionStartDate();
        Date startDate = getStartDate();

        // A lone space stands for no value: the duration label is added only when the trimmed text
        // is non-empty.
        String formattedDuration = " ";
        String formattedEnergy = " ";

        // format duration
        if (transaction.getEnd() != null && transaction.getEnd().length() > 1) {
            // Reached only when the end string has more than one character; if it fails to parse,
            // the duration stays blank but the row is still drawn on white.
            Date endDate = null;
            try {
                endDate = formatter.parse(transaction.getEnd());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (startDate != null && endDate != null) {
                // For example, 10:00:00 to 11:30:15 gives 5,415,000 ms.
                long duration = endDate.getTime() - startDate.getTime();
                formattedDuration = ElapsedTimeFormatter.formatElapsedTimeToHHHMMSS(duration);
            }

            if (transaction.getConsumedEnergy() != null) {
                // Uses the Double's own text, so 12.5 becomes "12.5 kWh".
                formattedEnergy = String.format("%s kWh", transaction.getConsumedEnergy().toString());
            }

            v.setBackgroundColor(c.getResources().getColor(android.R.color.white));
            ViewHolder.get(v, R.id.duration).setVisibility(View.VISIBLE);
        } else {
            v.setBackgroundColor(c.getResources().getColor(R.color.highlight_background));
            ViewHolder.get(v, R.id.duration).setVisibility(View.GONE);
        }

        TextView stationName = ViewHolder.get(v, R.id.title);
        stationName.setText(station);

        TextView connectorPlugType = ViewHolder.get(v, R.id.type);
        connectorPlugType.setText(String.format("%s %s, %s", c.getString(R.string.transactions_connector), transaction.getConnectorKey(), plugType));

        TextView date = ViewHolder.get(v, R.id.date);
        date.setText(String.format("%s", beginDate != null ? dateFormat.format(beginDate) : ""));

        TextView duration = ViewHolder.get(v, R.id.duration);
        duration.setText(String.format("%s %s", (!TextUtils.isEmpty(formattedDuration.trim()) ? c.getString(R.string.transactions_charge_duration) : ""), formattedDuration));

        TextView energyConsumed = ViewHolder.get(v, R.id.energy_loaded);
        energyConsumed.setText(formattedEnergy);
    }

    @Override
    public void execute() {
        // this is the default item.. nothing to do here
    }

    @Override
    public String toString() {
        return transaction != null ? transaction.toString() : "";
    }

    /**
     * Falls back to 0.0 when the transaction carries no energy value.
     */
    public Double getEnergyLoaded(){
        if (transaction.getConsumedEnergy() != null) {
            return transaction.getConsumedEnergy();
        }else{
            return 0.0;
        }
    }

    public Date getSessionStartDate() {
        Date startDate = null;
        try {
            startDate = formatter.parse(transaction.getSessionStart());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate;
    }

    public Date getStartDate() {
        Date beginDate = null;
        try {
            beginDate = formatter.parse(transaction.getStart());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return beginDate;
    }

    public String getName() {
        return station;
    }

    /**
     * Span from start to end in milliseconds, or 0 when the end is missing, one character long, or
     * either timestamp fails to parse; a failed start parse skips the end parse.
     */
    public Long getDuration() {
        Date startDate = null;
        Date endDate = null;
        if (transaction.getEnd() != null && transaction.getEnd().length() > 1) {
            try {
                startDate = formatter.parse(transaction.getStart());
                endDate = formatter.parse(transaction.getEnd());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (startDate != null && endDate != null) {
                return endDate.getTime() - startDate.getTime();
            }
        }
        return 0L;
    }

}
