package travel.xian.com.travel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.PerformBase;

/**
 * 首页演出门票：图片、名称、价格、地址
 */
public class PerformAdapter extends RowAdapter {
    private final List<PerformBase> list;

    /**
     * @param type 列表的位置，首页为 0（各位置的行相同）
     */
    public PerformAdapter(Context context, List<PerformBase> list, int type) {
        super(context, list, R.layout.item_attractions, false);
        this.list = list;
    }

    @Override
    protected void bind(View row, int position) {
        PerformBase item = list.get(position);
        ImageLoader.getInstance().displayImage(item.getImagePath(), (ImageView) row.findViewById(R.id.item_image));
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.item_price)).setText(item.getPrice());
        ((TextView) row.findViewById(R.id.item_address)).setText(item.getAddress());
    }
}
