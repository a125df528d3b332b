/*
 * Binds a phone number to the logged-in member in two steps: requesting an SMS code, then
 * submitting the number with that code. Each step checks the input, then runs a Runnable on
 * ThreadPoolManager that posts JSON through HttpUtil. The reply reaches handler as message 2 for
 * the SMS request or 1 for the bind, and is parsed on the main thread. The flags iscode and
 * isCountDownTimer together decide the code button's look: the text watcher sets iscode once the
 * number reaches 11 characters, and a 60-second CountDownTimer disables the button after a code is
 * sent.
 */
package travel.xian.com.travel.ui.my;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 绑定手机
 */
public class BindingPhone extends BaseActivity implements View.OnClickListener{
	private Button codes_but;
	private EditText user_codes_text, user_phone;
	private Button saveBut;
	/**
	 * True when the number field holds at least 11 characters and no code request is pending.
	 * onClick clears it before sending, so a second tap cannot send again, and getSMSParseData
	 * sets it back when a request fails.
	 */
	private boolean iscode;// 验证码是否可点击
	/**
	 * Set from sendCodes until the timer's onFinish. While it is set, the code button is not given
	 * its active style, so the countdown keeps its grey look.
	 */
	private boolean isCountDownTimer;//是否在重新发送中
	/**
	 * With INTERVAL this gives a 60000 ms countdown that ticks once per second.
	 */
	private final long COUNT = 1000 * 60; // 1分钟
	private final long INTERVAL = 1000; // 1秒间隔
	private String MemberId = null;
	private int open_type;
	private VerificationRun run;//发送验证码
	private BindingMobileRun bindRun;//绑定手机号
	private CountDownTimer timer;//倒计时
	/**
	 * Holds the number last read by getPhone or getBindingContent; bindParseData saves this value
	 * after a successful bind.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone);
		setTitleContent("绑定手机", View.GONE);
		viewInfo();
		setProgressVisibility(View.GONE);
	}

	/**
	 * 初始化布局
	 *
	 */
	private void viewInfo(){
		ImageView back_but = ViewUtls.find(this, R.id.activity_return);
		saveBut = findViewById(R.id.setpass_save);
		user_phone = findViewById(R.id.user_phone);
		codes_but = findViewById(R.id.codes_but);
		user_codes_text = findViewById(R.id.user_codes_text);
		user_phone.addTextChangedListener(new EditChangedListener());

		back_but.setOnClickListener(this);
		codes_but.setOnClickListener(this);
		saveBut.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.activity_return: onBackPressed(); break;
			case R.id.codes_but: // 获取验证码
				// The button stays enabled until a code is sent, so this flag is what blocks taps
				// on a short number or during a pending request.
				if (iscode) {
					iscode = false;
					codes_but.setTextColor(getResources().getColor(R.color.text02));
					codes_but.setBackgroundResource(R.drawable.background_selector18);
					getPhone();
				}
				break;
			case R.id.setpass_save: // 绑定
				getBindingContent(); break;
		}
	}

	/**
	 *  验证码发送后开始倒计时
	 */
	private void sendCodes() {
		// Disabling the button stops clicks for the whole countdown; onFinish enables it again.
		codes_but.setEnabled(false);
		isCountDownTimer = true;
		codes_but.setTextColor(getResources().getColor(R.color.text02));
		codes_but.setBackgroundResource(R.drawable.background_selector18);

		timer = new CountDownTimer(COUNT, INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59999 ms left is shown as "重新发送59s".
				codes_but.setText("重新发送" + String.valueOf((millisUntilFinished / 1000)) + "s");
			}
			@Override
			public void onFinish() {
				codes_but.setText("获取验证码");
				codes_but.setEnabled(true);
				isCountDownTimer = false;
				// The button gets its active style back only if the number still has 11 or more
				// characters; otherwise it stays grey until the watcher sees enough characters.
				if (iscode) {
					codes_but.setTextColor(getResources().getColor(R.color.white));
					codes_but.setBackgroundResource(R.drawable.background_selector18_host);
				}
			}
		}.start();
	}

	/**
	 * 手机号码变化动作
	 */
	class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the length is checked here; the number's format is checked by
			// VerificationUtils.isMobileNo when a request is made.
			if (s.length() >= 11) {
				iscode = true;
				// Skipped during a countdown, so typing does not make the disabled button look
				// active.
				if (!isCountDownTimer) {
					codes_but.setTextColor(getResources().getColor(R.color.white));
					codes_but.setBackgroundResource(R.drawable.background_selector18_host);
				}
			} else {
				// Shortening the number always greys the button and clears iscode, even during a
				// countdown, so onFinish then leaves it grey.
				iscode = false;
				codes_but.setTextColor(getResources().getColor(R.color.text02));
				codes_but.setBackgroundResource(R.drawable.background_selector18);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 *  确认绑定
	 */
	private void getBindingContent() {
		String code = user_codes_text.getText().toString();
		phone = user_phone.getText().toString();
		if (phone != null && !phone.equals("")) {
			if(VerificationUtils.isMobileNo(phone)){
				// When open_type is 0, its default value, a blank or whitespace-only code is
				// rejected before any request is sent.
				if (open_type==0) {
					if (code == null || code.trim().equals("")) {
						Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				BindingMobile(phone, code);
			}else{
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}
	}

	// 绑定手机号
	private void BindingMobile(String phone,String code) {
		try{
			// The member id is read from SharedPreferences under UserUtils.ID and sent as
			// "memberId" together with the number and the code.
			int memberid=SharedPreferencesUtil.getInt(this, UserUtils.ID);
			if (CheckNet.isNetworkConnected(this)) {
				// The progress view stays visible until bindParseData hides it.
				setProgressVisibility(View.VISIBLE);
				JSONObject tmpobject = new JSONObject();
				tmpobject.put("phone", phone);
				tmpobject.put("memberId", memberid);
				tmpobject.put("code", code);
				bindRun=new BindingMobileRun(tmpobject.toString());
				ThreadPoolManager.getsInstance().execute(bindRun);
			} else {
				CheckNet.showOpenNetwork(this);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	class BindingMobileRun implements Runnable {
		private String json;
		BindingMobileRun(String json) {
			this.json = json;
		}
		@Override
		public void run() {
			// Runs on a pool thread, so the reply is passed to handler and parsed, with
			// its Toast, on the main thread.
			HttpUtil.postDataWithParame(BindingPhone.this, "Member/BindingMobile", json, new HttpUtil.HttpUtilInterface() {
				@Override
				public void onResponse(String content) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("result", content);
					message.setData(bundle);
					message.what = 1;
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * The Handler is created in a field initializer with no Looper argument, so it runs on the
	 * thread that builds the activity. Message 1 carries a bind reply and 2 carries an SMS reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					bindParseData(msg.getData().getString("result"));
					break;
				case 2:
					getSMSParseData(msg.getData().getString("result"));
					break;
			}
		}
	};

	/**
	 * 绑定返回
	 */
	private void bindParseData(String result) {
		// A null reply only hides the progress view and shows no message.
		if (result == null) {
			setProgressVisibility(View.GONE);
			return;
		}
		try {
			JSONObject info = new JSONObject(result);
			// A reply with no "code" field defaults to 0 and so counts as success; any other value
			// shows the server's "message".
			int code = info.optInt("code", 0);
			if (code == 0) {
				Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
				SharedPreferencesUtil.putString(this, "phone", phone);
				// The number is stored under "phone" before the activity closes.
				onBackPressed();
			} else {
				String message = info.optString("message");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			setProgressVisibility(View.GONE);
		}
	}

	/**
	 * 发送验证码
	 */
	protected void getPhone() {
		try {
			phone = user_phone.getText().toString();
			int memberId=SharedPreferencesUtil.getInt(this, UserUtils.ID);
			// An empty number returns without a toast, while an invalid number gets one.
			if (null!=phone&&!phone.equals("")) {
				if(VerificationUtils.isMobileNo(phone)){
					if (CheckNet.isNetworkConnected(this)) {
						setProgressVisibility(View.VISIBLE);
						JSONObject tmpobject = new JSONObject();
						tmpobject.put("memberid", memberId);
						tmpobject.put("phone", phone);
						// The Runnable is kept in run so onDestroy can cancel it.
						run=new VerificationRun(tmpobject.toString());
						ThreadPoolManager.getsInstance().execute(run);
					} else {
						CheckNet.showOpenNetwork(this);
					}
				}else{
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	class VerificationRun implements Runnable {
		private String json;
		VerificationRun(String json){
			this.json=json;
		}
		@Override
		public void run() {
			HttpUtil.postDataWithParame(BindingPhone.this,"Member/BinddingMobileSendSms",json, new HttpUtil.HttpUtilInterface() {
				@Override
				public void onResponse(String content) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("result", content);
					message.setData(bundle);
					message.what = 2;
					handler.sendMessage(message);
				}
			});
		}
	}

	private void getSMSParseData(final String result) {
		// A null reply sets iscode again so the user can retry; the button gets its active style
		// only if no countdown is running.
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
			JSONObject info = new JSONObject(result);
			if (info.optInt("code", 0) == 0) {
				Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
				// Only a successful reply starts the countdown, which keeps the button disabled
				// for 60 seconds.
				sendCodes();
			} else {
				Toast.makeText(this, info.optString("message"), Toast.LENGTH_SHORT).show();
				iscode = true;
				if (!isCountDownTimer) {
					codes_but.setTextColor(getResources().getColor(R.color.white));
					codes_but.setBackgroundResource(R.drawable.background_selector18_host);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			setProgressVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel any send or bind request still held by the pool, and the countdown.
		if(run!=null){
			ThreadPoolManager.getsInstance().cancel(run);
		}
		if(bindRun!=null){
			ThreadPoolManager.getsInstance().cancel(bindRun);
		}
		if(timer!=null){
			timer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// The back arrow and a successful bind both close the activity through this method, with a
		// slide animation.
		overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
		finish();
	}
}
