/*
 * Closes a Closeable, skipping null and ignoring any IOException thrown on close.
 */
package travel.xian.com.travel.utils;

import java.io.Closeable;
import java.io.IOException;

public class DemoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
