/*
 * Contract for components that accept marker lists, a map type and route points.
 */
package com.renriza.at.occapp.framework.map;

import java.util.ArrayList;

public interface Markable<T> {

    void setMarkerList(ArrayList<T> list, T selectedMarker);

    void setMapType(int type);

    void setRoutePoints(ArrayList<T> points);
}
