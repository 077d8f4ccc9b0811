package app.navigation2;

/** The route source with a version bumped on every change, so readers can detect a switch. */
public final class RouteSourceState {
    public RouteSource source = RouteSource.ONLINE;
    public long onlineSince = -1L;
    public boolean offline;
    public long version;
}
