/*
 * Represents a customer identified by a contract key, with a name and mobility provider that can
 * be set later. Equality and hashing use all three fields and handle null.
 */
package com.renriza.at.occapp.framework.domain.model;

public class Customer {
    private String mContractKey;
    /**
     * Full name of the customer. Includes the first and last name.
     */
    private String mName;
    private MobilityProvider mMobilityProvider;

    public Customer(String contractKey) {
        mContractKey = contractKey;
    }

    public String getContractKey() {
        return mContractKey;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public MobilityProvider getMobilityProvider() {
        return mMobilityProvider;
    }

    public void setMobilityProvider(MobilityProvider provider) {
        mMobilityProvider = provider;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Customer)) {
            return false;
        }

        Customer customer = (Customer) o;

        // Customers are equal only when contract key, name and mobility provider all match, with
        // two nulls counting as a match; the same key with different names is not equal.
        return (mContractKey == null ? customer.mContractKey == null : mContractKey.equals(customer.mContractKey))
                && (mName == null ? customer.mName == null : mName.equals(customer.mName))
                && (mMobilityProvider == null ? customer.mMobilityProvider == null : mMobilityProvider.equals(customer.mMobilityProvider));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with multiplier 31 and 0 for null, so equal customers
        // hash alike. Because name and provider are settable, changing them changes the hash.
        int result = mContractKey == null ? 0 : mContractKey.hashCode();

        result = 31 * result + (mName == null ? 0 : mName.hashCode());
        result = 31 * result + (mMobilityProvider == null ? 0 : mMobilityProvider.hashCode());
        return result;
    }
}
