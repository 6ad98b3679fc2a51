package com.renriza.at.occapp.framework.domain.model;

import android.content.Context;

import com.renriza.at.occapp.framework.map.marker.MarkerBuilder;

/**
 * DefaultMarkerBuilderCreator is the implementation of this factory.
 */
public interface MarkerBuilderCreator {
    /**
     * Creates a new MarkerBuilder instance for the provided context.
     * Implement this method to provide a custom MarkerBuilder.
     * @param context context used for the marker creation
     * @return the new MarkerBuilder
     */
    MarkerBuilder create(Context context);
}
