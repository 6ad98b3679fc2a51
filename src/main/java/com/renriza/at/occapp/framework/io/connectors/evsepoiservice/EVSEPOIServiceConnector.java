/*
 * Builds JSON request bodies for a charging-station search and for a connector status lookup, and
 * posts them through RestServiceConnector using the endpoints and credentials of the
 * OCCMobilityServiceProvider singleton. Each request checks the server certificate only when the
 * provider enables validation and the target host is absent from the provider's no-validation
 * list; otherwise it takes the no-server-check path.
 */
package com.renriza.at.occapp.framework.io.connectors.evsepoiservice;

import android.net.Uri;

import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.RestServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model.RestFilter;
import com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model.SortProperty;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVSEPOIServiceConnector extends RestServiceConnector
{

    private Uri mServiceUri;

    public EVSEPOIServiceConnector(Uri serviceUri)
    {
        this.mServiceUri = serviceUri;
    }

    /**
     * The body carries filterParameters, a sortProperties array that always holds exactly one
     * object, limit and offset.
     */
    public JSONObject getChargingStations(RestFilter filter) throws IOException, JSONException {
        JSONObject postParams = new JSONObject();

        postParams.put("filterParameters",filter.getFilterParameters().toJson());

        JSONArray sortProperties = new JSONArray();

        JSONObject property = new JSONObject();
        // Only a lone SortProperty is honoured, and only its entries keyed literally
        // "propertyName" and "ascending" are copied, keeping their string values. For example, a
        // map of {"propertyName":"distance","ascending":"false"} yields the same object. A
        // property built as new SortProperty("distance", "x", false) contributes only "ascending".
        // Zero or several sort properties fall back to stationKey ascending, sent as a boolean
        // true rather than a string.
        if(filter.getSortProperties().size() == 1)
        {
            for(SortProperty prop : filter.getSortProperties())
            {
                for(Map.Entry<String, String> entry : prop.getSortProperty().entrySet())
                {
                    switch (entry.getKey())
                    {
                        case "propertyName":
                            property.put(entry.getKey(), entry.getValue());
                            break;
                        case "ascending":
                            property.put(entry.getKey(), entry.getValue());
                            break;
                        default:
                    }
                }
            }
        }else
        {
            property.put("propertyName","stationKey");
            property.put("ascending",true);
        }
        sortProperties.put(property);
        postParams.put("sortProperties", sortProperties);
        postParams.put("limit", filter.getLimit());
        postParams.put("offset", filter.getOffset());

        // The host checked against the no-validation list is the search URI's host, the same URI
        // the request is sent to.
        MobilityServiceProvider provider = OCCMobilityServiceProvider.getInstance();
        if(provider.usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(provider.getEvsePoiServiceSearchUri().getHost()))
            return callRestOperationThroughHttps(postParams,provider.getEvsePoiServiceSearchUri(), true,
                    provider.getEvsePoiUsername(), provider.getEvsePoiPassword());
        else
            return callRestOperationThroughHttpsWithNoServerCheck(postParams,provider.getEvsePoiServiceSearchUri(), true,
                    provider.getEvsePoiUsername(), provider.getEvsePoiPassword(), false);
    }


    /**
     * Posts the ids as a plain JSON array of strings in the set's iteration order; an empty set
     * sends an empty array.
     */
    public JSONArray getUpdatedConnectorStatus( Set<String> evseIds) throws IOException, JSONException {
        JSONArray postConnectorKey = new JSONArray();
        for(String key : evseIds)
            postConnectorKey.put(key);
        MobilityServiceProvider provider = OCCMobilityServiceProvider.getInstance();
        Uri uri  = provider.getEvsePoiServiceConnectorStatusUri();
        if(provider.usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(uri.getHost()))
            return callRestOperationThroughHttps(postConnectorKey,uri,true,
                    provider.getEvsePoiUsername(),provider.getEvsePoiPassword());
        else
            return callRestOperationThroughHttpsWithNoServerCheck(postConnectorKey, uri, true,
                    provider.getEvsePoiUsername(),provider.getEvsePoiPassword(), false);
    }
}
