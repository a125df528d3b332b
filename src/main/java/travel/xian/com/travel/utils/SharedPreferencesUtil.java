/*
 * Wraps one private SharedPreferences file in static methods, so every caller reads and writes the
 * same named store. Each put opens a fresh Editor and calls commit(), which writes to disk
 * synchronously on the calling thread. Each get supplies a fixed default when the key is absent.
 */
package travel.xian.com.travel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 操作SharedPreferences的工具类
 */
public class SharedPreferencesUtil {

    /**
     * All methods use this one file, so renaming it makes values saved earlier unreachable.
     */
    private static final String SHARED_PATH = "User_data";
    public static final String QQ = "qq";
    public static final String TEL = "tel";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";


    /**
     * 获取默认的SharedPreferences
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(
                SHARED_PATH, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        Editor edit = getDefaultSharedPreferences(context).edit();
        edit.putInt(key, value);
        // commit blocks until the write is done and returns whether it succeeded.
        edit.commit();
    }

    /**
     * Returns 0 for a missing key, so a stored 0 and an absent key look the same; getInt2 returns
     * -1 instead so the two can be told apart. Reading a key saved under another type throws
     * ClassCastException.
     */
    public static int getInt(Context context, String key) {
        return getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static int getInt2(Context context, String key) {
        return getDefaultSharedPreferences(context).getInt(key, -1);
    }


    public static void putLong(Context context, String key, long value) {
        Editor edit = getDefaultSharedPreferences(context).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static long getLong(Context context, String key) {
        return getDefaultSharedPreferences(context).getLong(key, 0);
    }



    public static void putString(Context context, String key, String value) {
        Editor edit = getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getDefaultSharedPreferences(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return getDefaultSharedPreferences(context).getString(key, defValue);
    }


    public static void putBoolean(Context context, String key, boolean value) {
        Editor edit = getDefaultSharedPreferences(context).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    /**
     * After removal, later getters fall back to their defaults.
     */
    public static void removeKey(Context context, String key) {
        Editor edit = getDefaultSharedPreferences(context).edit();
        edit.remove(key);
        edit.commit();
    }

}
