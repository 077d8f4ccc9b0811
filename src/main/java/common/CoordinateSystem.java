package common;

/** Coordinate systems a point can be given in. */
public enum CoordinateSystem {
    WGS84,
    GCJ02,
    BD09
}
