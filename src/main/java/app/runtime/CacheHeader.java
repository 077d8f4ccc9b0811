/*
 * Holds a four-field cache header and stores it as a fixed 24-byte file: two ints (version, flags)
 * followed by two longs (createdAt, size), 4+4+8+8 bytes, big-endian as the Data streams use. read
 * and write use the same field order, so changing one without the other breaks every existing
 * header file. Instances act as values: equals and hashCode cover all four fields.
 */
package app.runtime;

import java.util.Objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheHeader {
    public final int version;
    public final int flags;
    public final long createdAt;
    public final long size;

    public CacheHeader(int version, int flags, long createdAt, long size) {
        this.version = version;
        this.flags = flags;
        this.createdAt = createdAt;
        this.size = size;
    }

    /**
     * Reads only the first 24 bytes. A shorter file makes DataInputStream throw EOFException, and
     * trailing bytes are ignored. The stream is closed on both paths, and a close failure is
     * attached as suppressed to the original error.
     */
    public static CacheHeader read(File file) throws IOException {
        DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
        try {
            CacheHeader cacheHeader = new CacheHeader(inputStream.readInt(), inputStream.readInt(), inputStream.readLong(), inputStream.readLong());
            inputStream.close();
            return cacheHeader;
        } catch (Throwable error) {
            try {
                inputStream.close();
            } catch (Throwable closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
    }

    public final void write(File file) throws IOException {
        // The delete result is not checked; opening the FileOutputStream below still truncates any
        // existing contents.
        file.delete();
        DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(file));
        try {
            outputStream.writeInt(this.version);
            outputStream.writeInt(this.flags);
            outputStream.writeLong(this.createdAt);
            outputStream.writeLong(this.size);
            // Closing here on success and again in the catch on failure means the file handle is
            // released on every path, with close errors suppressed into the first error.
            outputStream.close();
        } catch (Throwable error) {
            try {
                outputStream.close();
            } catch (Throwable closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof CacheHeader)) {
            return false;
        }
        CacheHeader cacheHeader = (CacheHeader) obj;
        return this.flags == cacheHeader.flags && this.createdAt == cacheHeader.createdAt && this.version == cacheHeader.version && this.size == cacheHeader.size;
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields that equals compares, so equal headers always hash equally.
        return Objects.hash(this.flags, this.createdAt, this.version, this.size);
    }
}
