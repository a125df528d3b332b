// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.utils;

public class MyGridLayoutManager extends android.support.v7.widget.GridLayoutManager {
    public MyGridLayoutManager(android.content.Context c, int span) { super(c, span); }
}
