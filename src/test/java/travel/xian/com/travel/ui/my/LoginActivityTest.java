/*
 * Exercises the login screen and its registration tab: signing in, registering with an SMS code,
 * validation toasts for bad input, and replies or countdowns that arrive after the screen is
 * destroyed. login, registerForm and register fill the fields through type and press the submit
 * buttons. The successful paths check the member id, account and password saved in shared
 * preferences, and that Common.IS_UP_DATA has been set. The last test hands a reply straight to
 * the registration handler and checks the progress overlay with no network step.
 */
package travel.xian.com.travel.ui.my;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.utils.Common;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void signInSavesTheMemberAndCloses() throws Exception {
        UserBen user = signIn();
        // Keeps the phone signIn stored under "account", then clears all preferences and the
        // update flag, so the login below must restore both.
        String phone = SharedPreferencesUtil.getString(context(), "account");
        SharedPreferencesUtil.getDefaultSharedPreferences(context()).edit().clear().commit();
        Common.IS_UP_DATA = false;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A successful login stores the typed password as is, which is compared with "123456"
        // below.
        login(activity, phone, "123456");
        waitFor(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(user.getId(), SharedPreferencesUtil.getInt(context(), UserUtils.ID));
        assertEquals(phone, SharedPreferencesUtil.getString(context(), "account"));
        assertEquals("123456", SharedPreferencesUtil.getString(context(), "password"));
        assertTrue(Common.IS_UP_DATA);
    }

    @Test
    public void registerWithTheSmsCodeSignsInAndClosesLogin() {
        Common.IS_UP_DATA = false;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = registerForm(activity);
        String phone = newPhone();
        type(form, R.id.user_phone, phone);
        form.findViewById(R.id.codes_but).performClick();
        // The code is sent asynchronously, so registration waits until lastSms has one for this
        // phone.
        waitFor(() -> lastSms(phone) != null);

        register(form, lastSms(phone), "abc123", "abc123");
        waitFor(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserUtils.isLanded(context()));
        assertEquals(phone, SharedPreferencesUtil.getString(context(), "account"));
        assertEquals("abc123", SharedPreferencesUtil.getString(context(), "password"));
        assertTrue(Common.IS_UP_DATA);
    }

    @Test
    public void wrongInputShowsItsMessage() throws Exception {
        String phone = signIn().getPhone();
        // A stored id of 0 reads as signed out, while the phone from signIn remains for the
        // wrong-password case below.
        SharedPreferencesUtil.putInt(context(), UserUtils.ID, 0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty phone, the ten-digit phone and the empty password are each toasted right on
        // the click, so no wait is needed before those three asserts.
        login(activity, "", "123456");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        login(activity, "1234567890", "123456");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        login(activity, phone, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login(activity, phone, "654321");
        // A wrong password needs the server's answer, so this toast is awaited instead of read at
        // once.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        View form = registerForm(activity);
        type(form, R.id.user_phone, newPhone());
        register(form, "", "abc123", "abc123");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Mismatched passwords are refused before the code matters, so any code works here.
        register(form, "123456", "abc123", "abc124");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // "000000" goes to the server and is refused; afterwards the progress overlay must be
        // hidden and nobody signed in.
        register(form, "000000", "abc123", "abc123");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        assertFalse(activity.isFinishing() || UserUtils.isLanded(context()));
    }

    @Test
    public void aCodeReplyAfterLeavingIsDropped() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        View form = registerForm(controller.get());
        type(form, R.id.user_phone, newPhone());
        form.findViewById(R.id.codes_but).performClick();
        // Fragment 0 is the RegisterFragment; teardown follows awaitPosted on its handlerRegister
        // with a count of 2, and idling afterwards hands the code reply to a destroyed screen,
        // which must not throw.
        awaitPosted(((RegisterFragment) controller.get().getSupportFragmentManager().getFragments().get(0)).handlerRegister, 2);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCodeCountdownEndsWithTheScreen() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        View form = registerForm(controller.get());
        String phone = newPhone();
        type(form, R.id.user_phone, phone);
        form.findViewById(R.id.codes_but).performClick();
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.user_phone, phone);
        controller.pause().stop().destroy();
        // Advancing 61 seconds of looper time runs any countdown steps due after destruction; with
        // no assertion, the test fails only if one of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void aFailedRegistrationReplyHidesTheProgress() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        // A message with what 1 and an empty data bundle is the failed reply the test name refers
        // to; after handleMessage the overlay shown just before must be gone.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(new Bundle());
        ((RegisterFragment) activity.getSupportFragmentManager().getFragments().get(0)).handlerRegister.handleMessage(msg);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
    }

    private static void login(LoginActivity activity, String phone, String password) {
        type(activity.findViewById(R.id.login_layout), R.id.login_phone, phone);
        type(activity.findViewById(R.id.login_layout), R.id.login_pass, password);
        activity.findViewById(R.id.login_but).performClick();
    }

    private static View registerForm(LoginActivity activity) {
        activity.findViewById(R.id.register_tab).performClick();
        // Switching to the register tab must hide the login layout; register_content is the form
        // the register helper fills.
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        return activity.findViewById(R.id.register_content);
    }

    private static void register(View form, String code, String password, String confirm) {
        type(form, R.id.user_codes_text, code);
        type(form, R.id.email_first_setpass, password);
        type(form, R.id.email_first_confirmpass, confirm);
        form.findViewById(R.id.email_first_submit).performClick();
    }

    /**
     * Casts the found view to EditText, so id must name an EditText under root.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
