// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.utils;

public class VerificationUtils {
    public static boolean isMobileNo(String s) { return false; }
}
