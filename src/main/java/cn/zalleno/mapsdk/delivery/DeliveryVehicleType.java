package cn.zalleno.mapsdk.delivery;

/** Vehicle types a delivery navigation request can name. */
public enum DeliveryVehicleType { CAR, MOTORCYCLE, ELECTRIC_BIKE, BICYCLE, WALK }
