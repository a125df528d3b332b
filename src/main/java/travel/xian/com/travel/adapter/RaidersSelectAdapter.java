/*
 * Draws the guide category strip and highlights one entry: setItem stores the selected index, and
 * each bind compares its own position against it.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.RaidersType;

/**
 * 攻略分类标题条：选中的标题用 text01，其余用 text02
 */
public class RaidersSelectAdapter extends RowAdapter {
    private final List<RaidersType> list;
    /**
     * Starts at 0, so the first category is highlighted before any setItem call.
     */
    private int item = 0;

    public RaidersSelectAdapter(Context context, List<RaidersType> list) {
        super(context, list, R.layout.item_raiders_select, false);
        this.list = list;
    }

    /**
     * @param item 选中的标题
     */
    public void setItem(int item) {
        // This only stores the index, so the caller must refresh the adapter, for example with
        // notifyDataSetChanged, before the colours change.
        this.item = item;
    }

    @Override
    protected void bind(View row, int position) {
        TextView title = (TextView) row;
        title.setText(list.get(position).getTypeName());
        title.setTextColor(ContextCompat.getColor(context, position == item ? R.color.text01 : R.color.text02));
    }
}
