/*
 * Shows the detail screen for one listed item, which is picked by the typeid and detailid extras
 * of the starting intent. onCreate builds the views, then getData hands a DetailRun to
 * ThreadPoolManager; its HTTP callback posts a DETAIL message to myHandler, which runs parseData
 * on the main thread to fill the texts, the banner carousel, the map marker and up to three
 * WebViewFragment tabs. Favourite toggling takes the same path through PreservationRun and
 * PRESERVATION messages. A Timer task posts UPTATE_VIEWPAGER messages every five seconds to
 * advance the banner. onResume reloads when Common.IS_UP_DATA is set, and onDestroy cancels the
 * timer and the last runnables.
 */
package travel.xian.com.travel.ui.attractions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.adapter.MyPagerAdapter;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.ChildViewPager;
import travel.xian.com.travel.utils.Common;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UnitConverterUtils;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.ViewPagerUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * 旅游详情界面
 */
public class AttractionsActivity extends BaseActivity
        implements View.OnClickListener, OnFragmentInteractionListener {
    /**
     * Intent extra keys read in onCreate. A missing extra gives 0 for either id, and that 0 goes
     * into the request unchanged.
     */
    public static final String TYPE_ID = "typeid";
    public static final String DETAIL_ID = "detailid";
    /**
     * Message code for one carousel step. It must differ from DETAIL (1) and PRESERVATION (2)
     * because all three arrive at the same handler.
     */
    private static final int UPTATE_VIEWPAGER = 5;
    /**
     * Request code that onRequestPermissionsResult matches before it places a call.
     */
    private final static int CALL_PHONE_REQUEST_CODE = 101;
    private ImageView return_but;
    private ChildViewPager main_viewPager;
    private LinearLayout main_viewPager_point;
    private TextView attraction_name;   //名称
    private TextView attraction_price;  //价格
    private TextView attraction_addres; //地址
    private TextView attraction_tel;    //电话
    private LinearLayout pay_but;       //立即预约
    //原生地图
    private MapView mapView = null;
    private String cooperationH5;       //H5合作商家
    /**
     * Read from preferences in onCreate and read again on each reload in onResume. It is sent both
     * in the detail query and in the favourite request body.
     */
    private int memberId;
    private TextView merchant_hints;
    private ImageView collection_icon;  //收藏
    private TextView collection_text;  //收藏
    /**
     * Set from the server in parseData and flipped locally after each successful favourite
     * request. It decides whether a tap sends operation 1 (add) or 2 (remove).
     */
    private boolean isCollection;

    /**
     * One Timer serves the whole activity and is cancelled in onDestroy, which stops the carousel
     * task. A reload cancels the previous carousel task before it schedules its own.
     */
    private Timer timer = new Timer();
    private TimerTask carouselTask;
    // Written on page selection and read by the Timer's thread.
    private volatile int pagerIndex;
    /**
     * Number of banner pages from the last parse, which the carousel task uses to wrap from the
     * last page to the first.
     */
    private int pointsCount;
    /**
     * Start values that are used until parseData overwrites them. optDouble yields NaN when the
     * key is missing.
     */
    private double longitude = 87.575292; //经度
    private double latitude = 43.872192;   //纬度
    /**
     * When a call is placed, tel is tried first and phone is used only if tel is empty or the text
     * "null".
     */
    private String phone;       //景点电话
    private String tel;         //座机电话
    private String address;     //地址
    private String title;       //标题
    private RelativeLayout map_layout;
    private Button eat_type1;
    private Button eat_type2;
    private Button eat_type3;
    private LinearLayout type3_layout;
    private View tat_view1;
    private View tat_view2;
    private View tat_view3;
    /**
     * Index 0 to 2 of the selected tab. It starts at 0, and a tap only switches when the tapped
     * index differs from it.
     */
    private int contentIndex;
    /**
     * Chooses the tab layout in parseData. Values 1 to 6 each have a setter; any other value keeps
     * the default labels and the empty fragments.
     */
    private int typeid;
    private int detailid;
    //用于fragment切换
    private Fragment mContent;
    /**
     * Rebuilt by the set* methods on every successful parse. setViewContent creates an empty
     * WebViewFragment if one is still null.
     */
    Fragment fragment01;
    Fragment fragment02;
    Fragment fragment03;
    //收藏/取消收藏
    private PreservationRun prun;
    //请求数据
    private DetailRun run;
    //信息接口
    private static final int DETAIL = 1;
    //收藏
    private static final int PRESERVATION = 2;

    /**
     * The MapView must receive onCreate with the saved state before it is used. viewInfo has to
     * run before getData because parseData writes into the views that viewInfo looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attractions);
        setTitleVisibility(View.GONE);
        //初始化地图控件
        mapView = findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        //类型id
        typeid = getIntent().getIntExtra(TYPE_ID, 0);
        //详情id
        detailid = getIntent().getIntExtra(DETAIL_ID, 0);
        memberId = SharedPreferencesUtil.getInt(AttractionsActivity.this, UserUtils.ID);
        //View初始化
        viewInfo();
        //请求数据
        getData();

    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        // The flag is cleared before reloading, so one change triggers only one reload. The
        // memberId is read again so the detail and favourite state are fetched for the current
        // user.
        if (Common.IS_UP_DATA) {
            Common.IS_UP_DATA = false;
            memberId = SharedPreferencesUtil.getInt(AttractionsActivity.this, UserUtils.ID);
            setProgressVisibility(View.VISIBLE);
            getData();
        }
    }

    /**
     * 界面初始化
     */
    private void viewInfo() {
        // Looks up every view and wires the click listeners. The page listener keeps pagerIndex
        // equal to the visible banner, so the carousel continues from where the user swiped to.
        return_but = ViewUtls.find(this, R.id.return_but);
        main_viewPager = findViewById(R.id.main_viewPager);
        main_viewPager_point = findViewById(R.id.main_viewPager_point);
        //地图
        map_layout = ViewUtls.find(this, R.id.map_layout);
        map_layout.setOnClickListener(this);
        //名称
        attraction_name = ViewUtls.find(this, R.id.attraction_name);
        //价格
        attraction_price = ViewUtls.find(this, R.id.attraction_price);
        //地址
        attraction_addres = ViewUtls.find(this, R.id.attraction_addres);
        //电话
        attraction_tel = ViewUtls.find(this, R.id.attraction_tel);
        //预订提示
        merchant_hints = ViewUtls.find(this, R.id.merchant_hints);
        //收藏
        collection_icon = ViewUtls.find(this, R.id.collection_icon);
        collection_text = ViewUtls.find(this, R.id.collection_text);
        //立即预约
        pay_but = ViewUtls.find(this, R.id.pay_but);
        eat_type1 = findViewById(R.id.eat_type1);
        eat_type2 = findViewById(R.id.eat_type2);
        eat_type3 = findViewById(R.id.eat_type3);
        type3_layout = findViewById(R.id.type3_layout);
        tat_view1 = findViewById(R.id.tat_view1);
        tat_view2 = findViewById(R.id.tat_view2);
        tat_view3 = findViewById(R.id.tat_view3);
        eat_type1.setOnClickListener(this);
        eat_type2.setOnClickListener(this);
        eat_type3.setOnClickListener(this);
        //返回
        return_but.setOnClickListener(this);
        collection_icon.setOnClickListener(this);
        pay_but.setOnClickListener(this);
        //监听ViewPager左右移动
        main_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on the main thread. The carousel TimerTask only reads this value.
                pagerIndex = position;
                //用于控制banner下面的状态图
                ViewPagerUtils.changePositionImage(AttractionsActivity.this, main_viewPager_point, position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //ViewPager等比高度4:6
        UnitConverterUtils.setViewHeignt4ratio6(main_viewPager, UnitConverterUtils.getDeviceWidth(this));
    }

    /**
     * 设置地图
     */
    private void setMap(String title) {
        // This runs on each successful parse, so each reload replaces the marker of the previous
        // one.
        TencentMap tencentMap = mapView.getMap();
        tencentMap.setTrafficEnabled(true);// 设置实时路况开启
        LatLng latLng = new LatLng(latitude, longitude);
        //设置地图中心点
        tencentMap.setCenter(latLng);
        // 设置级别11级
        tencentMap.setZoom(11);
        //设置标注点
        MarkerOptions marker = new MarkerOptions().position(latLng).title(title)
                .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker()).draggable(true);
        tencentMap.clearAllOverlays();
        tencentMap.addMarker(marker).showInfoWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_but:
                onBackPressed();
                break;
            case R.id.collection_icon:
                //收藏
                if (UserUtils.isLanded(this)) {
                    if (isCollection) {
                        //取消收藏
                        Preservation(2);
                    } else {
                        //收藏
                        Preservation(1);
                    }
                } else {
                    UserUtils.startLongin(this, 1);
                }
                break;
            case R.id.pay_but:
                // Booking calls the merchant. tel takes priority over phone, and an empty value or
                // the literal text "null" counts as absent. If the permission is missing, only a
                // request is made here; the call follows in onRequestPermissionsResult, which
                // repeats the same tel-then-phone choice.
                if (tel != null && tel.length() > 0 && !tel.equals("null")) {
                    if (ContextCompat.checkSelfPermission(AttractionsActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AttractionsActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
                    } else {
                        //拨打
                        CallPhone(tel);
                    }
                } else if (phone != null && phone.length() > 0 && !phone.equals("null")) {
                    //权限检查
                    if (ContextCompat.checkSelfPermission(AttractionsActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AttractionsActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
                    } else {
                        //拨打
                        CallPhone(phone);
                    }
                } else {
                    //商家未开通预订
                    Toast.makeText(this, "商家暂未开通预订功能", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.eat_type1:
                //第一个按钮
                if (contentIndex != 0) setViewContent(0);
                break;
            case R.id.eat_type2:
                //第二个按钮
                if (contentIndex != 1) setViewContent(1);
                break;
            case R.id.eat_type3:
                //第三个按钮
                if (contentIndex != 2) setViewContent(2);
                break;
            case R.id.map_layout:
                //地图详情
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("mapName", title);
                intent.putExtra("mapAddres", address);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;
        }
    }

    /**
     * ACTION_CALL dials immediately without a confirmation screen, which is why every caller
     * checks the CALL_PHONE permission first.
     */
    private void CallPhone(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * @param contentIndex 内容索引
     */
    private void setViewContent(final int contentIndex) {
        int color1 = ContextCompat.getColor(this, R.color.text01);
        int color2 = ContextCompat.getColor(this, R.color.text02);
        this.contentIndex = contentIndex;
        switch (contentIndex) {
            case 0:
                eat_type1.setTextColor(color1);
                eat_type2.setTextColor(color2);
                eat_type3.setTextColor(color2);
                tat_view1.setVisibility(View.VISIBLE);
                tat_view2.setVisibility(View.GONE);
                tat_view3.setVisibility(View.GONE);
                if (fragment01 == null) fragment01 = WebViewFragment.newInstance("", "");
                switchContent(fragment01, "fragment01");
                break;
            case 1:
                eat_type1.setTextColor(color2);
                eat_type2.setTextColor(color1);
                eat_type3.setTextColor(color2);
                tat_view1.setVisibility(View.GONE);
                tat_view2.setVisibility(View.VISIBLE);
                tat_view3.setVisibility(View.GONE);
                if (fragment02 == null) fragment02 = WebViewFragment.newInstance("", "");
                switchContent(fragment02, "fragment02");
                break;
            case 2:
                eat_type1.setTextColor(color2);
                eat_type2.setTextColor(color2);
                eat_type3.setTextColor(color1);
                tat_view1.setVisibility(View.GONE);
                tat_view2.setVisibility(View.GONE);
                tat_view3.setVisibility(View.VISIBLE);
                if (fragment03 == null) fragment03 = WebViewFragment.newInstance("", "");
                switchContent(fragment03, "fragment03");
                break;
        }
    }

    /**
     * 将页面内容放到fragment中
     */
    private void initContent() {
        if (fragment01 == null) fragment01 = WebViewFragment.newInstance("", "");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A reload after login replaces the tabs of the previous load.
        for (Fragment f : fm.getFragments()) transaction.remove(f);
        transaction.add(R.id.attraction_content, fragment01, "fragment01").show(fragment01);
        mContent = fragment01;
        transaction.commit();
        if (contentIndex != 0) setViewContent(0);
    }

    /**
     * 用于切换fragment
     *
     * @param to 要切换的fragment
     */
    public void switchContent(Fragment to, String tag) {
        if (mContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(mContent).add(R.id.attraction_content, to, tag).commit();
            } else {
                transaction.hide(mContent).show(to).commit();
            }
            mContent = to;
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        //判断是否联网
        if (CheckNet.isNetworkConnected(this)) {
            //拼接方法
            String method = "detail/index?memberid=" + memberId
                    + "&typeid=" + typeid + "&detailid=" + detailid;
            run = new DetailRun(method);
            ThreadPoolManager.getsInstance().execute(run);
        } else {
            Toast.makeText(this, "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
            setProgressVisibility(View.GONE);
        }
    }

    /**
     * 解析数据
     *
     * @param result 接口返回数据
     */
    private void parseData(String result) {
        if (result == null) {
            setProgressVisibility(View.GONE);
            return;
        }
        try {
            System.out.println(result);
            JSONObject jsonObject = new JSONObject(result);
            // A response without a code field defaults to 0 and is treated as success. Any other
            // code shows the server's message.
            int code = jsonObject.optInt("code", 0);
            if (code == 0) {
                JSONObject jsonData = jsonObject.optJSONObject("data")
                        .optJSONObject("result");
                //轮播图
                String[] banners;
                // Each banner URL is read from an item's iamgePath field. A missing field gives an
                // empty string, for which the image loader shows its empty-URI placeholder.
                JSONArray imageList = jsonData.optJSONArray("imageList");
                banners = new String[imageList.length()];
                for (int i = 0; i < imageList.length(); i++) {
                    banners[i] = imageList.getJSONObject(i).optString("iamgePath");
                }
                setAdvManage(banners);
                //标题
                title = jsonData.optString("title");
                attraction_name.setText(title);
                //价格
                String price = jsonData.optString("price");
                attraction_price.setText(price);
                //详细地址
                address = jsonData.optString("address");
                attraction_addres.setText(address);
                //电话
                attraction_tel.setText("电话：");
                tel = jsonData.optString("tel");
                if (tel != null && tel.length() > 0 && !tel.equals("null")) {
                    attraction_tel.append(tel + "    ");
                }
                phone = jsonData.optString("phone");
                if (phone != null && phone.length() > 0 && !phone.equals("null")) {
                    attraction_tel.append(phone);
                }
                //H5合作商家地址
                cooperationH5 = jsonData.optString("cooperationH5");
                //经度
                longitude = jsonData.optDouble("longitude");
                //纬度
                latitude = jsonData.optDouble("latitude");
                //显示地图
                setMap(title);
                //预订提示
                String merchantHints = jsonData.optString("merchantHints");
                merchant_hints.setText(merchantHints);
                //设置布局内容
                switch (typeid) {
                    case 1:
                        setHotel(jsonData);
                        break;
                    case 2:
                        setrestaurant(jsonData);
                        break;
                    case 3:
                        setTicket(jsonData);
                        break;
                    case 4:
                        setShow(jsonData);
                        break;
                    case 5:
                        setFood(jsonData);
                        break;
                    case 6:
                        setTourism(jsonData);
                        break;
                }
                //判断是否收藏了
                isCollection = jsonData.optBoolean("isCollection");
                if (isCollection) {
                    collection_icon.setBackgroundResource(R.mipmap.sctu1);
                    collection_text.setText("己收藏");
                } else {
                    collection_icon.setBackgroundResource(R.mipmap.sctu2);
                    collection_text.setText("收藏");
                }
                // Runs last so the freshly built fragments replace those of any earlier load.
                initContent();
            } else {
                Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setProgressVisibility(View.GONE);
        }
    }

    /**
     * 设置旅游详情
     */
    private void setTourism(JSONObject jsonData) {
        String detail = jsonData.optString("featureSpotDetail");
        String trafficGuide = jsonData.optString("lineDescription");
        String playGuide = jsonData.optString("featureSpotStrategy");
        eat_type1.setText("景点详情");
        eat_type2.setText("线路描述");
        eat_type3.setText("景点攻略");
        fragment01 = WebViewFragment.newInstance(detail, "");
        fragment02 = WebViewFragment.newInstance(trafficGuide, "");
        fragment03 = WebViewFragment.newInstance(playGuide, "");
    }

    /**
     * 设置美食
     */
    private void setFood(JSONObject jsonData) {
        String specialFood = jsonData.optString("announcement");
        String lineDescription = jsonData.optString("lineDescription");
        eat_type1.setText("注意事项");
        eat_type2.setText("线路描述");
        type3_layout.setVisibility(View.GONE);
        fragment01 = WebViewFragment.newInstance(specialFood, "");
        fragment02 = WebViewFragment.newInstance(lineDescription, "");
    }

    /**
     * 设置演出
     */
    private void setShow(JSONObject jsonData) {
        String program = jsonData.optString("program");
        String lineDescription = jsonData.optString("lineDescription");
        String announcement = jsonData.optString("announcement");
        eat_type1.setText("演出程序");
        eat_type2.setText("线路描述");
        eat_type3.setText("注意事项");
        fragment01 = WebViewFragment.newInstance(program, "");
        fragment02 = WebViewFragment.newInstance(lineDescription, "");
        fragment03 = WebViewFragment.newInstance(announcement, "");
    }

    /**
     * 设置门票
     */
    private void setTicket(JSONObject jsonData) {
        String fieldTicketGuide = jsonData.optString("fieldTicketGuide");
        String lineDescription = jsonData.optString("lineDescription");
        String especiallyPlay = jsonData.optString("especiallyPlay");
        eat_type1.setText("景点详情");
        eat_type2.setText("线路描述");
        eat_type3.setText("特别玩法");
        fragment01 = WebViewFragment.newInstance(fieldTicketGuide, "");
        fragment02 = WebViewFragment.newInstance(lineDescription, "");
        fragment03 = WebViewFragment.newInstance(especiallyPlay, "");
    }

    /**
     * 设置餐厅
     */
    private void setrestaurant(JSONObject jsonData) {
        final String specialFood = jsonData.optString("specialFood");
        final String lineDescription = jsonData.optString("lineDescription");
        eat_type1.setText("食物介绍");
        eat_type2.setText("交通和周边");
        type3_layout.setVisibility(View.GONE);
        fragment01 = WebViewFragment.newInstance(specialFood, "");
        fragment02 = WebViewFragment.newInstance(lineDescription, "");
    }

    /**
     * 设置住宿
     */
    private void setHotel(JSONObject jsonData) {
        String hotelIntroduce = jsonData.optString("hotelIntroduce");
        String lineDescription = jsonData.optString("lineDescription");
        String hotelInstallation = jsonData.optString("hotelInstallation");
        eat_type1.setText("酒店介绍");
        eat_type2.setText("交通和周边");
        eat_type3.setText("酒店设施");
        fragment01 = WebViewFragment.newInstance(hotelIntroduce, "");
        fragment02 = WebViewFragment.newInstance(lineDescription, "");
        fragment03 = WebViewFragment.newInstance(hotelInstallation, "");
    }

    /**
     * 网路获取的源数据
     *
     * @param sources 网络轮播图片数据
     */
    private void setAdvManage(String[] sources) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.banner_czloading)
                .showImageForEmptyUri(R.mipmap.banner_czload)
                .showImageOnFail(R.mipmap.banner_czload)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ArrayList<View> images = new ArrayList<>();
        for (String str : sources) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(str, imageView, options);
            images.add(imageView);
        }
        MyPagerAdapter viewPagerAdapter = new MyPagerAdapter(images);
        main_viewPager.setAdapter(viewPagerAdapter);
        //用于控制banner下面的状态图
        pointsCount = sources.length;
        ViewPagerUtils.loadPositionImage(this, main_viewPager_point, pointsCount);
        //定时任务
        if (carouselTask != null) carouselTask.cancel();
        timer.schedule(carouselTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = UPTATE_VIEWPAGER;
                // The TimerTask runs on the Timer's own thread, so it only computes the next page
                // and leaves the ViewPager change to the main-thread handler. It works on a copy,
                // so only onPageSelected writes pagerIndex. On the last page the copy is set to -1
                // so arg1 wraps to 0. For example, with 3 banners, pagerIndex 2 gives arg1 0,
                // while pagerIndex 0 gives arg1 1.
                int index = pagerIndex;
                if (index == pointsCount - 1) {
                    index = -1;
                }
                message.arg1 = index + 1;
                myHandler.sendMessage(message);
            }
        }, 5000, 5000);

    }

    /**
     * @param operation 1收藏  2取消收藏
     */
    private void Preservation(int operation) {
        try {
            if (CheckNet.isNetworkConnected(this)) {
                setProgressVisibility(View.VISIBLE);
                JSONObject object = new JSONObject();
                object.put("memberId", memberId);
                object.put("DetailId", detailid);
                object.put("TypeId", typeid);
                object.put("Operation", operation);
                prun = new PreservationRun(object.toString());
                ThreadPoolManager.getsInstance().execute(prun);
            } else {
                Toast.makeText(this, "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
                setProgressVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it flips the local isCollection instead of reading the state from the response.
     * The previous value picks the toast, for example true gives "取消成功" and sets the icon back to
     * sctu2.
     */
    private void preservationparseData(String result) {
        if (result == null) {
            setProgressVisibility(View.GONE);
            return;
        }
        try {
            System.out.println(result);
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code", 0);
            if (code == 0) {
                if (isCollection) {
                    Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
                    isCollection = false;
                    collection_icon.setBackgroundResource(R.mipmap.sctu2);
                    collection_text.setText("收藏");
                } else {
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                    isCollection = true;
                    collection_icon.setBackgroundResource(R.mipmap.sctu1);
                    collection_text.setText("己收藏");
                }
            } else {
                Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setProgressVisibility(View.GONE);
        }
    }

    /**
     * Built during construction with the no-argument Handler, so it is bound to the main thread's
     * Looper. Worker and Timer threads therefore touch the views only by posting here. arg1 0
     * means the carousel wrapped, so the pager jumps without animation instead of scrolling back
     * across every page.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DETAIL:
                    parseData(msg.getData().getString("result"));
                    break;
                case PRESERVATION:
                    preservationparseData(msg.getData().getString("result"));
                    break;
                case UPTATE_VIEWPAGER:
                    if (msg.arg1 != 0) {
                        //滑动动画
                        main_viewPager.setCurrentItem(msg.arg1);
                    } else {
                        //没有用动画
                        main_viewPager.setCurrentItem(msg.arg1, false);
                    }
                    break;
            }
        }
    };

    /**
     * Fragments toggle the activity's progress indicator by sending one of two fixed URIs, which
     * are compared as full strings. Any other URI is ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        if (uri.toString().equals("content://com.yiqi.calendar.ui.memo/showProgress")) {
            setProgressVisibility(View.VISIBLE);
        } else if (uri.toString().equals("content://com.yiqi.calendar.ui.memo/hideProgress")) {
            setProgressVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed first. Timer.cancel discards every scheduled task, and this
        // timer cannot take new tasks afterwards. The last detail and favourite runnables are
        // passed to ThreadPoolManager.cancel.
        mapView.onDestroy();
        super.onDestroy();
        //停止轮播定时任务
        timer.cancel();
        if (run != null) {
            ThreadPoolManager.getsInstance().cancel(run);
        }
        if (prun != null) {
            ThreadPoolManager.getsInstance().cancel(prun);
        }
    }

    @Override
    protected void onPause() {
        // Forwards the lifecycle event to the MapView, as the map requires.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Forwards the stop event to the MapView.
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calls only when this request's permission was granted. An empty grantResults, which
        // Android delivers when the request is interrupted, places no call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //仅在授权后拨打
        if (requestCode == CALL_PHONE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (tel != null && tel.length() > 0 && !tel.equals("null")) {
                //拨打
                CallPhone(tel);
            } else if (phone != null && phone.length() > 0 && !phone.equals("null")) {
                //拨打
                CallPhone(phone);
            } else {
                //商家未开通预订
                Toast.makeText(this, "商家暂未开通预订功能", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super. It sets the exit animation and finishes, and the click handler on
        // the return button takes the same path.
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        finish();
    }

    /**
     * 收藏
     */
    class PreservationRun implements Runnable {
        private String json;

        PreservationRun(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            HttpUtil.postDataWithParame(AttractionsActivity.this, "Preservation/Push", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    msg.setData(b);
                    msg.what = PRESERVATION;
                    myHandler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * 详情请求
     */
    class DetailRun implements Runnable {
        private String method;

        DetailRun(String method) {
            this.method = method;
        }

        @Override
        public void run() {
            HttpUtil.getDatasync(AttractionsActivity.this, method,
                    new HttpUtil.HttpUtilInterface() {
                        @Override
                        public void onResponse(String result) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("result", result);
                            msg.setData(b);
                            msg.what = DETAIL;
                            myHandler.sendMessage(msg);
                        }
                    });
        }

    }
}
