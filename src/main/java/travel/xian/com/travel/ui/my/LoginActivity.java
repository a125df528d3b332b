// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.ui.my;

public class LoginActivity extends travel.xian.com.travel.BaseActivity {
}
