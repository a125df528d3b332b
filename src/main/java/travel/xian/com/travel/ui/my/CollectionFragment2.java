// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.ui.my;

public class CollectionFragment2 extends android.support.v4.app.Fragment {
    public static CollectionFragment2 newInstance(int a, String b) { return new CollectionFragment2(); }
}
