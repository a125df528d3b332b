package travel.xian.com.travel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.TourismBen;

/**
 * 搜索页热门景点（两列）：图片、名称
 */
public class PopularAttractionsAdapter extends RowAdapter {
    private final List<TourismBen> list;

    public PopularAttractionsAdapter(Context context, List<TourismBen> list) {
        super(context, list, R.layout.item_popular_attractions, false);
        this.list = list;
    }

    @Override
    protected void bind(View row, int position) {
        TourismBen item = list.get(position);
        ImageLoader.getInstance().displayImage(item.getImagePath(), (ImageView) row.findViewById(R.id.item_image));
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
    }
}
