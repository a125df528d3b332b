/*
 * Shows hot search keywords, one name per label row, with no footer row.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.keywordBen;

/**
 * 热门搜索词
 */
public class PopularAdapter extends RowAdapter {
    private final List<keywordBen> list;

    public PopularAdapter(Context context, List<keywordBen> list) {
        super(context, list, R.layout.item_label, false);
        this.list = list;
    }

    /**
     * The cast relies on the root of item_label being a TextView, which CityAdapter assumes as
     * well.
     */
    @Override
    protected void bind(View row, int position) {
        ((TextView) row).setText(list.get(position).getName());
    }
}
