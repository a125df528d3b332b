package travel.xian.com.travel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.AttractionsBase;

/**
 * 分页列表：图片、名称、价格、地址，最后一行为页脚
 */
public class PerformItemAdapter extends RowAdapter {
    private final List<? extends AttractionsBase> list;

    public PerformItemAdapter(Context context, List<? extends AttractionsBase> list) {
        super(context, list, R.layout.item_attractions, true);
        this.list = list;
    }

    @Override
    protected void bind(View row, int position) {
        AttractionsBase item = list.get(position);
        ImageLoader.getInstance().displayImage(item.getImagePath(), (ImageView) row.findViewById(R.id.item_image));
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.item_price)).setText(item.getPrice());
        ((TextView) row.findViewById(R.id.item_address)).setText(item.getAddress());
    }
}
