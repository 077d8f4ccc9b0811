package service;

/** Handed to NavigationForegroundService.prepareRoute; the service notes when preparation completes. */
public final class PreparationCallback {
    public boolean prepared;
    public long preparedAtMillis;

    public void onPrepared(long elapsedMillis) {
        prepared = true;
        preparedAtMillis = elapsedMillis;
    }
}
