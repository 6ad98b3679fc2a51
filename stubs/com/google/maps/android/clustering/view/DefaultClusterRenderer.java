package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for android-maps-utils' marker renderer, without grouping: every item keeps one marker.
 * Items without a marker on the map get one (options from onBeforeClusterItemRendered, then
 * onClusterItemRendered); markers of items no longer managed are removed.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<T, Marker> markers = new LinkedHashMap<>();
    private final Map<Marker, T> items = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    public Marker getMarker(T clusterItem) {
        return markers.get(clusterItem);
    }

    public T getClusterItem(Marker marker) {
        return items.get(marker);
    }

    /** Called by ClusterManager.cluster() with the items it now manages. */
    public void onClustersChanged(Collection<T> current) {
        Set<T> wanted = new HashSet<>(current);
        Set<Marker> onMap = new HashSet<>(map.getMarkers());
        for (Iterator<Map.Entry<T, Marker>> it = markers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<T, Marker> entry = it.next();
            // a marker also goes when the map was cleared under it, so its item is drawn again
            if (!wanted.contains(entry.getKey()) || !onMap.contains(entry.getValue())) {
                entry.getValue().remove();
                items.remove(entry.getValue());
                it.remove();
            }
        }
        for (T item : current) {
            if (!markers.containsKey(item)) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, options);
                Marker marker = map.addMarker(options);
                markers.put(item, marker);
                items.put(marker, item);
                onClusterItemRendered(item, marker);
            }
        }
    }
}
