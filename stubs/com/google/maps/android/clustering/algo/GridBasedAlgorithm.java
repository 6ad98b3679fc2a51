package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.ClusterItem;

/**
 * Stand-in for android-maps-utils' grid clustering. The stand-in ClusterManager renders every item
 * as its own marker, so this is only a holder of the choice.
 */
public class GridBasedAlgorithm<T extends ClusterItem> {
}
