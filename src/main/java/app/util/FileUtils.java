package app.util;

import java.io.File;

/** File helpers. */
public class FileUtils {

    /**
     * Deletes the file, or the folder with everything in it. True when nothing is left at the
     * path (also when nothing was there).
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteFile(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /** Makes the folder (and its parents) if missing; true when a folder is there afterwards. */
    public static boolean ensureDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }
}
