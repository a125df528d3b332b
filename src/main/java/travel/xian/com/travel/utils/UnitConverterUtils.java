/*
 * Converts between units and sizes views from the current display metrics.
 */
package travel.xian.com.travel.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class UnitConverterUtils {

    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 3 dp at density 1.5 gives
        // 4.5 + 0.5, which is 5 px.
        return (int) (dip * scale + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 高度按宽度的 4:6 设置
     */
    public static void setViewHeignt4ratio6(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Integer arithmetic: a width of 1080 gives a height of 720. The view must already have
        // layout params.
        params.height = width * 4 / 6;
        view.setLayoutParams(params);
    }
}
