// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.ui.my;

import android.support.v4.app.Fragment;

public class MyFragment extends Fragment {
    public static MyFragment newInstance(String param1, String param2) { return new MyFragment(); }
    public void OnScrollListener() {}
}
