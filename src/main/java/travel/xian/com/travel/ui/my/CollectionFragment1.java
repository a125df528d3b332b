// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.ui.my;

public class CollectionFragment1 extends android.support.v4.app.Fragment {
    public static CollectionFragment1 newInstance(int a, String b) { return new CollectionFragment1(); }
}
