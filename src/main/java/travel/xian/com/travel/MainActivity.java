/*
 * Hosts the app's main screen, where five bottom tabs switch between fragments that are hidden
 * rather than replaced, so each tab keeps its state. onCreate adds the first tab's fragment and
 * records it in mContent. On creation it also asks for storage, phone-state and coarse-location
 * permissions, sets up a periodic location request, loads the native location library and starts
 * updates. The first successful fix hands city and district or town to the first tab's fragment.
 * On each onResume, until a login reply has been parsed, it signs the stored user in again on a
 * pool thread; the reply returns through the handler to parseData, which saves the returned user.
 */
package travel.xian.com.travel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationManagerOptions;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.ui.EatLiveFragment;
import travel.xian.com.travel.ui.HaveFunFragment;
import travel.xian.com.travel.ui.MiddleFragment;
import travel.xian.com.travel.ui.RaidersFragment;
import travel.xian.com.travel.ui.my.MyFragment;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.DemoUtils;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * 主页面，底部5个标签切换碎片
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnFragmentInteractionListener, TencentLocationListener {

    /**
     * Bottom-bar containers: viewInfo registers this activity as the click listener for each, and
     * onClick maps each one to a tab index.
     */
    private LinearLayout tabar_layout1, tabar_layout2, tabar_layout3, tabar_layout4, tabar_layout5;

    /**
     * Each icon swaps between its normal image and its "_1" image to mark which tab is selected.
     */
    private ImageView tabar_icon1, tabar_icon2, tabar_icon3, tabar_icon4, tabar_icon5;
    /**
     * Labels recolored by setContontView; there is no label field for the third tab.
     */
    private TextView tabar_text1, tabar_text2, tabar_text4, tabar_text5;
    /**
     * Index 0–4 of the tab on screen; onClick compares against it so that tapping the current tab
     * does nothing.
     */
    private int fragmentIndex = 0;//标记当前碎片的索引
    private FragmentTransaction transaction;
    private FragmentManager manager;

    /**
     * Kept so that onDestroy can ask the pool to cancel the login or registration task started
     * here.
     */
    private SignInRun run;
    private RegisterRun regRun;

    /**
     * Built from the map key in the manifest meta-data; stays null if viewInfo fails to read it.
     */
    public TravelApplication.AppInfo appInfo;
    //定位
    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;

    /**
     * Matched in onRequestPermissionsResult to pick out the reply to the request made in viewInfo.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 101;
    private static final String TAG="MainActivity";

    /**
     * Each fragment is created the first time its tab is selected and then reused.
     */
    Fragment fragment01,fragment02,fragment03,fragment04,fragment05; // 主页面的5个碎片
    /* 接收子线程传递过来的数据 */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Created on the main thread that builds the activity, so handleMessage runs there.
            // Codes 1 (from SignInRun) and 2 (from RegisterRun) both carry the server reply under
            // "result" and are parsed the same way; other codes are ignored.
            switch (msg.what) {

                case 1: // 登录
                    parseData(msg.getData().getString("result"));
                    break;
                case 2: // 注册账号
                    parseData(msg.getData().getString("result"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitleVisibility(View.GONE);
        // viewInfo must run before startLocation because it creates locationManager and
        // locationRequest; initContent must run before any tab switch so that mContent is set.
        viewInfo();
        initContent();
        // May run before the permission prompt is answered; if coarse location is granted later,
        // onRequestPermissionsResult calls startLocation again.
        startLocation();
        setProgressVisibility(View.GONE);
    }

    private void viewInfo() {
        manager = getSupportFragmentManager();
        tabar_layout1 = ViewUtls.find(this, R.id.tabar_layout1);
        tabar_layout2 = ViewUtls.find(this, R.id.tabar_layout2);
        tabar_layout3 = ViewUtls.find(this, R.id.tabar_layout3);
        tabar_layout4 = ViewUtls.find(this, R.id.tabar_layout4);
        tabar_layout5 = ViewUtls.find(this, R.id.tabar_layout5);
        /**
         * 底图icon的图标
         */
        tabar_icon1 = ViewUtls.find(this, R.id.tabar_icon1);
        tabar_icon2 = ViewUtls.find(this, R.id.tabar_icon2);
        tabar_icon3 = ViewUtls.find(this, R.id.tabar_icon3);
        tabar_icon4 = ViewUtls.find(this, R.id.tabar_icon4);
        tabar_icon5 = ViewUtls.find(this, R.id.tabar_icon5);

        /**
         * 底图 的文字
         */
        tabar_text1 = ViewUtls.find(this, R.id.tabar_text1);
        tabar_text2 = ViewUtls.find(this, R.id.tabar_text2);
        tabar_text4 = ViewUtls.find(this, R.id.tabar_text4);
        tabar_text5 = ViewUtls.find(this, R.id.tabar_text5);

        //添加点击事件
        tabar_layout1.setOnClickListener(this);
        tabar_layout2.setOnClickListener(this);
        tabar_layout3.setOnClickListener(this);
        tabar_layout4.setOnClickListener(this);
        tabar_layout5.setOnClickListener(this);
        try {
            // metaData is null when the manifest declares none, and calling getString on it then
            // throws; the broad catch turns that into a toast and leaves appInfo null.
            ApplicationInfo appi=getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appInfo =TravelApplication.AppInfo.getAppInfo(appi.metaData.getString("TencentMapSDK"));
        }catch (Exception e){
            Toast.makeText(this,"未找到key",Toast.LENGTH_LONG).show();
        }

        // Below API 23 permissions are granted at install, so this block is skipped.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /*
             * 6.0(23)才开始支持动态权限
             */
            List<String> permissions = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Only permissions not yet granted are requested, so the array can hold any subset of
            // one to three of them.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST_CODE);
            }
        }
        // Set before the manager instance is obtained on the next line.
        TencentLocationManagerOptions.setLoadLibraryEnabled(true);

        locationManager = TencentLocationManager.getInstance(this);
        locationRequest = TencentLocationRequest.create();
        // Asks for a fix every 3000 ms while updates run.
        locationRequest.setRequestLevel(3);
        locationRequest.setInterval(3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isGetData only becomes true once parseData has handled a reply, so returning to the
        // screen retries the login until a response arrives; with no network or no logged-in user
        // the call does nothing.
        if(!isGetData) {
            getDataInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case ignores a tap on the tab already showing, which avoids a redundant transaction
        // and recoloring.
        switch (v.getId()) {
            case R.id.tabar_layout1:
                if (fragmentIndex != 0) {
                    setContontView(0);
                }
                break;
            case R.id.tabar_layout2:
                if (fragmentIndex != 1) {
                    setContontView(1);
                }
                break;
            case R.id.tabar_layout3:
                if (fragmentIndex != 2) {
                    setContontView(2);
                }
                break;
            case R.id.tabar_layout4:
                if (fragmentIndex != 3) {
                    setContontView(3);
                }
                break;
            case R.id.tabar_layout5: // 我
                if (fragmentIndex != 4) {
                    setContontView(4);
                }
                break;
            default:
                break;
        }
    }
    /**
     * The visible fragment; switchContent hides it before showing another, so it must not be null
     * once initContent has run.
     */
    private Fragment mContent;
    //初始化内容
    private void initContent() {
        //默认首先展示第一个碎片 (和 setContontView(int i) 在 0 情况是差不多的)
        if (fragment01 == null) {
            fragment01 = HaveFunFragment.newInstance("", "");;// 我要玩
        }
        FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
        //重建的界面会收回旧的碎片，先移除，免得叠在新的第一个碎片下面
        for (Fragment restored : getSupportFragmentManager().getFragments()) ts.remove(restored);
        // Uses the same tag that switchContent would use for tab 0 and makes this the current
        // fragment; fragmentIndex already defaults to 0 to match.
        ts.add(R.id.main_content, fragment01, "fragment01").show(fragment01);
        mContent = fragment01;
        ts.commit();
    }

    /**
     * Resets all five icons and the four labels, highlights the chosen tab with color text01 and
     * gives the others text02, creates the tab's fragment on first use, then delegates to
     * switchContent. Example: i = 3 sets gl_1 and text01 on the fourth label, creates a
     * RaidersFragment if fragment04 is null, and hides the previous fragment.
     */
    public void setContontView(int i) {// 注意 , 顺序与底部显示的 文字 和icon 的 顺序要统一
        transaction = manager.beginTransaction();
        int textColor01 = ContextCompat.getColor(this, R.color.text01);
        int textColor02 = ContextCompat.getColor(this, R.color.text02);
        fragmentIndex = i;
        switch (i) {
            case 0:
                tabar_icon1.setBackgroundResource(R.mipmap.wl_1);
                tabar_icon2.setBackgroundResource(R.mipmap.cz);
                tabar_icon3.setBackgroundResource(R.mipmap.icon);
                tabar_icon4.setBackgroundResource(R.mipmap.gl);
                tabar_icon5.setBackgroundResource(R.mipmap.my);
                tabar_text1.setTextColor(textColor01);
                tabar_text2.setTextColor(textColor02);
                tabar_text4.setTextColor(textColor02);
                tabar_text5.setTextColor(textColor02);
                if (fragment01 == null) {
                    fragment01 = HaveFunFragment.newInstance("", "");;// 我要玩
                }
                switchContent(fragment01,"fragment01");
                break;
            case 1:
                fragmentIndex = 1;
                tabar_icon1.setBackgroundResource(R.mipmap.wl);
                tabar_icon2.setBackgroundResource(R.mipmap.cz_1);
                tabar_icon3.setBackgroundResource(R.mipmap.icon);
                tabar_icon4.setBackgroundResource(R.mipmap.gl);
                tabar_icon5.setBackgroundResource(R.mipmap.my);
                tabar_text1.setTextColor(textColor02);
                tabar_text2.setTextColor(textColor01);
                tabar_text4.setTextColor(textColor02);
                tabar_text5.setTextColor(textColor02);
                if (fragment02 == null) {
                    fragment02 = EatLiveFragment.newInstance("", "");
                }
                switchContent(fragment02,"fragment02");
                break;

            case 2:
                tabar_icon1.setBackgroundResource(R.mipmap.wl);
                tabar_icon2.setBackgroundResource(R.mipmap.cz);
                tabar_icon3.setBackgroundResource(R.mipmap.icon_1);
                tabar_icon4.setBackgroundResource(R.mipmap.gl);
                tabar_icon5.setBackgroundResource(R.mipmap.my);
                tabar_text1.setTextColor(textColor02);
                tabar_text2.setTextColor(textColor02);
                tabar_text4.setTextColor(textColor02);
                tabar_text5.setTextColor(textColor02);
                if (fragment03 == null) {
                    fragment03 = MiddleFragment.newInstance("", "");
                }
                switchContent(fragment03,"fragment03");
                break;
            case 3:
                tabar_icon1.setBackgroundResource(R.mipmap.wl);
                tabar_icon2.setBackgroundResource(R.mipmap.cz);
                tabar_icon3.setBackgroundResource(R.mipmap.icon);
                tabar_icon4.setBackgroundResource(R.mipmap.gl_1);
                tabar_icon5.setBackgroundResource(R.mipmap.my);
                tabar_text1.setTextColor(textColor02);
                tabar_text2.setTextColor(textColor02);
                tabar_text4.setTextColor(textColor01);
                tabar_text5.setTextColor(textColor02);
                if (fragment04 == null) {
                    fragment04 = RaidersFragment.newInstance("", "");
                }
                switchContent(fragment04,"fragment04");
                break;
            case 4:
                tabar_icon1.setBackgroundResource(R.mipmap.wl);
                tabar_icon2.setBackgroundResource(R.mipmap.cz);
                tabar_icon3.setBackgroundResource(R.mipmap.icon);
                tabar_icon4.setBackgroundResource(R.mipmap.gl);
                tabar_icon5.setBackgroundResource(R.mipmap.my_1);
                tabar_text1.setTextColor(textColor02);
                tabar_text2.setTextColor(textColor02);
                tabar_text4.setTextColor(textColor02);
                tabar_text5.setTextColor(textColor01);
                if (fragment05 == null) {
                    fragment05 = MyFragment.newInstance("", "");;// 我
                }
                switchContent(fragment05,"fragment05");
                break;
            default:
                break;

        }
    }

    /**
     * The native library has to be loaded before updates are requested. It tries the system loader
     * first, then customLoadLibrary; a failure in the fallback shows a toast and skips the
     * request. A non-zero result from requestLocationUpdates is only logged.
     */
    public void startLocation(){
        boolean success = true;
        try {
            System.loadLibrary("tencentloc");
        }catch (UnsatisfiedLinkError e){
            Log.e(TAG,"System.loadLibrary() failed, try customLoadLibrary()");
            try{
                customLoadLibrary();
            }catch (UnsatisfiedLinkError x){
                Log.e(TAG,"System.load() failed");
                success = false;
            }catch (IllegalStateException x){
                Log.e(TAG,"copyFromAssets() failed");
                success = false;
            }
        }
        if(!success){
            Toast.makeText(this,"无法使用定位功能", Toast.LENGTH_SHORT).show();
            return;
        }

        // Fixes and status changes go to onLocationChanged and onStatusUpdate on this activity
        // until onDestroy removes the listener.
        int error = locationManager.requestLocationUpdates(locationRequest, this);
        if (error != 0) {
            Log.e(TAG, "Location failed: error=" + error);
        }
    }

    /**
     * Uses a copy already in the app's files directory if there is one; otherwise it copies the
     * library from assets first. A failed copy throws IllegalStateException, and a failed load
     * surfaces as UnsatisfiedLinkError; startLocation catches both.
     */
    private void customLoadLibrary(){
        // load from filesDir
        final String soName="libtencentloc.so";
        File file = getFileStreamPath(soName);
        if( file.exists() ){
            System.load(file.getAbsolutePath());
            return;
        }
        // copy
        boolean ret = copyFromAssets(soName,file);
        if( ret ){
            System.load(file.getAbsolutePath());
            return ;
        }
        throw new IllegalStateException();
    }

    /**
     * Streams the asset in 4096-byte chunks; read returns -1 at end, and only the n bytes read
     * each time are written, so the last short chunk is not padded. Returns false on any
     * IOException, including a missing asset, and closes both streams in finally on every path.
     */
    private boolean copyFromAssets(String src,File dest) {

        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = getAssets().open(src);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            DemoUtils.closeQuietly(is);
            DemoUtils.closeQuietly(os);
        }

        return true;
    }

    /**
     * Set once the first fix has been passed to the fragment, so that later fixes are not
     * forwarded.
     */
    private boolean isLocation;

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        if (error == 0 && !isLocation) {
            String province = tencentLocation.getProvince();
            String city = tencentLocation.getCity();
            String district = tencentLocation.getDistrict();
            String town = tencentLocation.getTown();
            // 优先使用区县，其次乡镇，都没有则用城市
            if (district != null && district.length() > 0) {
                town = district;
            } else if (town == null || town.length() <= 0) {
                town = city;
            }
            // Example: an empty district and a null town give setLocation(city, city), while a
            // non-empty district gives setLocation(city, district). fragment01 is only ever
            // assigned a HaveFunFragment, so the cast holds.
            if (fragment01 != null) {
                isLocation = true;
                ((HaveFunFragment) fragment01).setLocation(city, town);
            }
        } else {
            Log.e("location", "location failed:" + reason);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        String des = "";
        // Status codes not listed leave des empty, while the log still prints the SDK's own desc.
        switch (status) {
            case 0:
                des = "模块关闭";
                break;
            case 1:
                des = "模块开启";
                break;
            case 2:
                des = "权限被禁止";
                break;
            case 3:
                des = "GPS可用，代表GPS开关打开，且搜星定位成功";
                break;
            case 4:
                des = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                break;
            case 5:
                des = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                break;
        }
        Log.e("location", "location status:" + name + ", " + desc + " " + des);
    }
    /**
     * 切换碎片，隐藏当前碎片而不销毁
     *
     * @param to 需要加载的碎片
     * @param tag 碎片的标签
     */
    public void switchContent(Fragment to,String tag) {
        // Does nothing when the target is already shown. On a first visit the target is added to
        // main_content under its tag; on later visits it is only shown. Either way the previous
        // fragment is hidden, not removed, so its views and state survive.
        if (mContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {//判断当前的碎片是否已添加
                transaction.hide(mContent).add(R.id.main_content, to,tag).commit();
            } else {
                transaction.hide(mContent).show(to).commit();
            }
            mContent = to;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so only the dialog's confirm button ends the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialogExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要退出吗？").setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onBackPressed is overridden below to call finish, so confirming closes the
                // activity; the cancel button has no listener and just dismisses the dialog.
                MainActivity.this.onBackPressed();
            }
        }).setNegativeButton("取消", null).show();
    }
