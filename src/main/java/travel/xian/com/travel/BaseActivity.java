/*
 * Wraps every screen in a shared frame. onCreate inflates the frame and keeps its title bar, title
 * text, right-hand icon, loading overlay and content container. setContentView is redirected so a
 * subclass layout lands inside that container. A subclass must call super.onCreate before its own
 * setContentView, because the container is only found in onCreate.
 */
package travel.xian.com.travel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 所有页面的基类：顶部标题栏（返回、标题、右侧图标），内容区，加载中遮罩（打开时显示）
 */
public class BaseActivity extends FragmentActivity {
    private View title_layout;
    private TextView activity_title;
    private View activity_share;
    private View progress_layout;
    private ViewGroup base_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly, because the override below would inflate into
        // base_content, which is still null at this point.
        super.setContentView(R.layout.activity_base);
        title_layout = findViewById(R.id.title_layout);
        activity_title = findViewById(R.id.activity_title);
        activity_share = findViewById(R.id.activity_share);
        progress_layout = findViewById(R.id.progress_layout);
        base_content = findViewById(R.id.base_content);
    }

    /**
     * 页面内容放进标题栏下面的内容区
     */
    @Override
    public void setContentView(int layoutResID) {
        // Clears the container so a second call replaces the earlier page instead of stacking on
        // top of it.
        base_content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, base_content, true);
    }

    public void setTitleVisibility(int visibility) {
        title_layout.setVisibility(visibility);
    }

    /**
     * @param title      标题
     * @param visibility 右侧图标 activity_share 的显示状态
     */
    public void setTitleContent(String title, int visibility) {
        activity_title.setText(title);
        activity_share.setVisibility(visibility);
    }

    public void setTitleText(String title) {
        activity_title.setText(title);
    }

    public void setProgressVisibility(int visibility) {
        progress_layout.setVisibility(visibility);
    }
}
