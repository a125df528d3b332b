/*
 * Loads one paged list of attractions from a web service and shows it in a RecyclerView with
 * pull-to-refresh and load-more on scroll. The type argument picks the service method. getData
 * builds the query URL from PageIndex and MaxResultCount and runs an ArticleRun on the shared
 * thread pool. The reply returns through myHandler on the main thread, where parseData appends the
 * page, advances PageIndex and sets isData and the adapter footer status. isRun blocks a second
 * request while one is in flight, and the host must implement OnFragmentInteractionListener, which
 * receives progress URIs around each load.
 */
package travel.xian.com.travel.ui.attractions;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

import travel.xian.com.travel.R;
import travel.xian.com.travel.adapter.PerformItemAdapter;
import travel.xian.com.travel.bean.AttractionsBase;
import travel.xian.com.travel.utils.BannerUtils;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.MyItemClickListener;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

public class AttractionsListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Backing list shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<AttractionsBase> mList = new ArrayList<>();

    private int type;// 0:旅游；1:体育；2：演出

    private int MaxResultCount = 10;// 查询的条目数
    /**
     * Next page to request, starting at 1. It rises by one after each non-empty page and goes back
     * to 1 on pull-to-refresh.
     */
    private int PageIndex = 1;//查询的页码
    private int totalPage = 0;
    /**
     * True while the last page returned items, which is the condition for loading more on scroll.
     */
    private boolean isData = false;
    /**
     * Set when a request starts and cleared in parseData's finally block, so refresh and scroll do
     * not start another request in the meantime.
     */
    private boolean isRun = false;

    private String mParam2;
    private OnFragmentInteractionListener mListener;

    private LinearLayout no_data;

    private RecyclerView my_recyclerview;
    private LinearLayoutManager mLinearLayoutManager;
    private PerformItemAdapter mAdapter;

    private int lastVisibleItem;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Indexed by type, so type must be 0, 1 or 2 or onCreate throws.
     */
    private String[] methodArray = {"Tourism/TourismPageResult", "FieldTicket/FieldTicketPageResult", "Perform/PerformPageResult"};//0:旅游；1:体育；2：演出
    private String method;

    private ArticleRun run;

    public static AttractionsListFragment newInstance(int param1, String param2) {
        AttractionsListFragment fragment = new AttractionsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AttractionsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, type stays 0 and the first method is used.
            type = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        method = methodArray[type];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attractions_list, container, false);

        viewInfo(view);
        // Requests the first page as soon as the view exists.
        getData();
        return view;
    }

    private void viewInfo(View view) {
        my_recyclerview = ViewUtls.find(view, R.id.my_recyclerview);
        mSwipeRefreshLayout = view.findViewById(R.id.collection_SwipeRefreshLayout);
        no_data = ViewUtls.find(view, R.id.no_data);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        my_recyclerview.setLayoutManager(mLinearLayoutManager);

        mAdapter = new PerformItemAdapter(getActivity(), mList);
        my_recyclerview.setAdapter(mAdapter);
        // Only clicks reported with type 0 open the item, and the position indexes mList directly.
        mAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, final int type) {
                AttractionsBase base = mList.get(position);
                if (type == 0) {
                    BannerUtils.jumpBanner(getActivity(), base);
                }
            }
        });

        my_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads more only when scrolling stops with the last adapter item visible and the
                // previous page had data. The footer status is set to 1 and redrawn even when a
                // request is already running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && isData) {
                    mAdapter.changeMoreStatus(1);
                    mAdapter.notifyDataSetChanged();
                    if (!isRun) {
                        getData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked on every scroll so the idle check above can compare it with the item
                // count.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRun) {
                    // Resetting to page 1 makes parseData clear the old items before adding the
                    // fresh page.
                    PageIndex = 1;
                    getData();
                }
            }
        });
    }

    /**
     * Needs the fragment attached, since mListener is used without a check. When offline, no
     * request is made, isRun is released and the refresh spinner stops at once.
     */
    public void getData() {
        isRun = true;
        if (CheckNet.isNetworkConnected(getActivity())) {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("MaxResultCount", MaxResultCount + "");
            formBody.add("PageIndex", PageIndex + "");

            String url;
            if (type == 0) {
                // For type 1 on page 2 this gives
                // FieldTicket/FieldTicketPageResult?PageIndex=2&MaxResultCount=10.
                url = method + "?PageIndex=" + PageIndex + "&MaxResultCount=" + MaxResultCount;
            } else {
                url = method + "?PageIndex=" + PageIndex + "&MaxResultCount=" + MaxResultCount;
            }

            // Kept in run so onDetach can cancel it.
            run = new ArticleRun(url);
            ThreadPoolManager.getsInstance().execute(run);
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
        } else {
            isRun = false;
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a pool thread and touches no views; it only packs the reply string into a message
     * with what set to 1 and sends it to myHandler.
     */
    class ArticleRun implements Runnable {
        private String method;

        ArticleRun(String method) {
            this.method = method;
        }

        @Override
        public void run() {
            HttpUtil.getDatasync(getActivity(), method, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String info) {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putString("result", info);
                    msg.setData(b);
                    msg.what = 1;// 设置消息标识
                    myHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Built with no looper argument, so it handles messages on the thread that creates the
     * fragment, where parseData can update views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after onDetach is dropped; the fragment has no host then.
            if (mListener == null) {
                return;
            }
            if (msg.what == 1) {
                parseData(msg.getData().getString("result"));
            }
        }
    };

    private void parseData(String result) {
        // A null reply only hides the progress and returns before the try, so none of the state
        // updates below happen.
        if (result == null) {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            return;
        }
        try {
            System.out.println(result);
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code", 0);
            // Code 0 marks success; any other code shows the reply's message and leaves the list
            // and isData unchanged.
            if (code == 0) {
                JSONObject data = json.optJSONObject("data");
                totalPage = data.optInt("totalPage");
                JSONArray list = data.optJSONArray("list");

                // On page 1, whether from the first load or a refresh, the old items are dropped
                // so the new page replaces the list.
                if (PageIndex == 1 && mList.size() > 0) {
                    mList.clear();
                }

                if (list.length() > 0) {
                    Gson gson = new Gson();
                    // This local type shadows the int field type inside this block.
                    Type type = new TypeToken<List<AttractionsBase>>() {
                    }.getType();

                    List<AttractionsBase> dataList = gson.fromJson(list.toString(), type);
                    if (dataList.size() > 0) {

                        mList.addAll(dataList);

                        // PageIndex advances only when items arrived. For example, 10 items on
                        // page 1 leave mList at 10, PageIndex at 2 and isData true.
                        PageIndex++;
                        isData = true;
                    } else {
                        isData = false;
                    }
                } else {
                    isData = false;
                }
                mAdapter.notifyDataSetChanged();

                if (mList.size() > 0) {
                    no_data.setVisibility(View.GONE);
                } else {
                    no_data.setVisibility(View.VISIBLE);
                }
            } else {
                String message = json.optString("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Parse errors, such as a reply without data or list, are printed and fall through to
            // the finally block.
            e.printStackTrace();
        } finally {
            // Runs after success, an error code or an exception alike. It releases isRun and the
            // spinner and sets the footer status to -1 when isData is false and to 0 otherwise.
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            isRun = false;
            mSwipeRefreshLayout.setRefreshing(false);
            if (!isData) {
                mAdapter.changeMoreStatus(-1);
            } else {
                mAdapter.changeMoreStatus(0);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener fails at once with a RuntimeException.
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
        // Cleared so myHandler drops late replies; the pool is then asked to cancel the last
        // ArticleRun.
        mListener = null;

        if (run != null) {
            ThreadPoolManager.getsInstance().cancel(run);
        }
    }
}
