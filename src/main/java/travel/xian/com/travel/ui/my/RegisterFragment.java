/*
 * Runs phone-number registration: the user types a phone number, requests an SMS verification
 * code, then submits phone, code and a matching password. Each request is built as JSON on the UI
 * thread and posted by a VerificationRun or RegisterRun on the ThreadPoolManager pool. The
 * response text comes back through handlerRegister, where msg.what picks the parser: 2 for the
 * code request, 1 for registration. The iscode and isCountDownTimer flags are shared by the text
 * watcher, the click handler, the code-response parser and the 60-second countdown, and decide
 * whether the code button works and how it is coloured. The host must implement
 * OnFragmentInteractionListener, which gets the showProgress and hideProgress URIs around each
 * request.
 */
package travel.xian.com.travel.ui.my;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.Common;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.VerificationUtils;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * 注册页面
 *
 */
public class RegisterFragment extends Fragment implements View.OnClickListener{

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private int type;
    private String mParam2;
      /**
       * Countdown length and tick period in milliseconds; onTick shows millisUntilFinished / 1000,
       * which truncates, so 59999 ms left is shown as 59s.
       */
      private final  long COUNT = 60000;
    private final  long INTERVAL =  1000;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private EditText user_phone;
    private EditText user_codes_text;
    private EditText txtPassword;
    private EditText txtConfirm;
    private Button registerButton;
    private Button codes_but;
    /**
     * Set true by the text watcher once the phone field reaches 11 characters, and again after a
     * failed or null code response. Cleared by the click that sends a request and by shorter
     * input, so onClick sends only while it is true.
     */
    private boolean iscode;
    /**
     * True while the resend countdown runs; it keeps the watcher and the failure paths from
     * restoring the active button colours mid-countdown.
     */
    private boolean isCountDownTimer;
    private CountDownTimer countDownTimer;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(int param1, String param2) {
        // The arguments are read back in onCreate only when present, so a fragment built with the
        // empty constructor keeps type at 0.
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // mContext is taken after onAttach and used for toasts, system services and the network
        // check, so it must be set before onCreateView runs.
        mContext = getContext();
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    InputMethodManager imm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.phoneregister, container, false);
        imm = (InputMethodManager)  mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        user_phone = view.findViewById(R.id.user_phone);
        txtPassword = view.findViewById(R.id.email_first_setpass);
        txtConfirm = view.findViewById(R.id.email_first_confirmpass);
         user_codes_text = view.findViewById(R.id.user_codes_text);
        codes_but = view.findViewById(R.id.codes_but);
        registerButton = view.findViewById(R.id.email_first_submit);
        // Both buttons route to this fragment's onClick, which switches on the view id.
        codes_but.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // The watcher arms the code button on length alone; the mobile-number format check happens
        // only in getPhone.
        user_phone.addTextChangedListener(new EditChangedListener());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.codes_but:
                // Clearing iscode before the request makes repeated taps send nothing until a
                // response or a text change sets it again; the button is greyed meanwhile.
                if (iscode){
                    iscode=false;
                    codes_but.setTextColor( getResources().getColor(R.color.text02));
                    codes_but.setBackgroundResource(R.drawable.background_selector18);
                    getPhone();
                }

