package com.renriza.at.occapp.framework.mappers.model;

import java.util.List;

/**
 * Display settings of one connector filter, and the plug types the filter lets through.
 */
public class ConnectorFilterConfig
{
    /**
     * Name of the drawable; its id is looked up at startup.
     */
    private String icon;

    private String displayName;

    /**
     * Keys of the plug type mapping; without them the filter key itself is the plug type.
     */
    private List<String> plugTypes;

    /**
     * Not part of the JSON.
     */
    private transient int iconResId;

    public String getIcon()
    {
        return icon;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public List<String> getPlugTypes()
    {
        return plugTypes;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public void setIconResId(int iconResId)
    {
        this.iconResId = iconResId;
    }
}
