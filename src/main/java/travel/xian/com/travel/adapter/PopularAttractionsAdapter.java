/*
 * Shows the search page's popular attractions with the shared image-and-title binding in their own
 * row layout, with no footer row.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.TourismBen;

/**
 * 搜索页热门景点（两列）：图片、名称
 */
public class PopularAttractionsAdapter extends PerformItemAdapter {

    public PopularAttractionsAdapter(Context context, List<TourismBen> list) {
        super(context, list, R.layout.item_popular_attractions, false);
    }
}
