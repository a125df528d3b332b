// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import java.util.List;
import travel.xian.com.travel.bean.keywordBen;
import travel.xian.com.travel.utils.MyItemClickListener;

public class PopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public PopularAdapter(Context context, List<keywordBen> list) {}
    public void setOnItemClickListener(MyItemClickListener listener) {}
    public void changeMoreStatus(int status) {}
    public void setItem(int item) {}
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
    public int getItemCount() { return 0; }
}
