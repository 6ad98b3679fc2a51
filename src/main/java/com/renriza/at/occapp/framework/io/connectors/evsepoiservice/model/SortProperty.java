/*
 * Wraps a string-to-string map describing one sort rule, which EVSEPOIServiceConnector reads
 * through getSortProperty.
 */
package com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model;

import java.util.HashMap;
import java.util.Map;

public class SortProperty
{
    private Map<String,String> map = new HashMap<>();

    public  SortProperty()
    {
    }

    /**
     * Stores value under the key propertyName, not under the literal key "propertyName", and
     * stores ascending as the string "true" or "false".
     */
    public SortProperty(String propertyName, String value, boolean ascending)
    {
        map.put(propertyName,value);
        map.put("ascending", String.valueOf(ascending));
    }

    /**
     * Returns null for an absent key.
     */
    public String get(String propertName)
    {
        if(map.containsKey(propertName))
            return map.get(propertName);
        else return null;
    }

    public Map<String,String> getSortProperty() {
        return map;
    }

    public void setSortProperty(Map<String,String> map) {
        this.map = map;
    }
}
