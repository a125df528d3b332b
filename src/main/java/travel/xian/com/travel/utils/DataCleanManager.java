// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.utils;

public class DataCleanManager {
    public static String getCacheSize(java.io.File f) { return "0.0B"; }
    public static void cleanInternalCache(android.content.Context c, String p) {}
}
