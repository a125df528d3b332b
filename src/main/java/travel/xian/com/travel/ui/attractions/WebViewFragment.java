// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.ui.attractions;

import android.support.v4.app.Fragment;

public class WebViewFragment extends Fragment {
    public static WebViewFragment newInstance(String param1, String param2) { return new WebViewFragment(); }
    public void OnScrollListener() {}
}
