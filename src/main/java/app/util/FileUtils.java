/*
 * Deletes folder trees, makes folders, orders file listings and reads or writes whole files
 * through java.nio.file.Files.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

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
            // Children are deleted depth first, since a folder can only be deleted once empty. The
            // first failure stops the walk and leaves the rest in place.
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
        // An existing folder counts as success, so calling this twice is fine; a plain file at the
        // path gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** Folders first, then files, each by name ignoring case; null (an unreadable folder) gives an empty list. */
    public static File[] sortFiles(File[] files) {
        if (files == null) {
            return new File[0];
        }
        // The array is sorted in place, and the same array is returned.
        Arrays.sort(files, new FileComparator());
        return files;
    }

    /** Folders first, then files, each by name ignoring case. */
    public static class FileComparator implements java.util.Comparator<File> {
        @Override
        public int compare(File a, File b) {
            // So a folder named b comes before a file named A.txt, and a.txt comes before B.txt.
            return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName());
        }
    }

    /** The whole file as text in the given charset. */
    public static String readFile(File file, String charsetName) throws IOException {
        // An unknown charset name throws at Charset.forName rather than giving an IOException.
        return new String(Files.readAllBytes(file.toPath()), Charset.forName(charsetName));
    }

    /** Writes the text (UTF-8), replacing the file or appending to it; true when written. */
    public static boolean writeFile(File file, String content, boolean append) throws IOException {
        // CREATE makes a missing file, and with TRUNCATE_EXISTING the old content is cut first.
        // Failures come back as IOException, never as false.
        Files.write(file.toPath(), content.getBytes(Charset.forName("UTF-8")), StandardOpenOption.CREATE,
                append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        return true;
    }
}
