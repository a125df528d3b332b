/*
 * Lists shows and tickets on the home page with the full image, title, price and address row and
 * no footer row.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.PerformBase;

/**
 * 首页演出门票：图片、名称、价格、地址
 */
public class PerformAdapter extends PerformItemAdapter {

    /**
     * @param type 列表的位置，首页为 0（各位置的行相同）
     */
    public PerformAdapter(Context context, List<PerformBase> list, int type) {
        super(context, list, R.layout.item_attractions, false);
    }
}
