/*
 * Sets up the process-wide image loader when the app starts and keeps a static reference to the
 * Application, so code without a Context can reach it; getInstance returns null until onCreate has
 * run.
 */
package travel.xian.com.travel;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import travel.xian.com.travel.utils.ImageUtils;

public class TravelApplication extends Application {
    private static TravelApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 图片缓存放在相册目录，设置页的“清理缓存”清理的就是这里
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(ImageUtils.getAlbumFilesDir(this)))
                .build();
        // Must run before any adapter calls displayImage, since every list adapter uses this same
        // singleton.
        ImageLoader.getInstance().init(config);
    }

    public static TravelApplication getInstance() {
        return instance;
    }

    /**
     * 清单里 meta-data TencentMapSDK 的 key
     */
    public static class AppInfo {
        private final String key;

        private AppInfo(String key) {
            this.key = key;
        }

        /**
         * Builds a new holder around the given string on each call.
         */
        public static AppInfo getAppInfo(String key) {
            return new AppInfo(key);
        }
    }
}
