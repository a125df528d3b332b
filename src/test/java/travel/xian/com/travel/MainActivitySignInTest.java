/*
 * Checks what MainActivity does with a stored member at startup: an account member's data is
 * refreshed from the server, and a member of another category is registered again by open ID.
 */
package travel.xian.com.travel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;

import static org.junit.Assert.assertEquals;

public class MainActivitySignInTest extends AppTestBase {

    @Test
    public void accountMemberIsSignedInAgainOnStart() throws Exception {
        UserBen user = signIn();
        // A stale nickname is stored, so the wait below can only pass once startup has replaced it
        // with the server's value.
        SharedPreferencesUtil.putString(context(), UserUtils.NICK_NAME, "旧昵称");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> user.getNickName().equals(SharedPreferencesUtil.getString(context(), UserUtils.NICK_NAME)));
    }

    @Test
    public void otherCategoryIsRegisteredAgainByOpenId() throws Exception {
        String openId = "open" + newPhone();
        // Simulates a stored category-2 member with placeholder id 99999. Startup is expected to
        // replace that id once it registers the open ID.
        SharedPreferencesUtil.getDefaultSharedPreferences(context()).edit().putInt(UserUtils.ID, 99999)
                .putInt(UserUtils.CATEGORY, 2).putString(UserUtils.OPEN_ID, openId)
                .putString(UserUtils.NICK_NAME, "游客").putInt(UserUtils.GENDER, 2).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SharedPreferencesUtil.getInt(context(), UserUtils.ID) != 99999);

        // The test expects registering the same open ID again to return the member the app
        // created, with the stored nickname and gender.
        JSONObject member = new JSONObject(post("Member/Register", "{\"openId\":\"" + openId + "\"}")).getJSONObject("data");
        assertEquals(member.getInt("id"), SharedPreferencesUtil.getInt(context(), UserUtils.ID));
        assertEquals("游客", member.getString("nickName"));
        assertEquals(2, member.getInt("gender"));
    }
}
