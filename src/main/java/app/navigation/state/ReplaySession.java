package app.navigation.state;

import app.navigation.NavigationEngine;

/** A recorded navigation replayed from its engine's timeline, timed from startElapsedMillis. */
public final class ReplaySession {
    public final long id;
    public final NavigationEngine timeline;
    public final long startElapsedMillis;

    public ReplaySession(long id, NavigationEngine timeline, long startElapsedMillis) {
        this.id = id;
        this.timeline = timeline;
        this.startElapsedMillis = startElapsedMillis;
    }
}
