/*
 * Image names used as image-cache lookups and as parts of composite marker keys.
 */
package com.renriza.at.occapp.framework.map.gmaps;

public enum MarkerImageKey
{
   CIRCLE,
   GEO_MARKER,
   ROAMING,
   OFFLINE,
   STATION,
   PIN
}