/****************************************以下是业务接口数据请求及解析******************************************/
private boolean isGetData;
    /**
     * 获取用户信息
     */
    private void getDataInfo(){
        // Any failure while reading stored credentials or building the JSON is printed and
        // dropped, leaving isGetData false so that the next onResume tries again.
        try{
            if(CheckNet.isNetworkConnected(this)){
                if(UserUtils.isLanded(this)){
                    int category = SharedPreferencesUtil.getInt(this,"category");
                    // Categories 0 and 1 sign in with the stored phone and password; any other
                    // value is treated as a third-party account and re-sent through registration
                    // with the saved profile.
                    if(category == 1 || category == 0){// 账号登录
                        String phone = SharedPreferencesUtil.getString(this,"account");
                        String password = SharedPreferencesUtil.getString(this,"password");
                        JSONObject jobj = new  JSONObject();
                        jobj.put("phone",phone);
                        jobj.put("password",password);
                        run = new SignInRun(jobj.toString());
                        ThreadPoolManager.getsInstance().execute(run);
                    }else{
                        UserBen ub = UserUtils.getUserBan(this);
                        String openId = ub.getOpenId();
                        String gender = ub.getGender()+"";
                        String nickName = ub.getNickName();
                        String image = ub.getHeadPortrait();
                        int cate = ub.getCategory();
                        login(openId,gender,nickName,image,cate);//  第三方登录
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the registration JSON from the saved profile fields and runs RegisterRun on the pool;
     * its reply arrives at the handler as what 2.
     */
    private  void  login(String openId, String gender,String nickName,String image,int category){

        try {
            JSONObject object =new JSONObject();
            object.put("openId",openId);
            object.put("gender",gender);
            object.put("nickName",nickName);
            object.put("image",image);
            object.put("category",category);
            regRun = new RegisterRun(object.toString());
            ThreadPoolManager.getsInstance().execute(regRun);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     *解析登录返回的数据
     * @param result
     */
    private void parseData(String result){
        // A null reply returns before the try, so the finally never runs, isGetData stays false,
        // and the next onResume retries.
        if (result == null) {
            return;
        }

        try {
            System.out.println("登录: " + result);
            JSONObject jobj = new JSONObject(result);
            // A reply without "code" counts as 0, which is the success value here. Only on success
            // is "data" converted to UserBen with Gson and saved; if data is absent, toString
            // throws and the catch drops the reply.
            int code = jobj.optInt("code",0);
            if(code == 0){
                JSONObject data = jobj.optJSONObject("data");
                Gson gs = new Gson();
                UserUtils.sarvUserInfo(this,gs.fromJson(data.toString(),UserBen.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Set for any non-null reply, success or not, so a rejected login is not retried on
            // resume.
            isGetData = true;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Fragments ask the activity to show or hide the shared progress indicator by sending one
        // of two fixed URIs; any other URI is ignored.
        if(uri.toString().equals("content://com.yiqi.calendar.ui.memo/showProgress")){
            setProgressVisibility(View.VISIBLE);
        }else if(uri.toString().equals("content://com.yiqi.calendar.ui.memo/hideProgress")){
            setProgressVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // 定位权限不一定排在第一个，按它自己的结果判断
                int location = java.util.Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_COARSE_LOCATION);
                // Example: a request for [WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION] gives
                // index 1, which is checked at grantResults[1]. If location was already granted it
                // was not requested, the index is -1, and nothing is restarted here.
                if (location >= 0 && grantResults[location] == PackageManager.PERMISSION_GRANTED) {
                    // 允许权限，定位
                    startLocation();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location callbacks for this listener, then asks the pool to cancel any login or
        // registration task started here.
        locationManager.removeUpdates(this);
        if(run != null){
            ThreadPoolManager.getsInstance().cancel(run);
        }
        if(regRun != null){
            ThreadPoolManager.getsInstance().cancel(regRun);
        }
    }

    /**
     * 登录
     */
    class SignInRun implements Runnable{
        /**
         * Serialized login JSON built in getDataInfo.
         */
        private String json;
        SignInRun(String _json){
            this.json = _json;
        }

        @Override
        public void run() {
            // Posts to the relative path "Account/SignIn"; the callback wraps the reply in a
            // Message with what 1, so parsing runs on the handler's main thread rather than on
            // whichever thread calls the callback.
            HttpUtil.postDataWithParame(MainActivity.this, "Account/SignIn", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("result", result);
                    message.setData(data);
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * 第三方账号注册
     */
    class RegisterRun implements Runnable{
        private String json;
        RegisterRun(String _json){
            this.json = _json;
        }

        @Override
        public void run() {
            // Same pattern as SignInRun, posting to "Member/Register" and tagging the reply with
            // what 2.
            HttpUtil.postDataWithParame(MainActivity.this, "Member/Register", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("result", result);
                    message.setData(data);
                    message.what = 2;
                    handler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; the exit dialog's confirm button ends up here.
        finish();
    }
}
