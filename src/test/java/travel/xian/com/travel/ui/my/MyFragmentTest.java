/*
 * Walks the main screen's me tab from signed out to signed in and back. assertSignedIn checks that
 * login_but and user_layout swap visibility. assertOpens clicks an entry and reads the activity it
 * started. Signed out, both the collection entry and the login button lead to the login screen.
 * After signIn and a pause and resume, the name, the id and three entries reflect the member.
 */
package travel.xian.com.travel.ui.my;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.MainActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AppTestBase {

    @Test
    public void meTabShowsTheCurrentMemberAndItsEntries() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tabar_layout5).performClick();
        // The tab's views exist only once its fragment is attached, so the test waits for
        // login_but.
        waitFor(() -> activity.findViewById(R.id.login_but) != null);
        assertSignedIn(activity, false);
        assertOpens(activity, R.id.my_collection_item, LoginActivity.class);
        assertOpens(activity, R.id.login_but, LoginActivity.class);

        UserBen user = signIn();
        // "-" gives the wait below a value that the sign-in on resume must replace with the
        // server's empty city.
        SharedPreferencesUtil.putString(context(), UserUtils.CITY, "-");
        controller.pause().resume();
        // MainActivity signs the member in again on resume; its answer restores the city
        waitFor(() -> "".equals(SharedPreferencesUtil.getString(context(), UserUtils.CITY)));
        assertSignedIn(activity, true);
        assertEquals(user.getNickName(), ((TextView) activity.findViewById(R.id.my_name)).getText().toString());
        // The id label is "ID：" followed by the number, e.g. "ID：42".
        assertEquals("ID：" + user.getId(), ((TextView) activity.findViewById(R.id.my_id)).getText().toString());
        assertOpens(activity, R.id.my_data_item, MyDataActivity.class);
        assertOpens(activity, R.id.my_collection_item, CollectionActivity.class);
        assertOpens(activity, R.id.my_set_item, SetActivity.class);

        // An id of 0 reads as signed out; switching tabs away and back makes the tab read it
        // again.
        SharedPreferencesUtil.putInt(context(), UserUtils.ID, 0);
        activity.findViewById(R.id.tabar_layout1).performClick();
        activity.findViewById(R.id.tabar_layout5).performClick();
        waitFor(() -> activity.findViewById(R.id.login_but).getVisibility() == View.VISIBLE);
        assertSignedIn(activity, false);
    }

    private static void assertSignedIn(MainActivity activity, boolean in) {
        assertEquals(in ? View.GONE : View.VISIBLE, activity.findViewById(R.id.login_but).getVisibility());
        assertEquals(in ? View.VISIBLE : View.GONE, activity.findViewById(R.id.user_layout).getVisibility());
    }

    private static void assertOpens(MainActivity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the activity off the queue, so each call sees only the one
        // this click started.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
