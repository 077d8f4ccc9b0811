package app.navigation2;

/** Where the route being guided came from. */
public enum RouteSource {
    ONLINE,
    OFFLINE
}
