package cn.alvitec.chineseas.utils.statusbar;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * Size in bytes of a file, or of everything under a folder; 0 for null or a missing path.
     */
    public static long getFileSize(File file) throws Exception {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * e.g. 0 -> "0B", 512 -> "512B", 1536 -> "1.50KB", 2097152 -> "2.00MB", 1073741824 -> "1.00GB".
     */
    public static String FormetFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        } else {
            return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
        }
    }
}
