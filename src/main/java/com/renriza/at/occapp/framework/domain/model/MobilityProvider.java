/*
 * Identifies a mobility provider by name and country code, both fixed at construction. equals and
 * hashCode compare them and handle null, so Customer equality can rely on them.
 */
package com.renriza.at.occapp.framework.domain.model;

public class MobilityProvider {

    private String mName;
    private String mCountryCode;

    public MobilityProvider(String name, String countryCode) {
        mName = name;
        mCountryCode = countryCode;
    }

    public String getName() {
        return mName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof MobilityProvider)) {
            return false;
        }

        MobilityProvider provider = (MobilityProvider) o;

        return (mName == null ? provider.mName == null : mName.equals(provider.mName))
                && (mCountryCode == null ? provider.mCountryCode == null : mCountryCode.equals(provider.mCountryCode));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with multiplier 31 and 0 for null, so equal providers
        // always hash alike.
        int result = mName == null ? 0 : mName.hashCode();

        result = 31 * result + (mCountryCode == null ? 0 : mCountryCode.hashCode());
        return result;
    }
}
