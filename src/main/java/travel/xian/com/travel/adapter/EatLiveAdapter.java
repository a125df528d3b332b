/*
 * Lists food entries on the home page with the full image, title, price and address row and no
 * footer row.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.EatLive;

/**
 * 首页美食推荐：图片、名称、价格、地址
 */
public class EatLiveAdapter extends PerformItemAdapter {

    public EatLiveAdapter(Context context, List<EatLive> list) {
        super(context, list, R.layout.item_attractions, false);
    }
}
