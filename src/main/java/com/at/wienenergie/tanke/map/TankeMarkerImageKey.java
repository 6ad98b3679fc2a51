/*
 * The constant names act as image-cache keys for the marker layers.
 */
package com.at.wienenergie.tanke.map;

public enum TankeMarkerImageKey
{
  HALF_PUBLIC,
  PARTNER,
  PIN,
  PUBLIC,
  CIRCLE
}
