/*
 * Maps provider id strings to drawable resource ids for provider logos by filling the inherited
 * modelToResourceIdMap in the constructor. Each key is built by
 * ChargingContract.Providers.generateProviderId from "at" and a provider name, so a lookup only
 * hits when its id is built the same way.
 */
package com.renriza.at.occapp.framework.mappers;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.commons.mappers.ModelToDrawableResourceMapper;
import com.renriza.at.occapp.framework.providers.ChargingContract;

public class ProviderIdToDrawableMapper extends ModelToDrawableResourceMapper<String>
{
    public ProviderIdToDrawableMapper()
    {
        modelToResourceIdMap.put(ChargingContract.Providers.generateProviderId("at", "schrack"), R.drawable.ic_provider_schrack);
        modelToResourceIdMap.put(ChargingContract.Providers.generateProviderId("at", "evn"), R.drawable.ic_provider_evn);
        modelToResourceIdMap.put(ChargingContract.Providers.generateProviderId("at", "wienenergie"), R.drawable.ic_provider_wienenergie);
        modelToResourceIdMap.put(ChargingContract.Providers.generateProviderId("at", "energiestmk"), R.drawable.ic_provider_energiestmk);
        // This second id reuses the energiestmk drawable, so both ids show the same logo.
        modelToResourceIdMap.put(ChargingContract.Providers.generateProviderId("at", "nrgstmk2"), R.drawable.ic_provider_energiestmk);
        modelToResourceIdMap.put(ChargingContract.Providers.generateProviderId("at", "wienit"), R.drawable.ic_provider_wienit);
    }
}
