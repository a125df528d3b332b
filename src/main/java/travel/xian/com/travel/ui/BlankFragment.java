/*
 * Shows one eat-and-live category as a paged list. The first page is requested when the view is
 * created. Each request runs on the thread pool, its result returns through myHandler, and
 * parseData appends rows, advances the page and resets the footer. isRun keeps a single request in
 * flight, isData stops paging after an empty page, and the host activity shows and hides the
 * loading overlay through the listener.
 */
package travel.xian.com.travel.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import travel.xian.com.travel.R;
import travel.xian.com.travel.adapter.BlankAdapter;
import travel.xian.com.travel.bean.EatLive;
import travel.xian.com.travel.ui.attractions.AttractionsActivity;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.MyItemClickListener;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * 吃住页的一个分类列表（0 全部，1 住宿，2 餐厅，3 美食），分页加载；外层 NestedScrollView 滑到底时
 * EatLiveFragment 调用 loadMore() 加载下一页
 */
public class BlankFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Sent as the Type query parameter; read from the arguments in onCreate, and 0 when no
     * arguments are set.
     */
    private int type;
    private OnFragmentInteractionListener mListener;

    private RecyclerView blank_recyclerview;
    /**
     * Shared with the adapter by reference, so parseData appends here and then notifies the
     * adapter.
     */
    private List<EatLive> mList = new ArrayList<>();
    private BlankAdapter mAdapter;
    /**
     * PageIndex 从 1 开始，是下一次要请求的页码，只在返回的页有数据时才加 1
     */
    private int MaxResultCount = 10, PageIndex = 1;
    /**
     * isData：上一页有数据，可以继续加载；isRun：请求进行中，不再发起第二个
     */
    private boolean isData = false, isRun = false;
    /**
     * Kept so onDetach can cancel the latest request; each getData call replaces it.
     */
    private PageRun run;

    public BlankFragment() {
        // Required empty public constructor
    }

    /**
     * @param param1 分类，即请求的 Type
     * @param param2 不用
     */
    public static BlankFragment newInstance(int param1, String param2) {
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        viewInfo(view);
        // Requests the page held in PageIndex, which is 1 on a fresh fragment.
        getData();
        return view;
    }

    private void viewInfo(View view) {
        blank_recyclerview = ViewUtls.find(view, R.id.blank_recyclerview);
        blank_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BlankAdapter(getActivity(), mList);
        mAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                if (type == 0) {
                    EatLive el = mList.get(position);
                    Intent intent = new Intent(getActivity(), AttractionsActivity.class);
                    intent.putExtra("typeid", el.getTypeId());
                    intent.putExtra("detailid", el.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                }
            }
        });
        blank_recyclerview.setAdapter(mAdapter);
        blank_recyclerview.setItemAnimator(new DefaultItemAnimator());
        //NestedScrollView嵌套RecyclerView，由外层滚动
        blank_recyclerview.setNestedScrollingEnabled(false);
    }

    /**
     * 外层滑到底部：上一页有数据且没有请求在进行时加载下一页
     */
    public void loadMore() {
        // Example: after a full first page, isData is true and isRun is false, so the footer
        // switches to 正在加载... and page 2 is requested; a second call while that request runs is
        // ignored.
        if (isData && !isRun) {
            mAdapter.changeMoreStatus(1);
            getData();
        }
    }

    private void getData() {
        // Set before the network check so a loadMore arriving in the meantime is refused; it is
        // cleared at once when offline, or otherwise in parseData's finally block.
        isRun = true;
        if (CheckNet.isNetworkConnected(getActivity())) {
            // For the restaurant tab on its first page, this builds
            // EatAndLive/PageResult?PageIndex=1&MaxResultCount=10&Type=2.
            String url = "EatAndLive/PageResult?PageIndex=" + PageIndex + "&MaxResultCount=" + MaxResultCount + "&Type=" + type;
            run = new PageRun(url);
            ThreadPoolManager.getsInstance().execute(run);
            // Asks the host to show its loading overlay; parseData's finally block asks it to hide
            // again.
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
        } else {
            // When offline no request starts and PageIndex and isData keep their values, so a
            // later loadMore retries the same page.
            isRun = false;
            Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    class PageRun implements Runnable {
        private String method;

        PageRun(String method) {
            this.method = method;
        }

        @Override
        public void run() {
            // The callback result is wrapped in a message with what 1 under the key result and
            // sent to myHandler, so parsing and view updates run on the handler's thread instead
            // of the pool thread.
            HttpUtil.getDatasync(getActivity(), method, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    msg.setData(b);
                    msg.what = 1;
                    myHandler.sendMessage(msg);
                }
            });
        }
    }

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDetach 之后到的回复丢弃：碎片已没有宿主
            if (mListener == null) {
                return;
            }
            if (msg.what == 1) {
                parseData(msg.getData().getString("result"));
            }
        }
    };

    private void parseData(String result) {
        try {
            // null：请求失败，行和页码不变（finally 仍然收尾）
            if (result == null) {
                return;
            }
            JSONObject json = new JSONObject(result);
            // A missing code counts as 0, meaning success; any other code shows the server's
            // message and leaves the rows and page unchanged.
            if (json.optInt("code", 0) == 0) {
                // A missing data object or list throws here; the catch prints it and the finally
                // block still resets the request state.
                JSONArray list = json.optJSONObject("data").optJSONArray("list");
                if (list.length() > 0) {
                    // The TypeToken keeps the List<EatLive> element type, so Gson builds EatLive
                    // objects rather than maps.
                    Type type1 = new TypeToken<List<EatLive>>() {
                    }.getType();
                    List<EatLive> dataList = new Gson().fromJson(list.toString(), type1);
                    mList.addAll(dataList);
                    // 有数据才翻到下一页；空页让 isData 为 false，不再加载
                    PageIndex++;
                    // Example: page 2 returns 10 rows, so mList grows from 10 to 20 and PageIndex
                    // becomes 3; an empty page 3 then sets isData false and PageIndex stays 3.
                    isData = true;
                } else {
                    isData = false;
                }
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), json.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs for every outcome, including the null return and exceptions: it hides the
            // overlay, allows the next request, and sets the footer to 上拉加载更多 when more pages may
            // follow or to 没有更多了 otherwise.
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            isRun = false;
            mAdapter.changeMoreStatus(isData ? 0 : -1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching fails at once with a
        // RuntimeException naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared before the cancel, so any reply still delivered finds no listener.
        mListener = null;
        if (run != null) {
            ThreadPoolManager.getsInstance().cancel(run);
        }
    }
}
