// Stand-in for AndroidX VersionedParcelable's VersionedParcel (the base of VersionedParcelParcel): the caches its
// subclass hands on to child parcels, and the abstract field-section methods.
package parcel;

import androidx.collection.ArrayMap;

public abstract class ParcelWriter {
    protected final ArrayMap adapterCache;
    protected final ArrayMap entityCache;
    protected final ArrayMap fieldCache;

    public ParcelWriter(ArrayMap adapterCache, ArrayMap entityCache, ArrayMap fieldCache) {
        this.adapterCache = adapterCache;
        this.entityCache = entityCache;
        this.fieldCache = fieldCache;
    }

    public abstract ParcelWriter child();

    public abstract boolean seekKey(int key);

    public abstract void startSection(int key);
}
