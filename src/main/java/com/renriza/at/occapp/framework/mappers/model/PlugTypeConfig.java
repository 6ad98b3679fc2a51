package com.renriza.at.occapp.framework.mappers.model;

import java.util.List;

/**
 * Display settings of one plug type, and the backend connector standards that map to it.
 */
public class PlugTypeConfig
{
    /**
     * Name of the drawable; its id is looked up at startup.
     */
    private String icon;

    private String displayName;

    private List<String> backendMapping;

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

    public List<String> getBackendMapping()
    {
        return backendMapping;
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
