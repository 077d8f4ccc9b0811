package cn.zalleno.mapsdk.internal;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the complete files of one upload queue: kind 1 journeys, 2 navigation tracks, 3 road events. AtomicFile's
 * ".new"/".bak" siblings and files still being recorded (".part") never match.
 */
public final class QueueFileFilter implements FileFilter {
    public final int kind;

    public QueueFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && name.endsWith(kind == 1 ? ".journey" : kind == 2 ? ".track" : ".json");
    }
}
