package cn.zalleno.mapsdk.internal;

/** A change of the navigating state, reported through NavigationListener.onStatusUpdate. */
public final class NavigationStatus {
    public final boolean navigating;
    public final String reason;

    public NavigationStatus(boolean navigating, String reason) {
        this.navigating = navigating;
        this.reason = reason;
    }
}
