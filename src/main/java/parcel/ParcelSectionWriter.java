/*
 * Reads and writes a Parcel as a run of sections, each headed by an int byte length and an int
 * key. startSection writes a zero placeholder length and the key, and records the placeholder
 * offset in sectionOffsets so the next startSection can write back the previous section's size.
 * seekKey walks the headers from position, jumping by each stored length, and leaves the parcel
 * just past the header it stops on. child opens a nested writer at the parcel's current position,
 * bounded by the end of the section that seekKey last jumped over.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelSectionWriter extends ParcelWriter {
    public final int endPosition;
    public final Parcel parcel;
    /**
     * Offset of the next header seekKey will read; it only moves forward, by each section's stored
     * length.
     */
    public int position;
    public final int startPosition;
    public final SparseIntArray sectionOffsets = new SparseIntArray();
    /**
     * -1 means no section is open yet, so startSection has no earlier length to write back.
     */
    public int currentKey = -1;
    /**
     * Key from the header seekKey read last, or -1 before any read.
     */
    public int currentTag = -1;
    public final String indent;

    public ParcelSectionWriter(Parcel parcel) {
        // Covers the parcel from its current data position to its data size, with an empty indent
        // and fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    public ParcelSectionWriter(Parcel parcel, int startPosition, int endPosition, String indent,
                               ArrayMap adapters, ArrayMap entityCache, ArrayMap fields) {
        super(adapters, entityCache, fields);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.indent = indent;
    }

    @Override
    public final ParcelSectionWriter child() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int lastSectionEnd = position;
        // If seekKey has advanced, the child ends where the current section ends; otherwise it
        // keeps the parent's end.
        return new ParcelSectionWriter(parcel, dataPosition, lastSectionEnd == startPosition ? endPosition : lastSectionEnd,
                indent + "  ", adapterCache, entityCache, fieldCache);
    }

    @Override
    public final boolean seekKey(int key) {
        // 逐段读取段长与字段号，直到遇到目标字段或读到范围末尾。
        while (true) {
            int current = position;
            int end = endPosition;
            boolean found = false;
            if (current < end) {
                if (currentTag == key) {
                    return true;
                }
                // Tags are compared as decimal strings, not as numbers: with key 9, tag 10 gives
                // "10" before "9", so the walk goes on, while tag 3 against key 10 gives "3" after
                // "10" and returns false. The starting -1 sorts before any non-negative key
                // because '-' comes before every digit.
                if (String.valueOf(currentTag).compareTo(String.valueOf(key)) <= 0) {
                    int sectionStart = position;
                    Parcel parcel = this.parcel;
                    parcel.setDataPosition(sectionStart);
                    int sectionLength = parcel.readInt();
                    currentTag = parcel.readInt();
                    // The stored length counts from the header start, so position lands on the
                    // next header while the parcel stays just after this tag.
                    position += sectionLength;
                } else {
                    return false;
                }
            } else {
                if (currentTag == key) {
                    found = true;
                }
                return found;
            }
        }
    }

    @Override
    public final void startSection(int key) {
        // 先回填上一段的长度，再写入新段的占位长度与字段号。
        if (currentKey >= 0) {
            int offset = sectionOffsets.get(currentKey);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(offset);
            // The length spans the 8 header bytes plus the payload: a section opened at offset 100
            // with 12 payload bytes records 20.
            parcel.writeInt(dataPosition - offset);
            parcel.setDataPosition(dataPosition);
        }
        currentKey = key;
        // A repeated key overwrites its earlier offset.
        sectionOffsets.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
