/*
 * Shows a paged list of guide articles for one category, given by the type argument, and opens the
 * detail screen when a row is tapped. getData builds the page query and queues an ArticleRun; the
 * reply reaches parseData through myHandler. parseData replaces the list on page 1, appends on
 * later pages and then advances PageIndex. isRun keeps scrolling and pull-to-refresh from starting
 * a second request while one runs. isData records whether the last page brought rows, so reaching
 * the bottom asks for more only then. The host activity must implement
 * OnFragmentInteractionListener and is sent show and hide progress URIs around each request.
 */
package travel.xian.com.travel.ui.ui.raiders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

import travel.xian.com.travel.R;
import travel.xian.com.travel.adapter.RaidersAdapter;
import travel.xian.com.travel.bean.RaidersBase;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.MyItemClickListener;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 *攻略
 */
public class RaidersItemFragment extends Fragment {
    /**
     * Argument keys: param1 becomes type in onCreate, param2 is stored in mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView recyclerview;
    private LinearLayoutManager mLinearLayoutManager;
    private List<RaidersBase> mList = new ArrayList<>();
    private RaidersAdapter eAdapter;
    private LinearLayout no_data;
    /**
     * Category filter for the query; 0 sends an empty TypeId.
     */
    private int type;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private DisplayImageOptions options;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page size 10. PageIndex is the next page to request, starting at 1.
     */
    private int MaxResultCount = 10, PageIndex = 1;
    private ArticleRun run;
    private int totalPage = 0;
    /**
     * True when the last parsed page added at least one row; load-more is allowed only then.
     */
    private boolean isData = false;
    /**
     * Last visible adapter position, updated on every scroll so the idle check can compare it with
     * the item count.
     */
    private int lastVisibleItem;
    /**
     * True from getData until parseData finishes, or until the offline branch resets it.
     */
    private boolean isRun = false;

    public RaidersItemFragment() {
        // Required empty public constructor
    }

    public static RaidersItemFragment newInstance(int param1, String param2) {
        RaidersItemFragment fragment = new RaidersItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_raiders_item, container, false);
        viewInfo(rootView);
        getData();
        return rootView;
    }

    private void viewInfo(View rootView) {
        mSwipeRefreshLayout = rootView.findViewById(R.id.collection_SwipeRefreshLayout);
        recyclerview = ViewUtls.find(rootView, R.id.recyclerview);
        no_data = ViewUtls.find(rootView, R.id.no_data);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLinearLayoutManager);
        // The adapter is given mList itself, so rows change only through mList followed by
        // notifyDataSetChanged.
        eAdapter = new RaidersAdapter(getActivity(), mList);
        eAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {

                //布片的点击事件
                if (type == 0) {
                    Intent intent = new Intent(getActivity(), RaidersContentActivity.class);
                    intent.putExtra(RaidersContentActivity.DETAIL_ID, mList.get(position).getId());
                    startActivity(intent);
                    //动画进入
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                }
            }
        });

        recyclerview.setAdapter(eAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setNestedScrollingEnabled(false);
        //滑动监听
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more when scrolling stops with the adapter's last position visible, e.g. a
                // last visible index of 9 with 10 items gives 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == eAdapter.getItemCount()) {
                    if (isData && !isRun)
                        getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running request is ignored. Its spinner is stopped in
                // parseData, also when the request failed.
                if (!isRun) {
                    // Going back to page 1 makes parseData clear the old rows before adding the
                    // fresh ones.
                    PageIndex = 1;
                    getData();
                }
            }
        });
    }

    public void getData() {
        // Set before the network check so a scroll or refresh in the meantime cannot queue a
        // second request.
        isRun = true;
        if (CheckNet.isNetworkConnected(getActivity())) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("MaxResultCount", "" + MaxResultCount);
            builder.add("PageIndex", "" + PageIndex);
            String value;
            if (type == 0) {
                // Example for type 0 on page 2:
                // "Article/PageResult?PageIndex=2&MaxResultCount=10&TypeId=".
                value = "Article/PageResult?PageIndex=" + PageIndex + "&MaxResultCount=" + MaxResultCount + "&TypeId=";
            } else {
                value = "Article/PageResult?PageIndex=" + PageIndex + "&MaxResultCount=" + MaxResultCount + "&TypeId=" + type;
            }

            run = new ArticleRun(value);
            ThreadPoolManager.getsInstance().execute(run);
            // Tells the host to show its progress indicator; parseData sends the matching hide.
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
        } else {
            isRun = false;
            Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void parseData(String result) {
        // A null reply releases the request lock and stops the refresh spinner, and it leaves the
        // list and PageIndex unchanged.
        if (result == null) {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            isRun = false;
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        try {
            System.out.println(result);
            JSONObject json = new JSONObject(result);
            // A reply without a code field counts as success, because the default is 0.
            int code = json.optInt("code", 0);
            if (code == 0) {

                JSONObject data = json.optJSONObject("data");
                totalPage = data.optInt("totalPage");
                JSONArray list = data.optJSONArray("list");
                // Only a page-1 reply replaces the list; later pages append.
                if (PageIndex == 1) {
                    if (mList.size() > 0) {
                        mList.clear();
                    }
                }
                if (list.length() > 0) {
                    Gson gson = new Gson();
                    Type type1 = new TypeToken<List<RaidersBase>>() {
                    }.getType();
                    List<RaidersBase> lists = gson.fromJson(list.toString(), type1);
                    // e.g. page 1 with 10 rows makes PageIndex 2 and isData true. An empty page 2
                    // then sets isData false and leaves PageIndex at 2.
                    if (lists.size() > 0) {
                        mList.addAll(lists);
                        PageIndex++;
                        isData = true;
                    } else {
                        isData = false;
                    }
                } else {
                    isData = false;
                }
                eAdapter.notifyDataSetChanged();
                if (mList.size() > 0) {
                    no_data.setVisibility(View.GONE);
                } else {
                    // The empty-state view is shown only when no rows remain after this reply.
                    no_data.setVisibility(View.VISIBLE);
                }

            } else {
                // On an error code the list, PageIndex and isData keep their earlier values.
                String message = json.optString("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path after a non-null reply, so the progress is hidden, isRun is
            // released and the spinner stops even after an exception.
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            isRun = false;
            mSwipeRefreshLayout.setRefreshing(false);
            // The adapter's changeMoreStatus gets -1 when the last page brought nothing and 0
            // otherwise.
            if (!isData) {
                eAdapter.changeMoreStatus(-1);
            } else {
                eAdapter.changeMoreStatus(0);
            }
        }
    }

    //攻略列表
    class ArticleRun implements Runnable {
        private String method;

        ArticleRun(String method) {
            this.method = method;
        }

        @Override
        public void run() {
            // The reply goes to myHandler with what = 1, which calls parseData on the main thread.
            HttpUtil.getDatasync(getActivity(), method, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    //数据返回后在UI线程操作UI
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    msg.what = 1;
                    myHandler.sendMessage(msg);
                }
            });
        }
    }

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after onDetach is dropped: the fragment has no host any more.
            if (mListener == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    parseData(msg.getData().getString("result"));
                    break;

            }
        }

    };

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is rejected with a RuntimeException when the
        // fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared here. onButtonPressed and myHandler check for null, while getData and parseData
        // use it directly.
        super.onDetach();
        mListener = null;
    }
}
