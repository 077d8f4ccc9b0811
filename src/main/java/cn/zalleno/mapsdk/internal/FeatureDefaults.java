/*
 * Provides one shared FeatureCollection built from an empty feature list.
 */
package cn.zalleno.mapsdk.internal;

import java.util.Collections;

import org.maplibre.geojson.FeatureCollection;

public abstract class FeatureDefaults {

  public static final FeatureCollection EMPTY =
      FeatureCollection.fromFeatures(Collections.emptyList());
}
