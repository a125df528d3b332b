package travel.xian.com.travel.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 放在可滚动页面里的网格：自身不纵向滚动，高度随内容完全展开，由外层页面滚动
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returning false leaves vertical drags to the enclosing scrolling view.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
