/*
 * Shows a banner image above four tabs, where each tab swaps a child BlankFragment in and out of
 * R.id.eat_content through the child fragment manager. onCreateView binds the views, adds the
 * first child, then starts a banner request on a pool thread. The HTTP result reaches the main
 * thread through myHandler, which parses the JSON into mBannerBen, loads the image, and tells the
 * host to show or hide progress through content URIs. Scrolling the NestedScrollView to its end
 * asks the selected tab's child to load more. The host must implement
 * OnFragmentInteractionListener; onAttach enforces this and onDetach clears it and cancels the
 * banner task.
 */
package travel.xian.com.travel.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.BannerBen;
import travel.xian.com.travel.utils.BannerUtils;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.UnitConverterUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EatLiveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EatLiveFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate; stays null when the fragment was built without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Built in viewInfo and used by parseData, so viewInfo must run before any banner response is
     * handled.
     */
    private DisplayImageOptions options;

    private OnFragmentInteractionListener mListener;
    private ImageView top_banner;

    /**
     * The tab labels: the selected one gets colour text01 and the other three get text02.
     */
    private Button eat_type1;
    private Button eat_type2;
    private Button eat_type3;
    private Button eat_type4;

    /**
     * Indicator views under the tabs; setViewContent makes only the selected tab's indicator
     * VISIBLE and sets the rest to GONE.
     */
    private View tat_view1;
    private View tat_view2;
    private View tat_view3;
    private View tat_view4;

    /**
     * The child fragment currently shown; switchContent hides it before showing the next one.
     * initContent sets it to fragment01.
     */
    private Fragment mContent;
    /**
     * Selected tab, 0 to 3. It lets onClick ignore a click on the tab already selected, and it
     * picks which child getFragmentData forwards to.
     */
    private int contentIndex = 0;

    /**
     * Stays null until a response with code 0 is parsed, and is passed to BannerUtils.jumpBanner
     * as it stands.
     */
    private BannerBen mBannerBen;

    private NestedScrollView nested_scrollView;

    /**
     * The last submitted banner task, kept so onDetach can pass it to the pool's cancel.
     */
    private BannerRun run;

    /**
     * One child per tab, created lazily on first use and reused afterwards, so each tab keeps its
     * own fragment instance between switches.
     */
    BlankFragment fragment01;
    BlankFragment fragment02;
    BlankFragment fragment03;
    BlankFragment fragment04;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EatLiveFragment.
     */
    public static EatLiveFragment newInstance(String param1, String param2) {
        EatLiveFragment fragment = new EatLiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // onCreate reads these back into mParam1 and mParam2.
        fragment.setArguments(args);
        return fragment;
    }

    public EatLiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the public constructor is used directly instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_eat_live, container, false);
        // viewInfo runs first because parseData later writes into top_banner with options, which
        // are both set there. getData relies on mListener, which onAttach sets before
        // onCreateView.
        viewInfo(view);
        initContent();
        getData();

        return view;
    }

    private void viewInfo(View view) {
        top_banner = ViewUtls.find(view, R.id.top_banner);
        eat_type1 = view.findViewById(R.id.eat_type1);
        eat_type2 = view.findViewById(R.id.eat_type2);
        eat_type3 = view.findViewById(R.id.eat_type3);
        eat_type4 = view.findViewById(R.id.eat_type4);
        tat_view1 = view.findViewById(R.id.tat_view1);
        tat_view2 = view.findViewById(R.id.tat_view2);
        tat_view3 = view.findViewById(R.id.tat_view3);
        tat_view4 = view.findViewById(R.id.tat_view4);
        nested_scrollView = view.findViewById(R.id.nested_scrollView);

        // The banner's height is derived from the device width, so it keeps a fixed shape on any
        // screen width.
        UnitConverterUtils.setViewHeignt4ratio6(top_banner, UnitConverterUtils.getDeviceWidth(getActivity()));
        top_banner.setOnClickListener(this);
        eat_type1.setOnClickListener(this);
        eat_type2.setOnClickListener(this);
        eat_type3.setOnClickListener(this);
        eat_type4.setOnClickListener(this);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.banner_czloading)  // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.banner_czload)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.banner_czload)       // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                .build();

        nested_scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The maximum scroll offset is the content height minus the viewport height. For
                // example, with a 2400 px child in a 1600 px view, this fires only when scrollY is
                // exactly 800. It can fire again each time the view returns to the end.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    getFragmentData();
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_banner: {
                // Before the banner data arrives, mBannerBen is still null here.
                BannerUtils.jumpBanner(getActivity(), mBannerBen);
                break;
            }
            case R.id.eat_type1: {
                // Each tab branch skips setViewContent when that tab is already selected, so no
                // fragment transaction is repeated.
                if (contentIndex != 0) {
                    setViewContent(0);
                }
                break;
            }
            case R.id.eat_type2: {
                if (contentIndex != 1) {
                    setViewContent(1);
                }
                break;
            }
            case R.id.eat_type3: {
                if (contentIndex != 2) {
                    setViewContent(2);
                }
                break;
            }
            case R.id.eat_type4: {
                if (contentIndex != 3) {
                    setViewContent(3);
                }
                break;
            }
        }
    }

    /**
     * 设置View 的显示和点亮
     **/
    private void setViewContent(int index) {
        // The colours are resolved on every call, which needs the fragment to be attached so that
        // getActivity is non-null.
        int textcolor = ContextCompat.getColor(getActivity(), R.color.text01);
        int graycolor = ContextCompat.getColor(getActivity(), R.color.text02);

        // contentIndex is set before the switch, so an index outside 0 to 3 would change it while
        // leaving the views and content untouched.
        contentIndex = index;
        switch (index) {
            case 0: {
                eat_type1.setTextColor(textcolor);
                eat_type2.setTextColor(graycolor);
                eat_type3.setTextColor(graycolor);
                eat_type4.setTextColor(graycolor);

                tat_view1.setVisibility(View.VISIBLE);
                tat_view2.setVisibility(View.GONE);
                tat_view3.setVisibility(View.GONE);
                tat_view4.setVisibility(View.GONE);
                // The same lazy creation as initContent; the tag passed below matches the one
                // initContent uses for this child.
                if (fragment01 == null) {
                    fragment01 = BlankFragment.newInstance(0, "");
                }
                switchContent(fragment01, "fragment01");
                break;
            }
            case 1: {
                eat_type1.setTextColor(graycolor);
                eat_type2.setTextColor(textcolor);
                eat_type3.setTextColor(graycolor);
                eat_type4.setTextColor(graycolor);

                tat_view1.setVisibility(View.GONE);
                tat_view2.setVisibility(View.VISIBLE);
                tat_view3.setVisibility(View.GONE);
                tat_view4.setVisibility(View.GONE);
                if (fragment02 == null) {
                    fragment02 = BlankFragment.newInstance(1, "");
                }
                switchContent(fragment02, "fragment02");
                break;
            }
            case 2: {
                eat_type1.setTextColor(graycolor);
                eat_type2.setTextColor(graycolor);
                eat_type3.setTextColor(textcolor);
                eat_type4.setTextColor(graycolor);

                tat_view1.setVisibility(View.GONE);
                tat_view2.setVisibility(View.GONE);
                tat_view3.setVisibility(View.VISIBLE);
                tat_view4.setVisibility(View.GONE);
                if (fragment03 == null) {
                    fragment03 = BlankFragment.newInstance(2, "");
                }
                switchContent(fragment03, "fragment03");
                break;
            }
            case 3: {
                eat_type1.setTextColor(graycolor);
                eat_type2.setTextColor(graycolor);
                eat_type3.setTextColor(graycolor);
                eat_type4.setTextColor(textcolor);

                tat_view1.setVisibility(View.GONE);
                tat_view2.setVisibility(View.GONE);
                tat_view3.setVisibility(View.GONE);
                tat_view4.setVisibility(View.VISIBLE);
                if (fragment04 == null) {
                    fragment04 = BlankFragment.newInstance(3, "");
                }
                switchContent(fragment04, "fragment04");
                break;
            }
        }

    }

    /**
     * Adds the first tab's child and records it as mContent without changing any button colour or
     * indicator. Later switches go through switchContent.
     */
    private void initContent() {
        if (fragment01 == null) {
            fragment01 = BlankFragment.newInstance(0, "");
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag "fragment01" is the same tag switchContent passes for tab 0.
        transaction.add(R.id.eat_content, fragment01, "fragment01").show(fragment01);
        mContent = fragment01;
        transaction.commit();
    }

    // Fragment切换
    public void switchContent(Fragment to, String tag) {
        // Switching to the fragment already shown does nothing.
        if (mContent != to) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A child is added on its first visit and only shown afterwards; adding an already
            // added fragment again makes the fragment manager throw.
            if (!to.isAdded()) { // 先判断是否被add过
                // 隐藏当前的fragment，add下一个到Activity中
                transaction.hide(mContent).add(R.id.eat_content, to, tag).commit();
            } else {
                // 隐藏当前的fragment，显示下一个
                transaction.hide(mContent).show(to).commit();
            }
            // mContent is updated right away, although commit only schedules the transaction to
            // run later.
            mContent = to;
        }
    }

    private void getFragmentData() {
        // Only the selected tab's child is asked to load more. The null checks cover tabs whose
        // child has not been created yet.
        switch (contentIndex) {
            case 0:
                if (fragment01 != null) {
                    fragment01.loadMore();
                }
                break;
            case 1:
                if (fragment02 != null) {
                    fragment02.loadMore();
                }
                break;
            case 2:
                if (fragment03 != null) {
                    fragment03.loadMore();
                }
                break;
            case 3:
                if (fragment04 != null) {
                    fragment04.loadMore();
                }
                break;
        }
    }

    public void getData() {
        // Offline, only a toast is shown: no task is submitted and no progress is requested, so
        // run may stay null.
        if (CheckNet.isNetworkConnected(getActivity())) {
            run = new BannerRun();
            ThreadPoolManager.getsInstance().execute(run);
            // The showProgress URI pairs with the hideProgress URI that parseData always sends
            // once a result arrives. This call uses mListener without a null check, so it requires
            // the fragment to be attached.
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
        } else {
            Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the thread pool, requests the "EatAndLive/Banner" endpoint, and passes the response
     * string to myHandler with what = 1 under the key "result", rather than touching views from
     * the callback.
     */
    class BannerRun implements Runnable {
        @Override
        public void run() {
            HttpUtil.getDatasync(getActivity(), "EatAndLive/Banner", new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message message = new Message();
                    Bundle bd = new Bundle();
                    bd.putString("result", result);
                    message.setData(bd);
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment, which is where parseData then runs.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after onDetach is dropped, since the fragment has no host.
            if (mListener == null) {
                return;
            }
            // Only messages with what = 1 are parsed; any other message is ignored.
            if (msg.what == 1) {
                parseData(msg.getData().getString("result"));
            }
        }
    };

    /**
     * A null result only hides the progress. Otherwise a code of 0 (or a missing code) fills
     * mBannerBen from "data", while any other code shows the server's "message" as a toast. For
     * example, {"code":0,"data":{"imagePath":"x.jpg","detailId":5}} gives a banner with detailId
     * 5, category 0, and the image loaded.
     */
    private void parseData(String result) {
        if (result == null) {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            return;
        }
        try {
            System.out.println(result);
            JSONObject jsonObject = new JSONObject(result);
            // optInt with a default of 0 means a reply with no "code" field is handled as success.
            int statu = jsonObject.optInt("code", 0);
            if (statu == 0) {
                // If "data" is absent this is null, and the next access throws; the catch below
                // takes that, leaving mBannerBen as an empty new object.
                JSONObject data = jsonObject.optJSONObject("data");
                mBannerBen = new BannerBen();
                mBannerBen.setImagePath(data.optString("imagePath"));
                mBannerBen.setLink(data.optString("url"));
                mBannerBen.setDetailId(data.optInt("detailId", 0));
                mBannerBen.setCategory(data.optInt("category", 0));
                // mBannerBen is replaced even when the image path is empty; in that case the
                // banner keeps its current image.
                if (mBannerBen.getImagePath() != null && mBannerBen.getImagePath().length() > 0) {
                    ImageLoader.getInstance().displayImage(mBannerBen.getImagePath(), top_banner, options);
                }
            } else {
                String message = jsonObject.optString("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on an error code and on an exception, so every showProgress from
            // getData that gets a response is matched by a hide.
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
        }
    }


    /**
     * Forwards the URI to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException naming
        // the context.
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
        // Clearing the listener comes before the cancel, so nothing below depends on the host.
        mListener = null;
        // run is null when getData never submitted a task, for example when the network was
        // unavailable.
        if (run != null) {
            ThreadPoolManager.getsInstance().cancel(run);
        }
    }

}
