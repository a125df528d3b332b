/*
 * Builds a home screen with a banner carousel, three content lists, a logo and a weather/reminder
 * line. onCreateView binds the widgets, attaches adapters to the shared lists, then starts the
 * home request on a thread pool; each reply is posted to myHandler, which parses it on the
 * handler's thread and refills the lists in place. The host calls setLocation to start a weather
 * request, and that reply takes the same route under a different message code. A Timer posts
 * carousel steps to the same handler every five seconds. The host must implement
 * OnFragmentInteractionListener, which receives show-progress and hide-progress URIs around every
 * request.
 */
package travel.xian.com.travel.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import travel.xian.com.travel.MainActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.adapter.AttractionsAdapter;
import travel.xian.com.travel.adapter.EatLiveAdapter;
import travel.xian.com.travel.adapter.MyPagerAdapter;
import travel.xian.com.travel.adapter.PerformAdapter;
import travel.xian.com.travel.bean.AttractionsBase;
import travel.xian.com.travel.bean.BannerBen;
import travel.xian.com.travel.bean.EatLive;
import travel.xian.com.travel.bean.PerformBase;
import travel.xian.com.travel.ui.attractions.AttractionsActivity;
import travel.xian.com.travel.ui.attractions.AttractionsListActivity;
import travel.xian.com.travel.ui.search.PositioningActivity;
import travel.xian.com.travel.ui.search.SearchActivity;
import travel.xian.com.travel.utils.BannerUtils;
import travel.xian.com.travel.utils.CharacterParser;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.ChildViewPager;
import travel.xian.com.travel.utils.MyItemClickListener;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.UnitConverterUtils;
import travel.xian.com.travel.utils.ViewPagerUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.utils.Weather;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HaveFunFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HaveFunFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Message code for carousel steps; myHandler tells it apart from codes 1 (home reply) and 2
     * (weather reply).
     */
    private static final int UPTATE_VIEWPAGER = 5;

    /**
     * Copied from the arguments bundle in onCreate when one was supplied through newInstance.
     */
    private String mParam1;
    private String mParam2;

    //定义变量
    private ImageView logo_icon;
    //顶部轮播
    private RelativeLayout top_banner;
    private ChildViewPager main_viewPager;
    private LinearLayout main_viewPager_point;
    //搜索与定位
    private LinearLayout search_but;
    private LinearLayout positioning_but;
    private TextView city_name;
    private TextView weather_str;
    //三个列表
    private RecyclerView recyclerview1;
    private RecyclerView recyclerview2;
    private RecyclerView recyclerview3;
    //三个列表文字标题
    private TextView open_attractionsList;
    private TextView open_eat;
    private TextView open_show;
    //轮播的状态
    private int pointsCount;
    /**
     * pointsCount is the number of banners. pagerIndex is written by the page listener on the main
     * thread and read by the Timer thread and by banner taps, which is why it is volatile.
     */
    private volatile int pagerIndex;
    //景区数据
    private List<AttractionsBase> aList = new ArrayList<>();
    /**
     * Each list is handed to its adapter by reference, so parseData clears and refills the same
     * instance and then calls notifyDataSetChanged instead of assigning a new list.
     */
    private AttractionsAdapter aAdapter;
    private StaggeredGridLayoutManager gridManager;
    //餐饮数据
    private List<EatLive> eList = new ArrayList<>();
    private EatLiveAdapter eAdapter;
    //演出数据
    private List<PerformBase> pList = new ArrayList<>();
    private PerformAdapter pAdapter;
    //声明轮播对象
    private Timer timer = new Timer();

    /**
     * The last runnables submitted to the thread pool for the home request and the weather
     * request.
     */
    private WeatherRun wRun;
    private HandlerRun run;
    /**
     * Invariant kept by both parsers: weatherstr equals weatherline followed by reminderstr. For
     * example, with a 10-character weather line and a 5-character reminder, weatherstr has 15
     * characters, and either part can be cut out by its length.
     */
    private String weatherstr = "";
    //weatherstr 由天气行和温馨提示组成，各自记下以便替换
    private String weatherline = "";
    private String reminderstr = "";

    /**
     * Set in onAttach and cleared in onDetach; myHandler and onButtonPressed check it for null
     * before use.
     */
    private OnFragmentInteractionListener mListener;
    //声明一个汉字拼音的转换类
    private CharacterParser characterParser;

    public HaveFunFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HaveFunFragment.
     */
    public static HaveFunFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle, which onCreate reads back.
        HaveFunFragment fragment = new HaveFunFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_have_fun, container, false);
        // Widgets and adapters must exist before the request starts, because the reply writes into
        // them through myHandler.
        viewInfo(view);
        getData();
        return view;
    }

    /**
     * 初始化在小部件
     */
    private void viewInfo(View view) {
        //初始化在小部件
        logo_icon = ViewUtls.find(view, R.id.logo_icon);
        search_but = ViewUtls.find(view, R.id.search_but);
        positioning_but = ViewUtls.find(view, R.id.positioning_but);
        city_name = ViewUtls.find(view, R.id.city_name);

        /**
         *天气
         */
        //天气文字
        weather_str = ViewUtls.find(view, R.id.weather_str);

        //顶部轮播
        top_banner = view.findViewById(R.id.top_banner);
        main_viewPager = view.findViewById(R.id.main_viewPager);
        main_viewPager_point = view.findViewById(R.id.main_viewPager_point);

        //三个列表
        recyclerview1 = ViewUtls.find(view, R.id.recyclerview1);
        recyclerview2 = ViewUtls.find(view, R.id.recyclerview2);
        recyclerview3 = ViewUtls.find(view, R.id.recyclerview3);

        //三个列表文字标题
        open_attractionsList = ViewUtls.find(view, R.id.open_attractionsList);
        open_eat = ViewUtls.find(view, R.id.open_eat);
        open_show = ViewUtls.find(view, R.id.open_show);

        //初始化生成三个RecyclerView列表
        setAttractions();
        // Each list starts out empty; its rows appear only after parseData fills the shared list.
        setEatLive();
        setPerform();


        /**
         * viewpager状态监听
         */
        main_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This is the index the Timer task and the banner tap read. The indicator in
                // main_viewPager_point is moved to match it.
                pagerIndex = position;
                ViewPagerUtils.changePositionImage(getActivity(), main_viewPager_point, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //自适应ViewPager与RelativeLayout的高
        UnitConverterUtils.setViewHeignt4ratio6(main_viewPager, UnitConverterUtils.getDeviceWidth(getActivity()));
        // The pager and its container get the same height, derived from the device width, so the
        // container neither clips the pager nor leaves a gap around it.
        UnitConverterUtils.setViewHeignt4ratio6(top_banner, UnitConverterUtils.getDeviceWidth(getActivity()));

        /**
         * 点击事件监听
         */
        open_attractionsList.setOnClickListener(this);
        // All five widgets share this fragment's onClick, which dispatches on the view id.
        open_eat.setOnClickListener(this);
        open_show.setOnClickListener(this);
        search_but.setOnClickListener(this);
        positioning_but.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_attractionsList:
                Intent intent = new Intent(getActivity(), AttractionsListActivity.class);
                // The attractions title and the show title open the same activity; only the
                // open_type extra (0 here, 1 below) tells them apart.
                intent.putExtra("open_type", 0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;

            case R.id.open_eat://美食推荐
                ((MainActivity) getActivity()).setContontView(1);
                break;

            case R.id.open_show:
                Intent intent2 = new Intent(getActivity(), AttractionsListActivity.class);
                intent2.putExtra("open_type", 1);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;

            case R.id.search_but:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;

            case R.id.positioning_but:
                startActivity(new Intent(getActivity(), PositioningActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化景区列表控件
     */
    private void setAttractions() {
        // One span with horizontal orientation gives a single row that scrolls sideways.
        gridManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerview1.setLayoutManager(gridManager);
        aAdapter = new AttractionsAdapter(getActivity(), aList);
        aAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // The adapter position indexes aList directly, so item order in the adapter must
                // match the list order.
                AttractionsBase ab = aList.get(position);
                Intent intent = new Intent(getActivity(), AttractionsActivity.class);
                intent.putExtra("typeid", ab.getTypeId());
                intent.putExtra("detailid", ab.getId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
            }
        });
        recyclerview1.setAdapter(aAdapter);
        recyclerview1.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 初始化餐饮列表控件
     */
    private void setEatLive() {
        // This manager is replaced by the one set further down, and the later one is the one in
        // effect.
        recyclerview2.setLayoutManager(new LinearLayoutManager(getActivity()));
        eAdapter = new EatLiveAdapter(getActivity(), eList);
        eAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                EatLive el = eList.get(position);
                Intent intent = new Intent(getActivity(), AttractionsActivity.class);
                intent.putExtra("typeid", el.getTypeId());
                intent.putExtra("detailid", el.getId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);

            }
        });

        recyclerview2.setAdapter(eAdapter);
        recyclerview2.setItemAnimator(new DefaultItemAnimator());

        //scrollview嵌套RecyclerView，完全展开RecyclerView
        recyclerview2.setNestedScrollingEnabled(false);
        recyclerview2.setLayoutManager(new LinearLayoutManager(getActivity()) {
            //重写此方法扩展RecyclerView的高度从而可以完全显示
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                // With children present, the height is five times the first row's measured height,
                // whatever the item count. For example, a 120px row gives 600px. Width is the size
                // from the spec. Before any child exists, default measuring is used.
                if (getChildCount() > 0) {
                    // 以第一行的高度计算，显示5行
                    View firstView1 = recycler.getViewForPosition(0);
                    measureChild(firstView1, widthSpec, heightSpec);
                    setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), firstView1.getMeasuredHeight() * 5);
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        });
    }

    /**
     * 初始化演出列表控件
     */
    private void setPerform() {
        recyclerview3.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The third argument is passed as it stands; its meaning is decided inside PerformAdapter.
        pAdapter = new PerformAdapter(getActivity(), pList, 0);
        pAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // As with the other lists, the click position is used directly as an index into
                // pList.
                PerformBase pb = pList.get(position);
                Intent intent = new Intent(getActivity(), AttractionsActivity.class);
                intent.putExtra("typeid", pb.getTypeId());
                intent.putExtra("detailid", pb.getId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
            }
        });
        recyclerview3.setAdapter(pAdapter);
        recyclerview3.setItemAnimator(new DefaultItemAnimator());

        //scrollview嵌套RecyclerView，完全展开RecyclerView
        recyclerview3.setNestedScrollingEnabled(false);
        // Same fixed five-row height as the dining list, based on the first row's measured height.
        recyclerview3.setLayoutManager(new LinearLayoutManager(getActivity()) {
            //重写此方法扩展RecyclerView的高度从而可以完全显示
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                if (getChildCount() > 0) {
                    // 以第一行的高度计算，显示5行
                    View firstView1 = recycler.getViewForPosition(0);
                    measureChild(firstView1, widthSpec, heightSpec);
                    setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), firstView1.getMeasuredHeight() * 5);
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        });
    }

    /**
     * 设置轮播广告
     */
    private void setAdvManage(final List<BannerBen> mList) {
        // 使用DisplayImageOption的内部类Builder类实例化DisplayImageOption
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.banner_czloading) // 设置加载图片时显示的图片
                .showImageForEmptyUri(R.mipmap.banner_czload)// 设置加载图片的Uri为空是显示的图片
                .showImageOnFail(R.mipmap.banner_czload)// 设置加载数据错误时显示的图片
                .cacheInMemory(true)// 设置图片缓存在内存里面
                .cacheOnDisk(true)// 设置图片缓存在sdCard里面
                .build();//创建配置过的DisplayImageOption对象

        // One ImageView per banner, in list order, so page i shows mList.get(i). The tap handler
        // relies on this when it indexes mList with pagerIndex.
        ArrayList<View> advList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            BannerBen bb = mList.get(i);
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The image loads asynchronously; until it arrives, the placeholder configured above
            // is shown.
            ImageLoader.getInstance().displayImage(bb.getImagePath(), iv, options);
            //添加到ArrayList<View>
            advList.add(iv);
        }

        MyPagerAdapter adapter = new MyPagerAdapter(advList);
        main_viewPager.setAdapter(adapter);

        // Set before the timer is scheduled, so the wrap check in the task uses the count of the
        // banners now shown.
        pointsCount = mList.size();
        ViewPagerUtils.loadPositionImage(getActivity(), main_viewPager_point, pointsCount);

        /**
         * ViewPager获取触摸按下时间监听
         */
        main_viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // A tap while offline only shows a toast; the banner action runs only when a
                // network is connected.
                if (!CheckNet.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    // pagerIndex tracks the selected page through the page listener, so it picks
                    // the banner under the user's finger.
                    BannerBen bb = mList.get(pagerIndex);
                    BannerUtils.jumpBanner(getActivity(),bb);
                }
            }
        });

        /**
         * 轮播，延迟5秒执行，每5秒执行1次
         */
        // A reload replaces the timer of the previous banners, so only one carousel task runs.
        timer.cancel();
        timer = new Timer();
        // First run after a 5000 ms delay, then every 5000 ms on the Timer's own background
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = UPTATE_VIEWPAGER;
                // Runs on the Timer thread, so it works on a copy: pagerIndex itself, read by a
                // banner tap, is never -1. At the last page (for example index 2 of 3 banners, so
                // pointsCount is 3), the copy is set to -1 so the next target wraps to 0. This
                // gives the order 0, 1, 2, 0, 1, 2.
                int index = pagerIndex;
                if (index == pointsCount - 1) {
                    index = -1;
                }
                msg.arg1 = index + 1;
                // The step is handed to myHandler so that the ViewPager is only changed on the
                // handler's thread, not on the Timer thread.
                myHandler.sendMessage(msg);
            }
        }, 5000, 5000);
    }

    //数据请求Handler
    Handler myHandler = new Handler() {
        // Created as a field, so it binds to the looper of the thread that constructs the
        // fragment. Every view update in this class is funnelled through it.
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has no host, its replies and carousel steps are dropped.
            if (mListener == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case UPTATE_VIEWPAGER:
                    // A target of 0 means the carousel wrapped past the last page. That jump is
                    // made without animation so the pager does not visibly scroll back across
                    // every page; forward steps animate.
                    if (msg.arg1 != 0) {
                        main_viewPager.setCurrentItem(msg.arg1);
                    } else {//false:不显示动画效果
                        main_viewPager.setCurrentItem(msg.arg1, false);
                    }
                    break;
                case 1:
                    // Code 1 carries the home reply and code 2 the weather reply, both under the
                    // bundle key "result".
                    parseData(msg.getData().getString("result"));
                    break;
                case 2:
                    WeatherparseData(msg.getData().getString("result"));
                    break;
            }
        }
    };

    //网络请求
    public void getData() {
        // When offline, only a toast is shown and no progress indicator is started. Otherwise the
        // request runs on the thread pool, and the parse step always sends the matching hide
        // signal.
        if (!CheckNet.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else {
            run = new HandlerRun();
            ThreadPoolManager.getsInstance().execute(run);
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
        }
    }

    class HandlerRun implements Runnable {
        public void run() {
            // The request uses the relative path "home/index". The callback copies the raw result
            // into a Message and sends it to myHandler rather than touching views itself.
            HttpUtil.getDatasync(getActivity(), "home/index", new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message msg = new Message();
                    Bundle arg = new Bundle();
                    arg.putString("result", result);
                    msg.setData(arg);
                    msg.what = 1;
                    myHandler.sendMessage(msg);
                }
            });
        }
    }

    private void parseData(String str) {
        // A null result means no data arrived. Progress is hidden and all lists, the banner and
        // the texts keep their current content.
        if (str == null) {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            return;
        }
        try {
            System.out.println(str);
            JSONObject JoData = new JSONObject(str);
            // optInt defaults to 0, so a reply without a "code" field is treated as success.
            if (JoData.optInt("code", 0) == 0) {//无报错，数据有效
                JSONObject JoData2 = JoData.optJSONObject("data");
                //logo
                String logo = JoData2.optString("logo");
                ImageLoader.getInstance().displayImage(logo, logo_icon);

                //轮播
                JSONArray bannerArr = JoData2.optJSONArray("banner");
                // The carousel is rebuilt only when the banner array is non-empty; otherwise the
                // previous banners and their timer stay in place.
                if (bannerArr.length() > 0) {
                    Gson gson1 = new Gson();
                    Type type1 = new TypeToken<List<BannerBen>>() {
                    }.getType();
                    List<BannerBen> Blist = gson1.fromJson(bannerArr.toString(), type1);
                    setAdvManage(Blist);
                }

                //景区列表数据
                aList.clear();
                // The list is cleared before the array is checked, so an empty array empties the
                // shown list. The same holds for dining and shows below.
                JSONArray tourismArr = JoData2.optJSONArray("tourismList");
                if (tourismArr.length() > 0) {
                    Gson gson2 = new Gson();
                    Type type2 = new TypeToken<List<AttractionsBase>>() {
                    }.getType();
                    List<AttractionsBase> aBlist = gson2.fromJson(tourismArr.toString(), type2);
                    // Gson's result is appended only when non-empty; then the adapter is notified
                    // so the list redraws.
                    if (aBlist.size() > 0) {
                        aList.addAll(aBlist);
                    }
                }
                aAdapter.notifyDataSetChanged();
                //餐饮
                eList.clear();
                JSONArray hotelArr = JoData2.optJSONArray("hotel");
                if (hotelArr.length() > 0) {
                    Gson gson3 = new Gson();
                    Type type3 = new TypeToken<List<EatLive>>() {
                    }.getType();
                    List<EatLive> eLlist = gson3.fromJson(hotelArr.toString(), type3);
                    if (eLlist.size() > 0) {
                        eList.addAll(eLlist);
                    }
                }
                eAdapter.notifyDataSetChanged();
                //演出
                pList.clear();
                JSONArray fieldArr = JoData2.optJSONArray("fieldTicket");
                if (fieldArr.length() > 0) {
                    Gson gson4 = new Gson();
                    Type type4 = new TypeToken<List<PerformBase>>() {
                    }.getType();
                    List<PerformBase> pblist = gson4.fromJson(fieldArr.toString(), type4);
                    if (pblist.size() > 0) {
                        pList.addAll(pblist);
                    }
                }
                pAdapter.notifyDataSetChanged();

                //温馨提示
                String kindlyReminder = JoData2.optString("kindlyReminder");
                // The literal text "null" counts as no reminder and becomes an empty string.
                kindlyReminder = (kindlyReminder != null && !kindlyReminder.equals("null")) ? kindlyReminder : "";
                // The reminder replaces the previous one at the end of the current text. The weather
                // parser puts its own line first, so weather always precedes the reminder whichever
                // response arrives first.
                weatherstr = weatherstr.substring(0, weatherstr.length() - reminderstr.length()) + kindlyReminder;
                // reminderstr is updated only after the cut, because the cut uses the old
                // reminder's length. For example, weatherstr "AB" + "xyz" with reminderstr "xyz"
                // keeps the first 2 characters and appends the new reminder.
                reminderstr = kindlyReminder;
                weather_str.setText(weatherstr);
            } else {
                // On a non-zero code, the server's message is shown in a toast and the lists keep
                // their previous content.
                String message = JoData.optString("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            // Parse errors are printed and swallowed; the finally block still sends the
            // hide-progress signal.
            e.printStackTrace();
        } finally {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
        }
    }

    /**
     * 定位结果接收
     */
    public void setLocation(String city, String Name) {
        // The display name goes to city_name as given. Only the city string is used to build the
        // weather request, so "西安市" becomes "西安" before conversion.
        city_name.setText(Name);
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        //将city名称处理后进行转拼音缩写
        String shortStr = characterParser.getSelling(city);
        // Weather.getWeather turns the converted name into the full URL that WeatherRun fetches.
        String requestUrl = Weather.getWeather(shortStr);
        getDataWeather(requestUrl);
    }

    /**
     * 天气网络请求
     */
    public void getDataWeather(String url) {
        // Same pattern as getData: offline only shows a toast, and online starts the request and
        // then shows progress.
        if (!CheckNet.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else {
            //采用Runnable方式进行网络请求
            wRun = new WeatherRun(url);
            ThreadPoolManager.getsInstance().execute(wRun);
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
        }
    }

    class WeatherRun implements Runnable {
        /**
         * Fixed per runnable, so each location change submits its own request with its own URL.
         */
        String url;

        WeatherRun(String mUrl) {
            url = mUrl;
        }

        public void run() {
            // Unlike the home request, this passes a full URL built by Weather.getWeather instead
            // of a relative path.
            HttpUtil.getDatasync(getActivity(), url, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message msg = new Message();
                    Bundle arg = new Bundle();
                    arg.putString("result", result);
                    msg.setData(arg);
                    // Code 2 routes the reply to WeatherparseData on the handler's thread.
                    msg.what = 2;
                    myHandler.sendMessage(msg);
                }
            });
        }
    }

    private void WeatherparseData(String str) {
        // A null result hides progress and leaves the current weather line in place.
        if (str == null) {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            return;
        }
        try {
            JSONObject JoData = new JSONObject(str);
            // Only the first element of "results" is read: its location name and its "now" text
            // and temperature.
            JSONArray JaResults = JoData.optJSONArray("results");
            if (JaResults.length() > 0) {
                JSONObject jResults = JaResults.getJSONObject(0);
                JSONObject location = jResults.optJSONObject("location");
                String name = location.optString("name");
                JSONObject now = jResults.optJSONObject("now");
                // An empty "now" object leaves the text unchanged, but the finally block still
                // hides progress.
                if (now.length() > 0) {
                    String text = now.optString("text");
                    String temperature = now.optString("temperature");
                    if (text != null) {
                        String weatherstr2 = name + ": " + text + " 温度：" + temperature + "度";
                        // This normalises a "null" text to empty before the new line replaces the
                        // previous one. The result reads as "name: text 温度：N度" followed by any
                        // reminder.
                        weatherstr = (weatherstr != null && !weatherstr.equals("null")) ? weatherstr : "";
                        // substring drops the old weather line and keeps the reminder after it.
                        // For example, with weatherline "A" and weatherstr "AR", substring(1)
                        // leaves "R" and the new line goes in front. Before the first weather
                        // reply, weatherline is empty, so the whole current text is kept as the
                        // reminder.
                        weatherstr = weatherstr2 + weatherstr.substring(weatherline.length());
                        // Stored so the next weather reply knows how many leading characters to
                        // replace.
                        weatherline = weatherstr2;
                        weather_str.setText(weatherstr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
        }
    }

    /**
     * Forwards any URI to the host, and does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        // Like myHandler, this one tolerates a detached fragment with no listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time, before any
        // request can use mListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel belongs to the view; a new view schedules it again when its banners load.
        timer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Replies still in flight when the fragment detaches are then dropped by myHandler.
        mListener = null;
    }
}
