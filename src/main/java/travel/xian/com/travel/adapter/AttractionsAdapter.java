/*
 * Shows attractions with the shared image-and-title binding, using the horizontal home-page row
 * and no footer row.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.AttractionsBase;

/**
 * 首页热门景点（横向滑动）：图片、名称
 */
public class AttractionsAdapter extends PerformItemAdapter {

    public AttractionsAdapter(Context context, List<AttractionsBase> list) {
        super(context, list, R.layout.item_home_attractions, false);
    }
}
