/*
 * Gathers an operation result and a list of transactions from a SOAP response through ksoap2's
 * KvmSerializable callbacks. Index 0 stores the result, and each call with index 1 appends one
 * SoapTransaction, so the list grows in the order items are delivered. The getters then hand both
 * to the app.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Transactions Response SOAP object
 */
public class SoapTransactionsResponse implements KvmSerializable {

    private static final String NAMESPACE = "";

    private OperationResult result;
    /**
     * Initialised here and never reassigned, so the first append works and getTransactions returns
     * the live list itself, never null.
     */
    private List<SoapTransaction> transactions = new ArrayList<SoapTransaction>();

    @Override
    public Object getProperty(int index) {
        // Returns null for every index. Data is read out only through the getters.
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                result = (OperationResult) value;
                break;
            case 1:
                transactions.add((SoapTransaction) value);
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case 0:
                propertyInfo.type = OperationResult.class;
                propertyInfo.name = "result";
                break;
            case 1:
                propertyInfo.type = SoapTransaction.class;
                propertyInfo.name = "transactions";
                break;
        }
        propertyInfo.namespace = NAMESPACE;
    }

    public List<SoapTransaction> getTransactions() {
        return transactions;
    }

    public OperationResult getResult() {
        return result;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

}
