/*
 * Signs in, enters a fresh phone on the binding screen, asks for an SMS code, types it back and
 * saves. Success finishes the screen, toasts, and stores the phone in shared preferences under
 * "phone".
 */
package travel.xian.com.travel.ui.my;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;

public class BindingPhoneTest extends AppTestBase {

    @Test
    public void bindWithTheSmsCodeSavesThePhone() throws Exception {
        signIn();
        BindingPhone activity = Robolectric.buildActivity(BindingPhone.class).setup().get();
        String phone = newPhone();
        ((EditText) activity.findViewById(R.id.user_phone)).setText(phone);
        activity.findViewById(R.id.codes_but).performClick();
        // The code arrives asynchronously, so the test waits until lastSms has one for this phone
        // before reading it back.
        waitFor(() -> lastSms(phone) != null);

        ((EditText) activity.findViewById(R.id.user_codes_text)).setText(lastSms(phone));
        activity.findViewById(R.id.setpass_save).performClick();
        waitFor(activity::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, SharedPreferencesUtil.getString(context(), "phone"));
    }
}
