/*
 * Shows a single web page passed in the intent under a fixed title. Links inside the page load in
 * the same WebView, and the loading cover is removed when a page finishes.
 */
package travel.xian.com.travel.utils;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;

/**
 * 网页：显示 intent 中 url_str 的地址，标题栏带返回
 */
public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitleContent("详情", View.GONE);
        ViewUtls.find(this, R.id.activity_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView web_view = ViewUtls.find(this, R.id.web_view);
        // 页面内的链接仍在本页打开，加载完成后去掉加载遮罩
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page load, including links followed inside the page.
                setProgressVisibility(View.GONE);
            }
        });
        web_view.loadUrl(getIntent().getStringExtra("url_str"));
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        finish();
    }
}
