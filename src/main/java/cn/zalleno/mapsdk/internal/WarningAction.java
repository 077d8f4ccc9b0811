package cn.zalleno.mapsdk.internal;

/** What a progress update does with the road warnings. */
public enum WarningAction {
    NONE,
    RETRY_CLOSURE,
    INSPECT_EVENTS
}
