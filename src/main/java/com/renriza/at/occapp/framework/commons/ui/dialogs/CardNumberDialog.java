/*
 * Shows a single-choice list of card numbers taken from SoapCard objects and reports the picked
 * card to a listener. The constructor copies each card's number into cardList in order, and show
 * builds a dialog that cannot be cancelled. When an item is tapped, its text is matched back to
 * the first SoapCard whose number equals it, ignoring case, and that card goes to the listener.
 */
package com.renriza.at.occapp.framework.commons.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapCard;

import java.util.ArrayList;
import java.util.List;

public class CardNumberDialog {

    private ArrayList<String> cardList;
    private Context mContext;
    private List<SoapCard> soapCardsList;
    private OnChoseCardNumberListener listener;

    public CardNumberDialog(@NonNull Context context, @NonNull List<SoapCard> soapCardsList, @NonNull OnChoseCardNumberListener listener){
        this.mContext = context;
        this.soapCardsList = soapCardsList;
        this.listener = listener;

        cardList = new ArrayList<>();
        for (SoapCard soapCard : this.soapCardsList) {
            cardList.add(soapCard.getCardNumber());
        }
    }

    public void show(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
        builderSingle.setTitle(mContext.getString(R.string.card_selection_window_header));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item);

        arrayAdapter.addAll(cardList);

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int which) {
                String strName = arrayAdapter.getItem(which);

                // Matching is by number text, not by the index which; with duplicate numbers the
                // first card wins, and if none matches nothing is reported.
                for (SoapCard soapCard : soapCardsList) {
                    if (soapCard.getCardNumber().equalsIgnoreCase(strName)) {
                        listener.onCardChosen(soapCard);
                        return;
                    }
                }
            }
        });

        // With no buttons and cancelling off, the dialog ends only when an item is picked.
        builderSingle.setCancelable(false);
        builderSingle.show();
    }

    /**
     * Receives the SoapCard matching the tapped number.
     */
    public interface OnChoseCardNumberListener{
        void onCardChosen(SoapCard soapCard);
    }
}
