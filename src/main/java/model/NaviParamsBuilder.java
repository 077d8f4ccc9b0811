/*
 * Plain holder with public, unchecked fields. A field that is never assigned keeps the Java
 * default: null, 0 or false.
 */
package model;

import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import cn.zalleno.mapsdk.delivery.DeliveryVehicleType;

/** Mutable fields for DeliveryNaviParams; defaults come from DeliveryNaviParams.builder(). */
public final class NaviParamsBuilder {
    public String language;
    public String voiceLanguage;
    public String taskId;
    public long revision;
    public DeliveryPoint destination;
    public DeliveryVehicleType vehicleType;
    public String destinationName;
    public boolean voiceEnabled;
    public boolean recordJourney;
    public boolean simulate;
}
