/*
 * Supplies the framework with a TankeMarkerBuilder for a context; each call creates a new builder,
 * which reads its colours from that context.
 */
package com.at.wienenergie.tanke.map;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renriza.at.occapp.framework.domain.model.MarkerBuilderCreator;
import com.renriza.at.occapp.framework.map.marker.MarkerBuilder;

public class TankeMarkerBuilderCreator implements MarkerBuilderCreator
{
  @NonNull
  @Override
  public MarkerBuilder create(@NonNull Context pContext)
  {
    return new TankeMarkerBuilder(pContext);
  }
}