                break;
            case R.id.email_first_submit:
                getRegisterContent();
                break;
        }

    }

    private String password;
    private String phone;
    /**
     * 获取注册的内容
     */
    private void getRegisterContent() {
        // Checks run in this order: phone present, phone format, code, password, confirmation,
        // equality. The first failure shows a toast and returns with no request. Phone and
        // password are kept in fields because parseData stores them after a successful
        // registration.
        try {
            password = txtPassword.getText().toString();
            String confirm = txtConfirm.getText().toString();
            phone = user_phone.getText().toString();
            String code = user_codes_text.getText().toString();
            if (phone == null || phone.equals("")) {
                Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }else{
                if (!VerificationUtils.isMobileNo(phone)) {
                    Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (code==null || code.trim().equals("") ){
                Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (password ==null || password.trim().equals("") ){
                Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (confirm ==null || confirm.trim().equals("") ){
                Toast.makeText(mContext, "请输入确认密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // Blank checks trim, but this comparison and the sent password do not, so " ab" and
            // "ab" count as different passwords.
            if (!password.equals(confirm)) {
                Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            if (CheckNet.isNetworkConnected(mContext)) {
                // Progress is shown before the request; parseData hides it in its finally block or
                // on a null result.
                mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone", phone);
                jsonObject.put("password", password);
                jsonObject.put("code",code);
                jsonObject.put("category",1);
                regRun = new RegisterRun(jsonObject.toString());
                // Kept in regRun so onDetach can cancel it.
                ThreadPoolManager.getsInstance().execute(regRun);
            } else {
                CheckNet.showOpenNetwork(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty field does nothing and an invalid number only shows a toast. In those cases, and
     * when offline, iscode stays false from onClick, so the button stays grey until the phone text
     * changes.
     */
    protected void getPhone() {
        try {
            String phone = user_phone.getText().toString();
            if (phone!=null && !phone.equals("")){
                if (VerificationUtils.isMobileNo(phone)){
                    if (CheckNet.isNetworkConnected(mContext)) {
                        mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("phone", phone);
                        // Kept in run so onDetach can cancel it.
                        run = new VerificationRun(jsonObject.toString());
                        ThreadPoolManager.getsInstance().execute(run);
                    } else {
                        CheckNet.showOpenNetwork(mContext);
                    }
                }else{
                    Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析获取验证码
     * @param data
     */
    private void getSMSParseData(String data) {
        // A null result re-arms the button, recolouring it only if no countdown is running, and
        // hides progress.
        if (data==null){
            iscode = true;
            if (!isCountDownTimer) {
                codes_but.setTextColor(getResources().getColor(R.color.white));
                codes_but.setBackgroundResource(R.drawable.background_selector18_host);
            }
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", 0);
            // optInt defaults to 0, so a reply with no code field counts as success and starts the
            // countdown.
            if (code == 0) {
                Toast.makeText(mContext, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                sendCodes();
            } else {
                String message = jsonObject.optString("message");
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                iscode = true;
                if (!isCountDownTimer) {
                    codes_but.setTextColor(getResources().getColor(R.color.white));
                    codes_but.setBackgroundResource(R.drawable.background_selector18_host);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
        }
    }

    private void sendCodes() {
        // Disabling the button blocks clicks for the whole countdown, whatever iscode holds.
        codes_but.setEnabled(false);
        isCountDownTimer = true;
        codes_but.setTextColor(getResources().getColor(R.color.text02));
        codes_but.setBackgroundResource(R.drawable.background_selector18);
        countDownTimer = new CountDownTimer(COUNT, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 45300 ms left gives 45300 / 1000 = 45, shown as 重新发送45s.
                codes_but.setText("重新发送"+String.valueOf(millisUntilFinished / 1000)+"s");
            }

            @Override
            public void onFinish() {
                codes_but.setText("获取验证码");
                codes_but.setEnabled(true);
                isCountDownTimer =false;
                // Active colours return only if iscode was set again meanwhile, for example by
                // editing the phone field. Otherwise the button is enabled but grey, and onClick
                // ignores it until the text changes.
                if (iscode) {
                    codes_but.setTextColor(getResources().getColor(R.color.white));
                    codes_but.setBackgroundResource(R.drawable.background_selector18_host);
                }

            }
        };
        countDownTimer.start();
    }

    /**
     * 解析数据
     * @param data
     */
    private void parseData(String data) {
        // A null result only hides progress and leaves the entered data for another attempt.
        if (data==null){
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", 0);
            if (code == 0) {
                // On success the data object is mapped to UserBen with Gson and saved through
                // UserUtils. The phone and password taken in getRegisterContent are then stored
                // under account and password.
                JSONObject resultJson = jsonObject.optJSONObject("data");
                Gson gson = new Gson();
                UserBen userBen = gson.fromJson(resultJson.toString(), UserBen.class);
                UserUtils.sarvUserInfo(getActivity(),userBen);
                SharedPreferencesUtil.putString(mContext, "account", phone);
                SharedPreferencesUtil.putString(mContext, "password", password);
                Common.IS_UP_DATA = true;
                Toast.makeText(getActivity(),"登录成功",Toast.LENGTH_SHORT).show();

                // Leaves the screen through the activity's back handling once the account is
                // stored.
                getActivity().onBackPressed();
            } else {
                String message = jsonObject.optString("message");
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
        }

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener fails at attach with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing mListener makes handlerRegister drop responses that arrive later. Pending
        // requests and the countdown are cancelled too, so onTick and onFinish no longer update
        // the detached view.
        mListener = null;
        if (run!=null){
            ThreadPoolManager.getsInstance().cancel(run);
        }

        if (regRun!=null){
            ThreadPoolManager.getsInstance().cancel(regRun);
        }
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }
    private VerificationRun run;
    private RegisterRun regRun;
    /**
     * Posts the phone JSON to Verification/Registration and passes the response text to
     * handlerRegister as what 2 under the key result.
     */
    class VerificationRun implements Runnable {
        private String json;

        VerificationRun(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            HttpUtil.postDataWithParame(getActivity(), "Verification/Registration", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String response) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response);
                    msg.setData(bundle);
                    msg.what = 2;
                    handlerRegister.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Same pattern as VerificationRun, posting to Member/Register and tagging the reply what 1.
     */
    class RegisterRun implements Runnable {
        private String json;

        RegisterRun(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            HttpUtil.postDataWithParame(getActivity(), "Member/Register", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String response) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response);
                    msg.setData(bundle);
                    msg.what = 1;
                    handlerRegister.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the fragment,
     * and parsing and view updates run there. Any what value other than 1 or 2 is ignored.
     */
    Handler handlerRegister = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After onDetach the listener is null, so late responses stop here and never touch
            // views or the host.
            if (mListener==null){
                return;
            }
            switch (msg.what) {
                case 1:
                    parseData(msg.getData().getString("result"));
                    break;
                case 2:
                    getSMSParseData(msg.getData().getString("result"));
                    break;
            }
        }
    };

    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing the 11th character arms the button. Deleting one greys it again even during
            // the countdown, while re-arming during the countdown leaves colours for onFinish.
            if (s.length() >= 11) {
                iscode=true;
                if (!isCountDownTimer) {
                    codes_but.setTextColor(getResources().getColor(R.color.white));
                    codes_but.setBackgroundResource(R.drawable.background_selector18_host);
                }
            }else{
                iscode = false;
                codes_but.setTextColor( getResources().getColor(R.color.text02));
                codes_but.setBackgroundResource(R.drawable.background_selector18);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
