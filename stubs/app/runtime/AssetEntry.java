// Stand-in for AndroidX ProfileInstaller's DexProfileData (one dex file's entry of a baseline profile).
// Only the type is used.
package app.runtime;

public final class AssetEntry {
}
