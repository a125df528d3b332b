package travel.xian.com.travel.utils;

import android.app.Activity;
import android.view.View;

/**
 * Wraps findViewById with an unchecked cast to whatever view type the caller assigns, so a wrong
 * type fails with ClassCastException at the call site.
 */
public class ViewUtls {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
