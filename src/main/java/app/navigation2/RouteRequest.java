package app.navigation2;

/**
 * An offline route load for NaviTask mode 2, shaped like TrackRequest: the map service address (name), the
 * dataset id (version) and the kept copy of that dataset's roads (path, NavigationSession.keptCopy).
 */
public final class RouteRequest {
    public final String name;
    public final String version;
    public final String path;

    public RouteRequest(String name, String version, String path) {
        this.name = name;
        this.version = version;
        this.path = path;
    }
}
