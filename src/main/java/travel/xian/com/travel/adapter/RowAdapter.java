/*
 * Base for the list adapters. Subclasses supply the row layout and bind, and this class creates
 * holders, counts rows and attaches the click handler. For paged lists it also renders one footer
 * row after the data. The list is the caller's own reference and is not copied, so entries the
 * caller adds appear after a notify call.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.MyItemClickListener;

/**
 * 列表适配器的共同部分：每条数据一行（同一布局），点击一行回调 onItemClick(view, position, 0)；
 * 分页列表在最后多一行页脚，changeMoreStatus 设置它的状态（1 加载中，0 加载更多，-1 没有更多）
 */
public abstract class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ROW = 0;
    private static final int TYPE_FOOTER = 1;

    protected final Context context;
    private final List<?> list;
    private final int rowLayout;
    private final boolean footer;
    /**
     * Starts at -1, so a paged list's footer reads 没有更多了 until the first changeMoreStatus call.
     */
    private int moreStatus = -1;
    private MyItemClickListener listener;

    protected RowAdapter(Context context, List<?> list, int rowLayout, boolean footer) {
        this.context = context;
        this.list = list;
        this.rowLayout = rowLayout;
        this.footer = footer;
    }

    /**
     * 填充第 position 行
     */
    protected abstract void bind(View row, int position);

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.listener = listener;
    }

    public void changeMoreStatus(int status) {
        moreStatus = status;
        // Refreshes every row, not just the footer.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With a footer, 10 entries give 11 items, and index 10 is the footer.
        return list.size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? TYPE_ROW : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ROW ? rowLayout : R.layout.item_footer;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            TextView text = (TextView) holder.itemView;
            // Any status other than 1 or 0 falls through to the no-more text.
            text.setText(moreStatus == 1 ? "正在加载..." : moreStatus == 0 ? "上拉加载更多" : "没有更多了");
            return;
        }
        bind(holder.itemView, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the holder's position at tap time rather than the bound position, so a
                    // row that moved since binding reports its current index; the third argument
                    // is always 0.
                    listener.onItemClick(v, holder.getAdapterPosition(), 0);
                }
            }
        });
    }
}
