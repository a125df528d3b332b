/*
 * Robolectric tests for the guide detail screen and the guides tab list. open starts the detail
 * screen with a DETAIL_ID extra and waits until the title is filled in, so the other views can be
 * read once it returns. openGuides instead starts MainActivity, taps the fourth tab and keeps the
 * first guides fragment, its list and its refresh layout in fields for the list tests. The tests
 * cover collecting and uncollecting a guide, the redirect to login when signed out, reloading on
 * resume when Common.IS_UP_DATA is set, paging and pull-to-refresh, a failed refresh, and a reply
 * that arrives after the fragment is gone.
 */
package travel.xian.com.travel.ui.ui.raiders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.MainActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.ui.my.LoginActivity;
import travel.xian.com.travel.utils.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RaidersContentActivityTest extends AppTestBase {

    private static ActivityController<RaidersContentActivity> open(int id) {
        Intent intent = new Intent(context(), RaidersContentActivity.class).putExtra(RaidersContentActivity.DETAIL_ID, id);
        final ActivityController<RaidersContentActivity> c = Robolectric.buildActivity(RaidersContentActivity.class, intent).setup();
        // The detail data arrives asynchronously, so a non-empty title marks the point at which
        // the screen has been filled.
        waitFor(() -> text(c.get(), R.id.raiders_title).length() > 0);
        return c;
    }

    private static String text(RaidersContentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailCollectThenRemove() throws Exception {
        // Collecting needs a signed-in member. Without this call, tapping the icon opens login, as
        // signedOutOpensLoginAndReloadsOnReturn shows.
        signIn();
        final RaidersContentActivity a = open(705).get();
        assertEquals("西安三日游攻略", text(a, R.id.raiders_title));
        assertEquals("背包客小王", text(a, R.id.user_name));
        assertEquals("发布时间： 2018-04-20", text(a, R.id.release_time));
        // Only the format of the counts is checked, because this test does not fix the numbers.
        assertTrue(text(a, R.id.collection_count).matches("\\d+ 收藏  \\|  \\d+浏览"));
        // The guide body reaches the web view as HTML through loadDataWithBaseURL.
        assertEquals("<h3>第一天</h3><p>城墙、钟鼓楼、回民街。</p><h3>第二天</h3><p>兵马俑、华清宫。</p>",
                shadowOf((WebView) a.findViewById(R.id.raiders_webView)).getLastLoadDataWithBaseURL().data);
        final ImageView share = a.findViewById(R.id.activity_share);
        // Which drawable resource the share icon's background was made from shows the collected
        // state: sctu2 before collecting, sctu1 after.
        assertEquals(R.mipmap.sctu2, shadowOf(share.getBackground()).getCreatedFromResId());

        share.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.sctu1, shadowOf(share.getBackground()).getCreatedFromResId());
        // A second tap undoes the collect, and the icon goes back to sctu2 once the cancel toast
        // appears.
        share.performClick();
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.sctu2, shadowOf(share.getBackground()).getCreatedFromResId());
    }

    @Test
    public void signedOutOpensLoginAndReloadsOnReturn() {
        ActivityController<RaidersContentActivity> c = open(704);
        final RaidersContentActivity a = c.get();
        final ImageView icon = a.findViewById(R.id.user_icon);
        // The author icon is set asynchronously. The test waits for it and then compares it pixel
        // by pixel with head_boy.
        waitFor(() -> icon.getDrawable() != null);
        Bitmap boy = BitmapFactory.decodeResource(a.getResources(), R.mipmap.head_boy);
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(boy));

        // Nothing has signed in here, so tapping collect starts LoginActivity with open_type 1
        // instead of sending a request.
        a.findViewById(R.id.activity_share).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("open_type", 0));

        final String before = text(a, R.id.collection_count);
        // When the flag is set, returning to the screen makes it reload. The wait needs the
        // reloaded count text to differ from the text before, and the reload clears the flag
        // again.
        Common.IS_UP_DATA = true;
        c.pause().resume();
        waitFor(() -> !text(a, R.id.collection_count).equals(before));
        assertTrue(!Common.IS_UP_DATA);
    }

    private RaidersItemFragment guides;
    private RecyclerView rv;
    private SwipeRefreshLayout refresh;

    private void openGuides() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabar_layout4).performClick();
        waitFor(() -> allGuides(main) != null);
        guides = (RaidersItemFragment) allGuides(main);
        rv = guides.getView().findViewById(R.id.recyclerview);
        refresh = guides.getView().findViewById(R.id.collection_SwipeRefreshLayout);
        // The first page of the guides list shows 11 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
    }

    @Test
    public void refreshGoesBackToPageOne() {
        openGuides();
        // Scrolling to the last of the 11 rows and letting the scroll run loads page two, which
        // brings the list to 13 rows.
        rv.smoothScrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> rv.getAdapter().getItemCount() == 13);

        // Pulling to refresh replaces the list with page one, back at 11 rows.
        pull(refresh);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndAllowsAnother() throws Exception {
        openGuides();
        pull(refresh);
        awaitPosted(guides.myHandler, 1);
        // Drops the reply that the real request posted, so that only the empty message sent next
        // is handled.
        guides.myHandler.removeMessages(1);
        // What HttpUtil's callback hands over when the request fails: a null result.
        guides.myHandler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the null result the spinner must be off. The second pull then has to post a
        // request again, which shows a new refresh is still accepted.
        assertFalse(refresh.isRefreshing());
        pull(refresh);
        awaitPosted(guides.myHandler, 1);
    }

    @Test
    public void listReplyAfterThePageIsGoneIsDropped() throws Exception {
        openGuides();
        pull(refresh);
        awaitPosted(guides.myHandler, 1);
        // The fragment is removed while its reply is still queued. This test has no assertion, so
        // it passes as long as running that reply with idle throws nothing.
        guides.getFragmentManager().beginTransaction().remove(guides).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the guides fragment inside the fourth tab's fragment whose param1 is 0 and whose
     * view exists. It gives null until then, which is what waitFor polls for.
     */
    private static Fragment allGuides(MainActivity main) {
        Fragment raiders = main.getSupportFragmentManager().findFragmentByTag("fragment04");
        for (Fragment f : raiders.getChildFragmentManager().getFragments()) {
            if (f instanceof RaidersItemFragment && f.getArguments().getInt("param1") == 0 && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
