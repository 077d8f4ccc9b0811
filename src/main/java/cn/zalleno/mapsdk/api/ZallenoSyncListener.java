/*
 * Callbacks for a map package sync: its start, completion with the result, or failure with a
 * reason and whether changes were rolled back.
 */
package cn.zalleno.mapsdk.api;

public interface ZallenoSyncListener { void onSyncStarted(); void onSyncCompleted(ZallenoMapPackageResult result); void onSyncFailed(String reason, boolean rolledBack); }
