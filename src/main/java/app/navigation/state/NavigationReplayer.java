package app.navigation.state;

import android.os.Handler;

import app.navigation.NavigationSnapshot;

import java.util.function.BiConsumer;

/** Publishes the snapshots of a replay session every 250 ms (DispatchRunnable 7). */
public final class NavigationReplayer {
    public final Handler handler;
    public final BiConsumer<NavigationSnapshot, Boolean> output;
    public boolean released;
    public boolean running;
    public long sessionId;
    public ReplaySession session;
    public Boolean lastLive;

    public NavigationReplayer(Handler handler, BiConsumer<NavigationSnapshot, Boolean> output) {
        this.handler = handler;
        this.output = output;
    }

    /** liveChanged tells the output whether the snapshot's live flag differs from the last one. */
    public void publish(NavigationSnapshot snapshot, boolean liveChanged) {
        lastLive = snapshot.live;
        output.accept(snapshot, liveChanged);
    }
}
