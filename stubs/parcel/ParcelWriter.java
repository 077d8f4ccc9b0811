// Stand-in for AndroidX VersionedParcelable's VersionedParcel (the base of VersionedParcelParcel): the caches its
// subclass hands on to child parcels, and the abstract field-section methods.
package parcel;

import o.b_2;

public abstract class ParcelWriter {
    protected final b_2 adapterCache;
    protected final b_2 entityCache;
    protected final b_2 fieldCache;

    public ParcelWriter(b_2 adapterCache, b_2 entityCache, b_2 fieldCache) {
        this.adapterCache = adapterCache;
        this.entityCache = entityCache;
        this.fieldCache = fieldCache;
    }

    public abstract ParcelWriter child();

    public abstract boolean seekKey(int key);

    public abstract void startSection(int key);
}
