package service;

/** Handed to NavigationForegroundService.prepareRoute by startTask; the preparation runs synchronously. */
public final class PreparationCallback {
}
