/*
 * Returns the app's pictures directory on external storage. If that is unavailable it falls back
 * to a Pictures folder under internal files, creating the directory on each call without checking
 * the result.
 */
package travel.xian.com.travel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageUtils {

    /**
     * 图片缓存目录
     */
    public static File getAlbumFilesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir;
    }
}
