// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.ui;

import android.support.v4.app.Fragment;

public class BlankFragment extends Fragment {
    public static BlankFragment newInstance(int param1, String param2) { return new BlankFragment(); }
    public void OnScrollListener() {}
}
