/*
 * Supplies the stock marker builder: each create call returns a new DefaultMarkerBuilder bound to
 * the given context.
 */
package com.renriza.at.occapp.framework.domain.model;

import android.content.Context;

import com.renriza.at.occapp.framework.map.marker.DefaultMarkerBuilder;
import com.renriza.at.occapp.framework.map.marker.MarkerBuilder;

public class DefaultMarkerBuilderCreator implements MarkerBuilderCreator {

    @Override
    public MarkerBuilder create(Context context) {
        return new DefaultMarkerBuilder(context);
    }
}
