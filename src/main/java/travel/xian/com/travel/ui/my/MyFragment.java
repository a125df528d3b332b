/*
 * The "me" tab: it shows either a login entry or the signed-in member's avatar, nickname and ID,
 * and routes taps on its three items to other screens. The header is rebuilt by showUser from the
 * stored login state whenever the tab becomes visible again, through onResume or onHiddenChanged.
 * The data and collection screens need a member, so open sends the user to login first when nobody
 * is signed in, while settings opens for anyone.
 */
package travel.xian.com.travel.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.ViewUtls;

/**
 * “我”：未登录时是登录入口，登录后是头像、昵称和编号；个人资料、收藏、设置
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    /**
     * Looked up once in onCreateView; showUser reads them, so it only works after the view has
     * been created.
     */
    private View login_but, user_layout;
    private ImageView my_icon;
    private TextView my_name, my_id;

    /**
     * 两个参数与其他标签页的 newInstance 一致，这里不用
     */
    public static MyFragment newInstance(String param1, String param2) {
        return new MyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        login_but = ViewUtls.find(view, R.id.login_but);
        user_layout = ViewUtls.find(view, R.id.user_layout);
        my_icon = ViewUtls.find(view, R.id.my_icon);
        my_name = ViewUtls.find(view, R.id.my_name);
        my_id = ViewUtls.find(view, R.id.my_id);
        login_but.setOnClickListener(this);
        ViewUtls.find(view, R.id.my_data_item).setOnClickListener(this);
        ViewUtls.find(view, R.id.my_collection_item).setOnClickListener(this);
        ViewUtls.find(view, R.id.my_set_item).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, for example after returning from another activity,
        // so a login or logout made elsewhere shows up here.
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs by hiding and showing fragments does not call onResume, so the header is
        // also refreshed when this fragment becomes visible.
        if (!hidden) {
            showUser();
        }
    }

    /**
     * 显示当前登录的用户；没有头像时按性别用默认头像
     */
    private void showUser() {
        boolean landed = UserUtils.isLanded(getActivity());
        // Exactly one of the two views is visible. When logged out the login button shows, the
        // user block is gone, and the method returns before reading any member data.
        login_but.setVisibility(landed ? View.GONE : View.VISIBLE);
        user_layout.setVisibility(landed ? View.VISIBLE : View.GONE);
        if (!landed) {
            return;
        }
        UserUtils.showUserAvatar(getActivity(), my_icon);
        my_name.setText(SharedPreferencesUtil.getString(getActivity(), UserUtils.NICK_NAME));
        // The ID is stored as an int, so a member with id 42 shows "ID：42".
        my_id.setText("ID：" + SharedPreferencesUtil.getInt(getActivity(), UserUtils.ID));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_but:
                UserUtils.startLongin(getActivity());
                break;
            case R.id.my_data_item:
                open(MyDataActivity.class, true);
                break;
            case R.id.my_collection_item:
                open(CollectionActivity.class, true);
                break;
            case R.id.my_set_item:
                open(SetActivity.class, false);
                break;
        }
    }

    /**
     * needMember is true for the data and collection items and false for settings, so settings can
     * be opened without logging in.
     */
    private void open(Class<?> cls, boolean needMember) {
        if (needMember && !UserUtils.isLanded(getActivity())) {
            UserUtils.startLongin(getActivity());
            return;
        }
        startActivity(new Intent(getActivity(), cls));
        // Called right after startActivity so that the slide-in animation applies to this
        // transition.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
    }
}
