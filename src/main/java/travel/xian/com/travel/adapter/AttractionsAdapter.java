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
 * 首页热门景点（横向滑动）：图片、名称
 */
public class AttractionsAdapter extends RowAdapter {
    private final List<AttractionsBase> list;

    public AttractionsAdapter(Context context, List<AttractionsBase> list) {
        super(context, list, R.layout.item_home_attractions, false);
        this.list = list;
    }

    @Override
    protected void bind(View row, int position) {
        AttractionsBase item = list.get(position);
        ImageLoader.getInstance().displayImage(item.getImagePath(), (ImageView) row.findViewById(R.id.item_image));
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
    }
}
