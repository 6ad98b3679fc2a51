/*
 * Builds the layered marker images for map items, plus a string key that describes them.
 * getMarkerIcons stacks a tinted pin and then overlays taken from the image cache.
 * getMarkerIconKey makes the same branch choices and appends the selection state and tint. The two
 * methods must stay in step so that each key matches exactly one bitmap stack. All four colours
 * are read from resources once, in the constructor.
 */
package com.at.wienenergie.tanke.map;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.at.wienenergie.tanke.R;
import com.renriza.at.occapp.framework.domain.config.OfflineStationDisplayMode;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.image.ImageCache;
import com.renriza.at.occapp.framework.map.MapItem;
import com.renriza.at.occapp.framework.map.gmaps.MarkerImageKey;
import com.renriza.at.occapp.framework.map.marker.MarkerBuilder;
import com.renriza.at.occapp.framework.models.Station;

import java.util.ArrayList;
import java.util.List;

public class TankeMarkerBuilder extends MarkerBuilder
{
  /**
   * Resolved colour ints that getMapItemColor picks from; they are fixed for the builder's
   * lifetime.
   */
  private int matchingColor;
  private int selectedColor;
  private int defaultColor;
  private int partnerColor;
  
  public TankeMarkerBuilder(@NonNull Context pContext)
  {
    this.matchingColor = ContextCompat.getColor(pContext, R.color.map_marker_matching);
    this.selectedColor = ContextCompat.getColor(pContext, R.color.map_marker_selected);
    this.defaultColor = ContextCompat.getColor(pContext, R.color.map_marker_own_stations);
    this.partnerColor = ContextCompat.getColor(pContext, R.color.map_marker_partner);
  }

  @Override
  @NonNull
  protected String getMarkerIconKey(@NonNull MapItem pMapItem, boolean pIsSelected)
  {
    String lMarkerType;
    TankeMarkerImageKey lPinKey = TankeMarkerImageKey.PIN;
    
    // These branches mirror getMarkerIcons. For example, a selected own-operator offline station
    // gives "PIN_PUBLIC_OFFLINE_sel_" followed by the selected colour int.
    if(pMapItem.isGeoMarker())
    {
      lMarkerType = lPinKey.name() + "_" + TankeMarkerImageKey.CIRCLE.name();
    }
    else
    {
      if(this.isOwnOperator(pMapItem))
      {
        lMarkerType = lPinKey.name() + "_" + TankeMarkerImageKey.PUBLIC.name();
      }
      else
      {
        lMarkerType = lPinKey.name() + "_" + TankeMarkerImageKey.PARTNER.name();
      }
      if(this.hasOfflineMarker(pMapItem, OCCMobilityServiceProvider.getInstance().getOfflineStationDisplayMode()))
      {
        lMarkerType += "_" + MarkerImageKey.OFFLINE.name();
      }
    }
    // The colour is appended so that items with the same layers but different tints get distinct
    // keys.
    return lMarkerType + "_" + (pIsSelected ? "sel" : "unsel") + "_" + this.getMapItemColor(pMapItem, pIsSelected);
  }

  @NonNull
  @Override
  protected List<Bitmap> getMarkerIcons(@NonNull MapItem pMapItem, boolean pIsSelected)
  {
    ImageCache lImageCache = ImageCache.getInstance();
    List<Bitmap> lBitmapKeys = new ArrayList<>();
    // The pin is always the bottom layer and the only tinted one; the overlays follow in the same
    // order the key names them.
    lBitmapKeys.add(this.getColoredBitmap(pMapItem, lImageCache.getBitmapFromMemCache(TankeMarkerImageKey.PIN.name()), pIsSelected));

    if(pMapItem.isGeoMarker())
    {
      lBitmapKeys.add(lImageCache.getBitmapFromMemCache(TankeMarkerImageKey.CIRCLE.name()));
    }
    else
    {
      if(this.isOwnOperator(pMapItem))
      {
        lBitmapKeys.add(lImageCache.getBitmapFromMemCache(TankeMarkerImageKey.PUBLIC.name()));
      }
      else
      {
        lBitmapKeys.add(lImageCache.getBitmapFromMemCache(TankeMarkerImageKey.PARTNER.name()));
      }
      if(this.hasOfflineMarker(pMapItem, OCCMobilityServiceProvider.getInstance().getOfflineStationDisplayMode()))
      {
        lBitmapKeys.add(lImageCache.getBitmapFromMemCache(MarkerImageKey.OFFLINE.name()));
      }
    }
    return lBitmapKeys;
  }

  private boolean hasOfflineMarker(@NonNull MapItem pMapItem, @NonNull OfflineStationDisplayMode pOfflineStationDisplayMode)
  {
    // The offline overlay applies only to offline stations. It shows for every operator under
    // AllStations, only for other operators under OperatorStationsOnly, and never under any other
    // mode.
    return pMapItem.isOfflineStation() && (pOfflineStationDisplayMode == OfflineStationDisplayMode.AllStations || (pOfflineStationDisplayMode == OfflineStationDisplayMode.OperatorStationsOnly && !this.isOwnOperator(pMapItem)));
  }

  private boolean isOwnOperator(@NonNull MapItem pMapItem)
  {
    // Geo search results carry no Station, so returning early avoids the cast below. Any other
    // item must hold a Station, or the cast throws.
    if(pMapItem.isGeoSearchResult())
    {
      return false;
    }
    
    Station lStation = (Station)pMapItem.getLocatableItem();
    // Because && binds tighter than ||, a station counts as own when its provider is "VIE". It
    // also counts when its provider is "VNA" and its CSO name is "Wien Energie City", with all
    // comparisons ignoring case.
    return "VNA".equalsIgnoreCase(lStation.getProviderEvseId()) && "Wien Energie City".equalsIgnoreCase(lStation.getCsoName()) || "VIE".equalsIgnoreCase(lStation.getProviderEvseId());
  }
  
  @Override
  protected @ColorInt int getMapItemColor(@NonNull MapItem pMapItem, boolean pIsSelected)
  {
    // Precedence is selected, then search result, then own operator, then partner.
    if(pIsSelected)
    {
      return this.selectedColor;
    }
    if(pMapItem.isSearchResult())
    {
      return this.matchingColor;
    }
    if(this.isOwnOperator(pMapItem))
    {
      return this.defaultColor;
    }
    return this.partnerColor;
  }
}
