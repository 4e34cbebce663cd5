/*
 * Measures file and directory sizes in bytes and formats them as readable strings. getTotalSize
 * sums getPathSize over several paths. getPathSize recurses into directories through
 * getDirectorySize and measures each file with getFileSize. An exception while measuring one path
 * is logged and makes that whole path contribute zero.
 */
package app.util2;

import app.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeUtils {

    public static String formatSize(long fileS) {//传入的是个长整形的b
        // The pattern "#.00" always prints two decimals: 512 gives "512.00B" and 1536 gives
        // "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        // Zero is handled separately because "#.00" would render it as ".00".
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < (1 << 20)) {
            fileSizeString = df.format((double) fileS / (1 << 10)) + "KB";
        } else if (fileS < (1 << 30)) {
            fileSizeString = df.format((double) fileS / (1 << 20)) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / (1 << 30)) + "GB";
        }
        return fileSizeString;
    }

    //递归来算文件的大小，可以来算所有东西的大小，只要给个路径
//文件大小方法，大小返回是long，单位是b
    public static long getPathSize(String path) {
        long totalSize = 0;
        File f = new File(path);
        try {
            if (f.isDirectory()) {
                // A directory's size is the sum of the files under it; the directory entries
                // themselves add nothing.
                totalSize = getDirectorySize(f);
            } else {
                totalSize = getFileSize(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logErrorWithTag("FileSizeUtils", "获取失败!");
        }
        return totalSize;
    }

    public static String getTotalSize(String[] cleanFiles) {
        long totalSize = 0;
        for (String path : cleanFiles) {
            // Each path is measured on its own, so a path that fails adds 0 and the other paths
            // still count.
            totalSize += getPathSize(path);
        }
        return formatSize(totalSize);
    }

    private static long getDirectorySize(File f) throws IOException {//文件夹大小的方法
        long size = 0;
        File fa[] = f.listFiles();
        // listFiles returns null when the path cannot be listed, which is treated as an empty
        // directory.
        if (fa == null) {
            return 0;
        }
        for (File fs : fa) {
            if (fs.isDirectory()) {
                size = size + getDirectorySize(fs);
            } else {
                size = size + getFileSize(fs);
            }
        }
        return size;
    }

    private static long getFileSize(File file) throws IOException {//文件大小的方法
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();//文件大小，b
            fis.close();
        } else {
            // A missing file is logged and counts as 0 instead of throwing.
            LogUtils.logErrorWithTag("FileSizeUtils", "文件不存在!");
        }
        return size;
    }
}
