package app.math;

/** A refresh posted for later; apply() runs it. */
public final class ScheduledRefresh {
    public final Runnable refresh;

    public ScheduledRefresh(Runnable refresh) {
        this.refresh = refresh;
    }

    public void apply() {
        refresh.run();
    }
}
