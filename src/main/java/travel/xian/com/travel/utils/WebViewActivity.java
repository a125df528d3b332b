// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.utils;

public class WebViewActivity extends travel.xian.com.travel.BaseActivity {
}
