/*
 * Lets the user either reset a forgotten password with an SMS code or change the password of the
 * stored member, chosen by an int extra at launch. Typing 11 or more characters into the phone
 * field arms the code button; tapping it posts the phone to the server on a pool thread, and the
 * reply comes back through the handler as message 2, which starts a 60 second resend countdown on
 * success. Saving checks the fields and posts either a reset or a change request, and both replies
 * return as message 1 to one shared parser that closes the screen on success. The flags iscode and
 * isCountDownTimer together decide whether the code button looks active.
 */
package travel.xian.com.travel.ui.my;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.VerificationUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

public class SetPassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key: 0 or absent opens reset mode with phone and SMS code, and any positive
     * value opens change mode for the stored member.
     */
    public final static String OPEN_TYPE = "open_type";
    private int open_type = 0;
    private Button saveBut;
    private EditText ispass;
    private EditText newpass;
    private EditText user_codes_text;
    private EditText user_phone;
    private LinearLayout user_codes_layout;
    private Button codes_but;
    /**
     * True while the code button may send a request; the text watcher sets it at 11 or more
     * characters, a tap clears it, and failed SMS replies set it back.
     */
    private boolean iscode;
    private String phone;
    /**
     * The code button stays locked for 60000 ms, and its label is refreshed every 1000 ms.
     */
    private final long COUNT = 60000l;
    private final long INTERVAL = 1000l;
    /**
     * True while the countdown runs, so failure paths and the text watcher leave the button's grey
     * look in place until onFinish.
     */
    private boolean isCountDownTimer;
    private CountDownTimer time;
    private int type = 2;
    private String MemberId = null;
    private VerificationRun run;
    /**
     * Kept in a field so resetParseData can store the new password once the server confirms a
     * change.
     */
    private String newStr;
    private ResetPasswordRun resRun;
    private ChangePasswordRun cRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass);
        // Reset-mode title; viewInfo replaces it when the screen opens in change mode.
        setTitleContent("找加密码", View.GONE);
        open_type = getIntent().getIntExtra(OPEN_TYPE, 0);
        viewInfo();
        setProgressVisibility(View.GONE);
    }

    private void viewInfo() {
        if (open_type > 0) {
            setTitleText("修改密码");
        }
        ImageView return_btn = ViewUtls.find(this, R.id.activity_return);
        saveBut = findViewById(R.id.setpass_save);
        newpass = findViewById(R.id.setInfomation_newpass);
        ispass = findViewById(R.id.setInfomation_ispass);
        user_phone = findViewById(R.id.user_phone);
        user_codes_layout = findViewById(R.id.user_codes_layout);
        user_codes_text = findViewById(R.id.user_codes_text);
        codes_but = findViewById(R.id.codes_but);
        user_phone.addTextChangedListener(new EditChangedListener());
        codes_but.setOnClickListener(this);
        // Change mode needs no SMS code, so the code row is hidden, and the phone is filled from
        // stored preferences; TYPE_NULL stops the soft keyboard from editing it.
        if (open_type > 0) {
            user_codes_layout.setVisibility(View.GONE);
            phone = SharedPreferencesUtil.getString(this, "phone");
            user_phone.setText(phone);
            user_phone.setInputType(InputType.TYPE_NULL);
        }
        return_btn.setOnClickListener(this);
        saveBut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setpass_save:
                getSetPassContent();
                break;
            case R.id.activity_return:
                onBackPressed();
                break;
            case R.id.codes_but:
                // Clearing iscode and greying the button before the request blocks repeated taps
                // while one is pending. If getPhone returns early for an empty or invalid number
                // or no network, the button stays inactive until the phone text changes again.
                if (iscode) {
                    iscode = false;
                    codes_but.setTextColor(getResources().getColor(R.color.text02));
                    codes_but.setBackgroundResource(R.drawable.background_selector18);
                    getPhone();
                }
                break;
        }

    }

    /**
     * 发送验证码
     */
    private void sendCodes() {
        // Disabling the button makes taps ignored for the whole countdown, separately from the
        // iscode flag.
        codes_but.setEnabled(false);
        isCountDownTimer = true;
        codes_but.setTextColor(getResources().getColor(R.color.text02));
        codes_but.setBackgroundResource(R.drawable.background_selector18);
        time = new CountDownTimer(COUNT, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows as 59s.
                codes_but.setText("重新发送" + String.valueOf(millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                codes_but.setText("获取验证码");
                codes_but.setEnabled(true);
                isCountDownTimer = false;
                // The active look comes back only if the phone field still holds 11 or more
                // characters; otherwise the button stays grey.
                if (iscode) {
                    codes_but.setTextColor(getResources().getColor(R.color.white));
                    codes_but.setBackgroundResource(R.drawable.background_selector18_host);
                }
            }
        };
        time.start();

    }

    protected void getPhone() {
        try {
            String phone = user_phone.getText().toString();
            if (phone == null || phone.equals("")) {
                return;
            }
            // Only a number accepted by isMobileNo and a connected network lead to a request; the
            // progress indicator is hidden again in getSMSParseData.
            if (VerificationUtils.isMobileNo(phone)) {
                if (CheckNet.isNetworkConnected(this)) {
                    setProgressVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject();

                    object.put("phone", phone);

                    // The request runs on a pool thread, and its result comes back through the
                    // handler as message 2.
                    run = new VerificationRun(object.toString());
                    ThreadPoolManager.getsInstance()
                            .execute(run);
                } else {
                    CheckNet.showOpenNetwork(this);
                }
            } else {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on the main thread, so replies from pool threads are handled where views may be
     * touched: message 1 carries a reset or change reply, and message 2 carries an SMS reply.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    resetParseData(msg.getData().getString("result"));
                    break;
                case 2:
                    getSMSParseData(msg.getData().getString("result"));
                    break;
            }
        }
    };

    /**
     * A null result is handled as a failure: the button is re-armed and the progress indicator
     * hidden. A missing "code" defaults to 0 and counts as success, so {} starts the countdown,
     * while {"code":1,"message":"m"} shows m and re-arms the button.
     */
    private void getSMSParseData(String result) {
        if (result == null) {
            iscode = true;
            if (!isCountDownTimer) {
                codes_but.setTextColor(getResources().getColor(R.color.white));
                codes_but.setBackgroundResource(R.drawable.background_selector18_host);
            }
            setProgressVisibility(View.GONE);
            return;
        }
        try {

            JSONObject object = new JSONObject(result);
            int code = object.optInt("code", 0);
            if (code == 0) {
                Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                sendCodes();
            } else {
                Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT)
                        .show();
                iscode = true;
                if (!isCountDownTimer) {
                    codes_but.setTextColor(getResources().getColor(R.color.white));
                    codes_but.setBackgroundResource(R.drawable.background_selector18_host);
                }
            }
        } catch (Exception e) {
            // A reply that fails to parse re-arms the button the same way as a server error.
            e.printStackTrace();
            iscode = true;
            if (!isCountDownTimer) {
                codes_but.setTextColor(getResources().getColor(R.color.white));
                codes_but.setBackgroundResource(R.drawable.background_selector18_host);
            }
        } finally {
            // Runs on every non-null path, success, error or parse failure.
            setProgressVisibility(View.GONE);
        }
    }

    /**
     * Checks run in this order: phone present, phone format and SMS code (reset mode only), both
     * passwords non-empty, then both equal; the first failure shows a toast and stops. Passwords
     * are trimmed, but the phone is not, and the code is trimmed only for the emptiness check.
     */
    private void getSetPassContent() {
        newStr = newpass.getText().toString().trim();
        String isStr = ispass.getText().toString().trim();

        String codes = user_codes_text.getText().toString();
        phone = user_phone.getText().toString();
        // A change (open_type > 0) goes by member id and sends no phone, so a member with no bound
        // phone can change the password too.
        if (open_type > 0 || phone != null && !phone.equals("")) {
            if (open_type == 0 && !VerificationUtils.isMobileNo(phone)) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (open_type == 0 && (codes == null || codes.trim().equals(""))) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Both fields must be non-empty after trimming, so a password of only spaces is
            // refused.
            if (!"".equals(newStr) && !"".equals(isStr)) {
                if (newStr.equals(isStr)) {
                    if (open_type == 0) {
                        ResetPassword(phone, newStr, codes);
                    } else {
                        // The old password sent is the one held in preferences, not one typed by
                        // the user, together with the stored member id.
                        ChangePassword(
                                SharedPreferencesUtil.getInt(this, UserUtils.ID),
                                SharedPreferencesUtil.getString(this, "password"),
                                newStr);
                    }
                } else {
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        }
    }

    private void ResetPassword(String phone, String newpass, String code) {
        try {
            if (CheckNet.isNetworkConnected(this)) {
                setProgressVisibility(View.VISIBLE);
                JSONObject object = new JSONObject();
                // The constant category 1 is always sent with a reset, alongside phone, new
                // password and SMS code.
                object.put("category", 1);
                object.put("phone", phone);
                object.put("password", newpass);
                object.put("code", code);
                resRun = new ResetPasswordRun(object.toString());
                ThreadPoolManager.getsInstance().execute(resRun);
            } else {
                CheckNet.showOpenNetwork(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies from both reset and change, since both arrive as message 1; as with SMS
     * replies, a missing "code" counts as success. A null result only hides the progress indicator
     * and shows no message.
     */
    private void resetParseData(String result) {
        if (result == null) {
            setProgressVisibility(View.GONE);
            return;
        }
        try {

            JSONObject object = new JSONObject(result);
            int code = object.optInt("code", 0);
            if (code == 0) {
                // Only change mode updates the stored password, so the next change sends the new
                // value as oldPassword.
                if (open_type > 0) SharedPreferencesUtil.putString(this, "password", newStr);
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                // On success the screen closes through onBackPressed, with its slide animation.
                onBackPressed();
            } else {
                Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setProgressVisibility(View.GONE);
        }
    }

    private void ChangePassword(int member, String oldPassword, String newPassword) {
        try {
            if (CheckNet.isNetworkConnected(this)) {
                setProgressVisibility(View.VISIBLE);
                JSONObject object = new JSONObject();
                object.put("memberId", member);
                object.put("oldPassword", oldPassword);
                object.put("newPassword", newPassword);
                cRun = new ChangePasswordRun(object.toString());
                ThreadPoolManager.getsInstance().execute(cRun);
            } else {
                CheckNet.showOpenNetwork(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each pending request and the countdown are cancelled when the screen is destroyed, so
        // that timer ticks no longer touch this screen's views.
        if (run != null) {
            ThreadPoolManager.getsInstance().cancel(run);

        }
        if (resRun != null) {
            ThreadPoolManager.getsInstance().cancel(resRun);

        }
        if (cRun != null) {
            ThreadPoolManager.getsInstance().cancel(cRun);

        }
        if (time != null) {
            time.cancel();
        }
    }


    /**
     * Posts the phone JSON to the password-recovery endpoint and forwards the raw result string,
     * which may be null, to the handler as message 2.
     */
    class VerificationRun implements Runnable {

        private String json;

        VerificationRun(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            HttpUtil.postDataWithParame(SetPassActivity.this,
                    "Account/ForgetPassword", json, new HttpUtil.HttpUtilInterface() {

                        @Override
                        public void onResponse(String result) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("result", result);
                            msg.setData(data);
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * Posts phone, new password and code to the reset endpoint; the reply goes to the handler as
     * message 1.
     */
    class ResetPasswordRun implements Runnable {

        private String json;

        ResetPasswordRun(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            HttpUtil.postDataWithParame(SetPassActivity.this,
                    "Member/ResetPassword", json, new HttpUtil.HttpUtilInterface() {

                        @Override
                        public void onResponse(String result) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("result", result);
                            msg.setData(data);
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * Posts member id, old and new password to the change endpoint; it also uses message 1, so
     * resetParseData handles its reply.
     */
    class ChangePasswordRun implements Runnable {

        private String json;

        ChangePasswordRun(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            HttpUtil.postDataWithParame(SetPassActivity.this,
                    "Member/ChangePassword", json, new HttpUtil.HttpUtilInterface() {

                        @Override
                        public void onResponse(String result) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("result", result);
                            msg.setData(data);
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * Arms the code button by length alone: typing the 10th character leaves it grey, and the 11th
     * makes it active. The real format check happens only in getPhone.
     */
    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() >= 11) {
                iscode = true;
                // During a countdown only the flag changes; the white look is applied later by
                // onFinish.
                if (!isCountDownTimer) {
                    codes_but.setTextColor(getResources().getColor(R.color.white));
                    codes_but.setBackgroundResource(R.drawable.background_selector18_host);
                }
            } else {
                // Below 11 characters the button greys even during a countdown, and onFinish then
                // keeps it grey because iscode is false.
                iscode = false;
                codes_but.setTextColor(getResources().getColor(R.color.text02));
                codes_but.setBackgroundResource(R.drawable.background_selector18);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        finish();
    }
}
