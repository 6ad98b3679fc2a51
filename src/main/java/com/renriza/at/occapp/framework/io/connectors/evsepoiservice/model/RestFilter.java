/*
 * Describes a paged charging-station search: filter parameters, sort properties, limit and offset,
 * plus two coordinate pairs. The defaults are a limit of 1000, an offset of 0, an empty
 * FilterParameters and an empty sort list, which EVSEPOIServiceConnector turns into a
 * stationKey-ascending sort.
 */
package com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model;

import java.util.ArrayList;
import java.util.List;

public class RestFilter
{
    private Float longitude1;
    private Float latitude1;
    private Float longitude2;
    private Float latitude2;
    private Integer limit = 1000;
    private Integer offset = 0;
    private FilterParameters filterParameters = new FilterParameters();
    private List<SortProperty> sortProperties = new ArrayList<>();

    public RestFilter()
    {
    }

    /**
     * A null limit or offset keeps the default; filterParameters and sortProperties are stored as
     * given, null included.
     */
    public RestFilter(FilterParameters filterParameters, List<SortProperty> sortProperties,
            Integer limit, Integer offset)
    {
        this.filterParameters = filterParameters;
        this.sortProperties = sortProperties;
        if(limit != null)
            this.limit = limit;
        if(offset != null)
            this.offset = offset;
    }

    /**
     * The coordinate fields start null and the getters unbox them, so calling a getter before its
     * setter throws NullPointerException.
     */
    public float getLatitude1() {
        return latitude1;
    }

    public void setLatitude1(float latitude) {
        this.latitude1 = latitude;
    }

    public float getLongitude1() {
        return longitude1;
    }

    public void setLongitude1(float longitude) {
        this.longitude1 = longitude;
    }

    public float getLatitude2() {
        return latitude2;
    }

    public void setLatitude2(float latitude) {
        this.latitude2 = latitude;
    }

    public float getLongitude2() {
        return longitude2;
    }

    public void setLongitude2(float longitude) {
        this.longitude2 = longitude;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setFilterParameter(FilterParameters filter) {
        this.filterParameters = filter;
    }

    public FilterParameters getFilterParameters()
    {
        return filterParameters;
    }

    /**
     * Returns the live list, so changes made by the caller alter this filter.
     */
    public List<SortProperty> getSortProperties() {
        return sortProperties;
    }

    public void setSortProperties(List<SortProperty> sortProperties) {
        this.sortProperties = sortProperties;
    }
}
