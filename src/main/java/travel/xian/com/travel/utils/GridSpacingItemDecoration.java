// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.utils;

public class GridSpacingItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
    public GridSpacingItemDecoration(int a, int b, boolean c) {}
}
