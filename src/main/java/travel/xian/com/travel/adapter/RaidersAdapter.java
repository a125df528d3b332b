/*
 * Fills each travel-guide row with image, title, author, view count and date, and adds a paged
 * footer after the last guide, whose text is set through changeMoreStatus.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.RaidersBase;

/**
 * 攻略分页列表：图片、标题、作者、浏览数、日期，最后一行为页脚
 */
public class RaidersAdapter extends RowAdapter {
    private final List<RaidersBase> list;

    public RaidersAdapter(Context context, List<RaidersBase> list) {
        super(context, list, R.layout.item_raiders, true);
        this.list = list;
    }

    @Override
    protected void bind(View row, int position) {
        RaidersBase item = list.get(position);
        // Images come through the ImageLoader set up in TravelApplication; the count below gets
        // the 浏览 suffix, so an amount of 120 reads 120浏览.
        ImageLoader.getInstance().displayImage(item.getImagePath(), (ImageView) row.findViewById(R.id.item_image));
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.item_author)).setText(item.getAuthor());
        ((TextView) row.findViewById(R.id.item_amount)).setText(item.getAmount() + "浏览");
        ((TextView) row.findViewById(R.id.item_date)).setText(item.getPublicDate());
    }
}
