/*
 * Shows one guide article and lets a signed-in member add it to or remove it from their
 * favourites. onCreate reads the article id from the intent and the member id from preferences,
 * sets up the views, then getData queues an ArticleRun on the shared thread pool. ArticleRun
 * (detail fetch) and PreservationRun (favourite post) both hand their raw reply to myHandler,
 * which routes it by msg.what to parseData or preservationparseData. The isCollection flag is set
 * from the detail reply and flipped after each successful favourite call. It decides which
 * operation the favourite button sends and which icon it shows.
 */
package travel.xian.com.travel.ui.ui.raiders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.CircleImageView;
import travel.xian.com.travel.utils.Common;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * 攻略详情
 */
public class RaidersContentActivity extends BaseActivity implements View.OnClickListener {
    private WebView raiders_webView;
    private CircleImageView user_icon;
    private TextView raiders_title, user_name, release_time, collection_count;
    private ImageView top_banner;
    private DisplayImageOptions options;
    /**
     * Intent extra key that callers such as RaidersItemFragment use for the article id; read once
     * in onCreate.
     */
    public static final String DETAIL_ID = "detailid";
    /**
     * detailid identifies the article in both requests; memberId comes from preferences and is
     * re-read in onResume when a reload is requested.
     */
    private int detailid, memberId;
    /**
     * run and prun hold the last queued task of each kind so onDestroy can pass them to the pool's
     * cancel; a new request replaces the reference, so only the latest of each is cancelled.
     */
    private ArticleRun run;
    private ImageView activity_share;
    /**
     * True when the member has already saved this article; false until the detail reply says
     * otherwise.
     */
    private boolean isCollection;
    private PreservationRun prun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raiders_content);
        setTitleContent("攻略", View.VISIBLE);
        // Falls back to article id 1 when the intent carries no DETAIL_ID extra.
        detailid = getIntent().getIntExtra(DETAIL_ID, 1);
        memberId = SharedPreferencesUtil.getInt(this, UserUtils.ID);

        viewInfo();
        getData();
    }

    private void viewInfo() {

        ImageView view = ViewUtls.find(this, R.id.activity_return);
        activity_share = ViewUtls.find(this, R.id.activity_share);
        top_banner = ViewUtls.find(this, R.id.top_banner);
        user_icon = ViewUtls.find(this, R.id.user_icon);
        raiders_title = ViewUtls.find(this, R.id.raiders_title);
        user_name = ViewUtls.find(this, R.id.user_name);
        collection_count = ViewUtls.find(this, R.id.collection_count);
        release_time = ViewUtls.find(this, R.id.release_time);
        raiders_webView = ViewUtls.find(this, R.id.raiders_webView);
        raiders_webView.getSettings().setDefaultTextEncodingName("utf-8");
        raiders_webView.getSettings().setJavaScriptEnabled(true); //支持js
        raiders_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //允许js弹窗

        // Wide viewport plus overview mode lays the HTML out at its own width and scales it to fit
        // the screen.
        raiders_webView.getSettings().setUseWideViewPort(true);
        raiders_webView.getSettings().setLoadWithOverviewMode(true);
        raiders_webView.setSaveEnabled(true);
        raiders_webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        raiders_webView.getSettings().setSupportZoom(false);
        // A text zoom of 100 keeps article text at 100% whatever font scale the system uses.
        raiders_webView.getSettings().setTextZoom(100);
        //无视字体大小
        raiders_webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Banner image options: a loading placeholder, a fallback image for an empty or failed
        // URL, and caching in memory and on disk. Only the banner uses them; the avatar load below
        // passes no options.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.banner_czloading)
                .showImageForEmptyUri(R.mipmap.banner_czload)
                .showImageOnFail(R.mipmap.banner_czload)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // A view keeps a single click listener, so this replaces the anonymous one above and back
        // clicks go through onClick, which also calls onBackPressed.
        view.setOnClickListener(this);
        activity_share.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared before reloading so one raise causes one reload. memberId is
        // read again so the request reflects the member currently stored.
        if (Common.IS_UP_DATA) {
            Common.IS_UP_DATA = false;
            memberId = SharedPreferencesUtil.getInt(this, UserUtils.ID);
            setProgressVisibility(View.VISIBLE);
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_return:
                onBackPressed();
                break;
            case R.id.activity_share:
                // Operation 2 is sent when the article is already a favourite and 1 otherwise. A
                // member who is not signed in is sent to the login screen with request argument 1
                // instead.
                if (UserUtils.isLanded(this)) {
                    if (isCollection)
                        Preservation(2);
                    else
                        Preservation(1);
                } else {
                    UserUtils.startLongin(this, 1);
                }
                break;

            default:
                break;
        }
    }

    public void getData() {
        if (CheckNet.isNetworkConnected(this)) {
            // Query string for the GET, e.g. memberId 5 and detailid 12 give
            // "Article/Detail?memberId=5&detailid=12".
            String value = "Article/Detail?memberId=" + memberId + "&detailid=" + detailid;
            run = new ArticleRun(value);
            ThreadPoolManager.getsInstance().execute(run);
        } else {
            Toast.makeText(this, "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
            // Offline: nothing is queued and the progress indicator is hidden at once.
            setProgressVisibility(View.GONE);
        }
    }

    private void parseData(String result) {
        // A null reply only hides the progress indicator; the views keep what they already show.
        if (result == null) {
            setProgressVisibility(View.GONE);
            return;
        }
        try {
            System.out.println(result);
            JSONObject json = new JSONObject(result);
            // A reply without a code field counts as success, because the default is 0.
            int code = json.optInt("code", 0);
            if (code == 0) {
                // If data is absent this is null and the next call throws. The catch below takes
                // it, and finally still hides the progress.
                JSONObject data = json.optJSONObject("data");
                String image = data.optString("image");
                //加载图片
                ImageLoader.getInstance().displayImage(image, top_banner, options);
                String title = data.optString("title");
                raiders_title.setText(title);

                String headPortrait = data.optString("headPortrait");
                if (headPortrait != null && headPortrait.length() > 0) {
                    ImageLoader.getInstance().displayImage(headPortrait, user_icon);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.head_boy, user_icon);
                }

                String author = data.optString("author");
                user_name.setText(author);

                int amount = data.optInt("amount", 0);
                int collectionCount = data.optInt("collectionCount", 0);
                // e.g. collectionCount 3 and amount 120 show "3 收藏  |  120浏览".
                collection_count.setText(collectionCount + " 收藏" + "  |  " + amount + "浏览");
                String publicDate = data.optString("publicDate");
                release_time.setText("发布时间： " + publicDate);

                String content = data.optString("content");

                if (content != null && content.length() > 0) {
                    // Passed as it is, so a '#' or '%' in the HTML is not read as URL encoding.
                    raiders_webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                }
                // A missing field reads as false, which means "not a favourite" and shows the
                // sctu2 icon.
                isCollection = data.optBoolean("isCollection");
                if (isCollection) {
                    activity_share.setBackgroundResource(R.mipmap.sctu1);
                } else {
                    activity_share.setBackgroundResource(R.mipmap.sctu2);
                }

            } else {
                Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including a non-zero code and a parse error, so the indicator
            // shown by onResume or Preservation is always hidden.
            setProgressVisibility(View.GONE);
        }
    }

    /**
     * 文章收藏
     */
    private void Preservation(int t) {
        // JSONObject.put declares a checked JSONException, hence the try around building the body.
        try {
            if (CheckNet.isNetworkConnected(this)) {
                // Shown here and hidden by preservationparseData when the reply arrives.
                setProgressVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("memberId", memberId);
                json.put("DetailId", detailid);
                // Keys keep this exact capitalisation, and TypeId is fixed at 7 for every request
                // from this screen.
                json.put("TypeId", 7);
                json.put("Operation", t);
                prun = new PreservationRun(json.toString());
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
     * The reply does not echo the operation. On success the flag and icon are flipped from the
     * current isCollection, the same value onClick used to choose operation 1 or 2.
     */
    private void preservationparseData(String result) {
        if (result == null) {
            setProgressVisibility(View.GONE);
            return;
        }
        try {
            System.out.println(result);
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code", 0);
            if (code == 0) {
                if (isCollection) {
                    Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
                    isCollection = false;
                    activity_share.setBackgroundResource(R.mipmap.sctu2);
                } else {
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                    isCollection = true;
                    activity_share.setBackgroundResource(R.mipmap.sctu1);
                }
            } else {
                Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setProgressVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each task is passed to the pool's cancel only if one was ever created.
        if (run != null) {
            ThreadPoolManager.getsInstance().cancel(run);
        }
        if (prun != null) {
            ThreadPoolManager.getsInstance().cancel(prun);
        }
    }

    //攻略详情
    class ArticleRun implements Runnable {
        private String method;

        ArticleRun(String method) {
            this.method = method;
        }

        @Override
        public void run() {
            // The reply is put into a Message with what = 1 and sent to myHandler, which calls
            // parseData on the activity's thread.
            HttpUtil.getDatasync(RaidersContentActivity.this, method, new HttpUtil.HttpUtilInterface() {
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

    //收藏
    class PreservationRun implements Runnable {
        private String json;

        PreservationRun(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            // Posts the JSON body to "Preservation/Push"; the reply comes back through myHandler
            // with what = 2.
            HttpUtil.postDataWithParame(RaidersContentActivity.this, "Preservation/Push", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    //数据返回后在UI线程操作UI
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    msg.what = 2;
                    myHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * The Handler is built without a Looper argument while the activity is constructed, so it is
     * bound to the main thread's looper. Code 1 carries a detail reply and 2 a favourite reply;
     * other codes are ignored.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    parseData(msg.getData().getString("result"));
                    break;
                case 2:
                    preservationparseData(msg.getData().getString("result"));
                    break;
            }
        }

    };

    @Override
    public void onBackPressed() {
        //动画退出
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        // Closes the screen; the transition set just before gives the slide-to-the-right exit.
        finish();
    }
}
