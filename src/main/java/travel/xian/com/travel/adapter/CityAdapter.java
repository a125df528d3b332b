/*
 * Binds each city name directly into the label row and colours it by the list type fixed at
 * construction.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import travel.xian.com.travel.R;

/**
 * 城市格子：type 0 为热门城市（强调色），其他为普通城市
 */
public class CityAdapter extends RowAdapter {
    private final List<String> list;
    private final int type;

    public CityAdapter(Context context, List<String> list, int type) {
        super(context, list, R.layout.item_label, false);
        this.list = list;
        this.type = type;
    }

    @Override
    protected void bind(View row, int position) {
        TextView text = (TextView) row;
        text.setText(list.get(position));
        // Type 0 gets text01, and every other value, such as 1, gets text02.
        text.setTextColor(ContextCompat.getColor(context, type == 0 ? R.color.text01 : R.color.text02));
    }
}
