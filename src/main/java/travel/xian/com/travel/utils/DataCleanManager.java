/*
 * Measures the total size of a file tree and deletes the contents of a directory together with the
 * app's internal cache directory. Both methods walk the tree recursively.
 */
package travel.xian.com.travel.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

    /**
     * 目录下所有文件的大小，如 "0.0B"、"12.5KB"、"1.2MB"
     */
    public static String getCacheSize(File file) {
        double size = getFolderSize(file);
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For example,
        // 1,572,864 bytes becomes 1536 KB, then 1.5, giving "1.5MB".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }

    /**
     * 删除 path 下的文件，以及应用的内部缓存
     */
    public static void cleanInternalCache(Context context, String path) {
        deleteFiles(new File(path));
        deleteFiles(context.getCacheDir());
    }

    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, so the file's own length is used and a missing
        // path counts as its length.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are removed before their parent because a non-empty directory cannot be
            // deleted. The top directory itself is kept, and failed deletions are ignored.
            deleteFiles(f);
            f.delete();
        }
    }
}
