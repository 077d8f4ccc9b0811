package cn.zalleno.mapsdk.internal;

import java.io.File;
import java.util.function.ToLongFunction;

/** Orders queued files oldest first by their modification time. */
public final class FileTimeKey implements ToLongFunction<File> {
    @Override
    public long applyAsLong(File file) {
        return file.lastModified();
    }
}
