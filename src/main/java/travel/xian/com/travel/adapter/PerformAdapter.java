// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import java.util.List;
import travel.xian.com.travel.bean.PerformBase;
import travel.xian.com.travel.utils.MyItemClickListener;

public class PerformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public PerformAdapter(Context context, List<PerformBase> list, int type) {}
    public void setOnItemClickListener(MyItemClickListener listener) {}
    public void changeMoreStatus(int status) {}
    public void setItem(int item) {}
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
    public int getItemCount() { return 0; }
}
