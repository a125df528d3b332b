/*
 * Shows one HTML string in a WebView: newInstance stores it in the arguments, and onCreateView
 * loads it into the inflated view.
 */
package travel.xian.com.travel.ui.attractions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import travel.xian.com.travel.R;

/**
 * 详情页的一个标签：WebView 显示一段 HTML，空内容什么也不显示
 */
public class WebViewFragment extends Fragment {
    private static final String ARG_HTML = "html";

    public static WebViewFragment newInstance(String html, String param2) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HTML, html);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_web_view, container, false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // getArguments is expected to be non-null, which holds when the fragment is built through
        // newInstance.
        String html = getArguments().getString(ARG_HTML);
        if (html != null && html.length() > 0) {
            // Loads the content as data decoded as UTF-8, so non-ASCII text displays correctly;
            // null or empty HTML leaves the view blank.
            webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        }
        return webView;
    }
}
