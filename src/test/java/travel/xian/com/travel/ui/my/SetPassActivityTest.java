/*
 * Tests the password screen in the two modes set by OPEN_TYPE. Mode 0 resets the password with an
 * SMS code sent to the phone. Mode 1 changes it using the stored old password and hides the code
 * field. Each success toasts and finishes, and assertSignIn then signs in through Account/SignIn
 * with the new password and expects code 0. The third test registers a member by openId with
 * category 2 and no phone, and the change still succeeds.
 */
package travel.xian.com.travel.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SetPassActivityTest extends AppTestBase {

    @Test
    public void resetWithTheSmsCode() throws Exception {
        String phone = signIn().getPhone();
        SetPassActivity activity = start(0);
        type(activity, R.id.user_phone, phone);
        activity.findViewById(R.id.codes_but).performClick();
        // Waits for the sent toast before reading the code back through lastSms for this phone.
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));

        type(activity, R.id.user_codes_text, lastSms(phone));
        save(activity, "654321");
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertSignIn(phone, "654321");
    }

    @Test
    public void changeWithTheSavedOldPassword() throws Exception {
        String phone = signIn().getPhone();
        // With "000000" stored the change is refused and the screen stays open; with "123456"
        // stored the same form then succeeds.
        SharedPreferencesUtil.putString(context(), "password", "000000");
        SetPassActivity activity = start(1);
        assertEquals(phone, ((EditText) activity.findViewById(R.id.user_phone)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.user_codes_layout).getVisibility());
        save(activity, "654321");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        SharedPreferencesUtil.putString(context(), "password", "123456");
        // The new passwords are still in the fields, so only the click is repeated.
        activity.findViewById(R.id.setpass_save).performClick();
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertSignIn(phone, "654321");
        // On success the stored password is replaced by the new one.
        assertEquals("654321", SharedPreferencesUtil.getString(context(), "password"));
    }

    @Test
    public void changeWithNoBoundPhone() throws Exception {
        // Registers with an openId of "o" plus a fresh number, so the member has no bound phone;
        // the reply's data object is parsed into UserBen and saved as the signed-in user.
        String answer = post("Member/Register", "{\"openId\":\"o" + newPhone() + "\",\"gender\":1,\"nickName\":\"\",\"image\":\"\",\"category\":2}");
        UserUtils.sarvUserInfo(context(), new Gson().fromJson(new JSONObject(answer).getJSONObject("data").toString(), UserBen.class));
        SetPassActivity activity = start(1);
        save(activity, "654321");
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    private static SetPassActivity start(int openType) {
        Intent intent = new Intent(context(), SetPassActivity.class).putExtra(SetPassActivity.OPEN_TYPE, openType);
        return Robolectric.buildActivity(SetPassActivity.class, intent).setup().get();
    }

    private static void save(SetPassActivity activity, String password) {
        type(activity, R.id.setInfomation_newpass, password);
        type(activity, R.id.setInfomation_ispass, password);
        activity.findViewById(R.id.setpass_save).performClick();
    }

    private static void assertSignIn(String phone, String password) throws Exception {
        String answer = post("Account/SignIn", new JSONObject().put("phone", phone).put("password", password).toString());
        // A code of 0 in the reply means the server accepted this phone and password.
        assertEquals(0, new JSONObject(answer).getInt("code"));
    }

    private static void type(SetPassActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
