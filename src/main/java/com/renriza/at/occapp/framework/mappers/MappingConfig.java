/*
 * Gson-bound holder for two string-keyed maps: plug_type entries become PlugTypeConfig and
 * filter_config entries become ConnectorFilterConfig. The JSON keys come from the annotations, not
 * the field names, and a key absent from the JSON leaves its map null; getters return the stored
 * map itself.
 */
package com.renriza.at.occapp.framework.mappers;

import com.google.gson.annotations.SerializedName;
import com.renriza.at.occapp.framework.mappers.model.ConnectorFilterConfig;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;

import java.util.Map;

public class MappingConfig
{
    @SerializedName("plug_type")
    private Map<String, PlugTypeConfig> plugType;

    @SerializedName("filter_config")
    private Map<String, ConnectorFilterConfig> filterConfig;

    public Map<String, PlugTypeConfig> getPlugType()
    {
        return plugType;
    }

    public void setPlugType(Map<String, PlugTypeConfig> plugType)
    {
        this.plugType = plugType;
    }

    public Map<String, ConnectorFilterConfig> getFilterConfig()
    {
        return filterConfig;
    }

    public void setFilterConfig(Map<String, ConnectorFilterConfig> filterConfig)
    {
        this.filterConfig = filterConfig;
    }
}
