/*
 * Holds one process-wide flag that tells whether data should be refreshed.
 */
package travel.xian.com.travel.utils;

public class Common {
    // 表示是否更新数据
    public static boolean IS_UP_DATA = false;
}
