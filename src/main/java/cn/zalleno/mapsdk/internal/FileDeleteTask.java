/*
 * Deletes one file when run: mode 0 calls File.delete, and any other mode deletes through
 * AtomicFile, which also removes its backup file; the outcome is ignored.
 */
package cn.zalleno.mapsdk.internal;

import android.util.AtomicFile;

import java.io.File;

public final class FileDeleteTask implements Runnable {
    public final int mode;
    public final File file;
    public FileDeleteTask(File file, int mode) {
        this.mode = mode;
        this.file = file;
    }

    @Override public final void run() {
        switch (mode) {
            case 0:
                file.delete();
                break;
            default:
                new AtomicFile(file).delete();
                break;
        }
    }
}
