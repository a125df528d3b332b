/*
 * Runs the sign-in screen inside the BaseActivity frame. The login form and the registration
 * fragment share the screen, and setTab swaps which one is visible. signIn validates the phone and
 * password and posts them as JSON on the thread pool. The reply returns through handler to
 * parseData, which saves the user and credentials, sets Common.IS_UP_DATA and closes the screen.
 * The registration fragment drives the loading overlay through onFragmentInteraction.
 */
package travel.xian.com.travel.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.Common;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.VerificationUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * 登录（手机号、密码），注册部分是 RegisterFragment
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnFragmentInteractionListener {
    private EditText login_phone, login_pass;
    private TextView login_tab, register_tab;
    private View login_layout, register_content;
    /**
     * Latest sign-in request, kept so onDestroy can cancel it.
     */
    private SignInRun run;
    /**
     * Captured in signIn and read again in parseData, so a success saves exactly what was
     * submitted even if the fields were edited after sending.
     */
    private String phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleContent("登录", View.GONE);
        viewInfo();
        // Hides the loading overlay, which the base layout shows on opening, until a request
        // starts.
        setProgressVisibility(View.GONE);
    }

    private void viewInfo() {
        login_phone = ViewUtls.find(this, R.id.login_phone);
        login_pass = ViewUtls.find(this, R.id.login_pass);
        login_tab = ViewUtls.find(this, R.id.login_tab);
        register_tab = ViewUtls.find(this, R.id.register_tab);
        login_layout = ViewUtls.find(this, R.id.login_layout);
        register_content = ViewUtls.find(this, R.id.register_content);
        ViewUtls.find(this, R.id.activity_return).setOnClickListener(this);
        ViewUtls.find(this, R.id.login_but).setOnClickListener(this);
        ViewUtls.find(this, R.id.forget_pass).setOnClickListener(this);
        login_tab.setOnClickListener(this);
        register_tab.setOnClickListener(this);
        // The registration fragment is added here into register_content and stays attached while
        // hidden, so switching tabs keeps its input.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.register_content, RegisterFragment.newInstance(0, "")).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_return:
                onBackPressed();
                break;
            case R.id.login_tab:
                setTab(true);
                break;
            case R.id.register_tab:
                setTab(false);
                break;
            case R.id.login_but:
                signIn();
                break;
            case R.id.forget_pass:
                Intent intent = new Intent(this, SetPassActivity.class);
                intent.putExtra(SetPassActivity.OPEN_TYPE, 0);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;
        }
    }

    /**
     * 登录与注册切换
     */
    private void setTab(boolean login) {
        int text01 = ContextCompat.getColor(this, R.color.text01);
        int text02 = ContextCompat.getColor(this, R.color.text02);
        // The active tab gets text01 and the other gets text02.
        login_tab.setTextColor(login ? text01 : text02);
        register_tab.setTextColor(login ? text02 : text01);
        login_layout.setVisibility(login ? View.VISIBLE : View.GONE);
        register_content.setVisibility(login ? View.GONE : View.VISIBLE);
    }

    private void signIn() {
        try {
            phone = login_phone.getText().toString();
            password = login_pass.getText().toString();
            // Checks run in order and stop at the first failure with a toast: empty phone, then
            // phone format, then blank password. A password of only spaces counts as empty, but a
            // valid password is sent untrimmed.
            if (phone.equals("")) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!VerificationUtils.isMobileNo(phone)) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (password.trim().equals("")) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // When offline, CheckNet shows its network prompt and nothing is sent.
            if (CheckNet.isNetworkConnected(this)) {
                setProgressVisibility(View.VISIBLE);
                JSONObject obj = new JSONObject();
                // The body is a JSON object with phone and password keys holding the captured
                // text.
                obj.put("phone", phone);
                obj.put("password", password);
                run = new SignInRun(obj.toString());
                ThreadPoolManager.getsInstance().execute(run);
            } else {
                CheckNet.showOpenNetwork(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                parseData(msg.getData().getString("result"));
            }
        }
    };

    private void parseData(String result) {
        // A null result means the request failed, so only the overlay is hidden and no message is
        // shown.
        if (result == null) {
            setProgressVisibility(View.GONE);
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            // A missing code counts as success; any other code shows the server's message and
            // leaves the screen open.
            if (obj.optInt("code", 0) == 0) {
                // A missing data object throws at toString; the catch prints it and the finally
                // block still hides the overlay.
                UserBen userBen = new Gson().fromJson(obj.optJSONObject("data").toString(), UserBen.class);
                UserUtils.sarvUserInfo(this, userBen);
                SharedPreferencesUtil.putString(this, "account", phone);
                SharedPreferencesUtil.putString(this, "password", password);
                Common.IS_UP_DATA = true;
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                // Closes through onBackPressed so the exit animation matches the back button.
                onBackPressed();
            } else {
                Toast.makeText(this, obj.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success, server errors and exceptions alike, so a non-null reply always
            // removes the overlay.
            setProgressVisibility(View.GONE);
        }
    }

    class SignInRun implements Runnable {
        private String json;

        SignInRun(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            // Posts the JSON to Account/SignIn and passes the result to handler under the key
            // result with what 1, so parsing runs on the handler's thread.
            HttpUtil.postDataWithParame(LoginActivity.this, "Account/SignIn", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Compares the whole URI string with PROGRESS_SHOW and PROGRESS_HIDE; any other URI is
        // ignored.
        if (uri.toString().equals(PROGRESS_SHOW)) {
            setProgressVisibility(View.VISIBLE);
        } else if (uri.toString().equals(PROGRESS_HIDE)) {
            setProgressVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (run != null) {
            ThreadPoolManager.getsInstance().cancel(run);
        }
    }

    @Override
    public void onBackPressed() {
        // The animation is set before finish to replace the default close transition; both the
        // title bar's back arrow and the system back key end here.
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        finish();
    }
}
