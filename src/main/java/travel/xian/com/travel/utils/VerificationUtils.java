/*
 * matches tests the whole string, and null gives false.
 */
package travel.xian.com.travel.utils;

public class VerificationUtils {

    /**
     * 大陆手机号：1[3-9] 开头的 11 位数字
     */
    public static boolean isMobileNo(String mobiles) {
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }
}
