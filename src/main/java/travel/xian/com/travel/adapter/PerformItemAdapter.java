/*
 * Binds any AttractionsBase row: the image loads through the shared ImageLoader and the title is
 * always set. Price and address are filled only when the row layout has a price view. Subclasses
 * choose their own row layout and footer through the protected constructor.
 */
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
 * 分页列表：图片、名称、价格、地址，最后一行为页脚。其他列表的行用同样的方式填充，
 * 行布局里没有价格、地址时只填图片和名称
 */
public class PerformItemAdapter extends RowAdapter {
    private final List<? extends AttractionsBase> list;

    public PerformItemAdapter(Context context, List<? extends AttractionsBase> list) {
        // The public form is the paged list: standard row plus footer.
        this(context, list, R.layout.item_attractions, true);
    }

    protected PerformItemAdapter(Context context, List<? extends AttractionsBase> list, int rowLayout, boolean footer) {
        super(context, list, rowLayout, footer);
        this.list = list;
    }

    @Override
    protected void bind(View row, int position) {
        AttractionsBase item = list.get(position);
        ImageLoader.getInstance().displayImage(item.getImagePath(), (ImageView) row.findViewById(R.id.item_image));
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        TextView price = row.findViewById(R.id.item_price);
        // A null lookup means a compact layout such as the home attractions row; whenever a price
        // view exists, an address view is expected too.
        if (price != null) {
            price.setText(item.getPrice());
            ((TextView) row.findViewById(R.id.item_address)).setText(item.getAddress());
        }
    }
}
