/*
 * Tests the home tab (fragment01 of the main screen) and the banner routing used across the app.
 * It covers the three home lists and an eight-page banner carousel filling, the weather line, the
 * city picker, carousel wrap and shutdown, dropped late replies, and BannerUtils.jumpBanner for
 * each category. startHome builds a fresh main screen and keeps its home view for the test.
 * assertOpened and count are public static so the other tab tests reuse them; assertOpened
 * consumes one started intent per call, so successive calls check launches in order.
 */
package travel.xian.com.travel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.MainActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.BannerBen;
import travel.xian.com.travel.ui.attractions.AttractionsActivity;
import travel.xian.com.travel.ui.search.PositioningActivity;
import travel.xian.com.travel.ui.ui.raiders.RaidersContentActivity;
import travel.xian.com.travel.utils.BannerUtils;
import travel.xian.com.travel.utils.ChildViewPager;
import travel.xian.com.travel.utils.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    /**
     * Used both as the category-8 web banner link and as the link the carousel's last page opens.
     */
    private static final String LINK = "http://127.0.0.1:8808/images/notice.html";
    private MainActivity activity;
    private View home;

    private void startHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = activity.getSupportFragmentManager().findFragmentByTag("fragment01").getView();
    }

    /**
     * The next screen the activity started is cls, with these typeid and detailid extras.
     */
    public static Intent assertOpened(Activity from, Class<?> cls, int typeid, int detailid) {
        // getNextStartedActivity removes the intent it returns, so repeated calls step through
        // launches; if nothing was started, the next line throws on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // A default of -1 makes a missing extra fail any non-negative expectation, and passing -1
        // as the expected value asserts that the extra is absent.
        assertEquals(typeid, intent.getIntExtra("typeid", -1));
        assertEquals(detailid, intent.getIntExtra("detailid", -1));
        return intent;
    }

    public static int count(View list) {
        // The adapter's own item count, which for paged lists includes the footer row.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    @Test
    public void homeListsFillAndBannerAndRowOpenTheirTargets() {
        startHome();
        final ChildViewPager pager = home.findViewById(R.id.main_viewPager);
        // The carousel adapter may be set before or after the lists fill, so all four conditions
        // are polled together.
        waitFor(() -> count(home.findViewById(R.id.recyclerview1)) == 4 && count(home.findViewById(R.id.recyclerview2)) == 4
                && count(home.findViewById(R.id.recyclerview3)) == 4 && pager.getAdapter() != null);
        // Eight banner pages, each with one indicator dot.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(8, ((LinearLayout) home.findViewById(R.id.main_viewPager_point)).getChildCount());

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time act as a tap on the current page. Here that
        // is page 0, which routes to category 6, detail 601.
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        assertOpened(activity, AttractionsActivity.class, 6, 601);

        final RecyclerView shows = home.findViewById(R.id.recyclerview3);
        // Row 1 can only be clicked once a view holder exists for it.
        waitFor(() -> shows.findViewHolderForAdapterPosition(1) != null);
        shows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertOpened(activity, AttractionsActivity.class, 4, 401);
    }

    @Test
    public void weatherLineFromTheLocation() {
        startHome();
        final TextView weather = home.findViewById(R.id.weather_str);
        // The expected string joins the city, the weather, the temperature and a fixed tip, with
        // no separator before the tip, exactly as the view shows it.
        waitFor(() -> weather.getText().toString().equals("西安: 晴 温度：12度温馨提示：景区人多，请看管好随身物品，文明游览。"));
        // The district from the location appears in city_name, apart from the weather line's city.
        assertEquals("雁塔区", ((TextView) home.findViewById(R.id.city_name)).getText().toString());
    }

    @Test
    public void cityPickerOpensFromHomeAndATapClosesIt() {
        startHome();
        home.findViewById(R.id.positioning_but).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PositioningActivity.class.getName(), intent.getComponent().getClassName());

        // The picker is built from the captured intent so it starts with the same extras the home
        // screen sent.
        PositioningActivity picker = Robolectric.buildActivity(PositioningActivity.class, intent).setup().get();
        // Both picker lists hold twelve entries; the first entry of the second list is the city
        // that gets tapped.
        assertEquals(12, count(picker.findViewById(R.id.my_recyclerview1)));
        final RecyclerView cities = picker.findViewById(R.id.my_recyclerview2);
        assertEquals(12, count(cities));
        waitFor(() -> cities.findViewHolderForAdapterPosition(0) != null);
        TextView city = (TextView) cities.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("西安", city.getText().toString());
        city.performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void carouselWrapsFromTheLastPageToTheFirst() {
        startHome();
        final ChildViewPager pager = home.findViewById(R.id.main_viewPager);
        waitFor(() -> pager.getAdapter() != null);
        // Jumps straight to the last of the eight pages, without animation.
        pager.setCurrentItem(7, false);
        // the carousel moves on every 5 s: its next tick wraps to page 0, and the dots follow
        waitFor(() -> pager.getCurrentItem() == 0);
        ImageView dot = (ImageView) ((LinearLayout) home.findViewById(R.id.main_viewPager_point)).getChildAt(0);
        // Once the carousel is on page 0, dot 0 must show the selected image point_bg01.
        assertEquals(R.mipmap.point_bg01, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bannerTapWhileTheCarouselWrapsOpensTheLastBanner() throws InterruptedException {
        startHome();
        HaveFunFragment fragment = (HaveFunFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment01");
        final ChildViewPager pager = home.findViewById(R.id.main_viewPager);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(7, false);
        // the carousel's step to page 0 is posted, not yet shown, when the last banner is tapped
        awaitPosted(fragment.myHandler, 5);
        long t = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        // The tap lands while the pager still shows page 7, so it opens that banner's web link and
        // not page 0's detail screen.
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getStringExtra("url_str"));
    }

    @Test
    public void carouselStopsWhenTheMainScreenCloses() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HaveFunFragment fragment = (HaveFunFragment) main.get().getSupportFragmentManager().findFragmentByTag("fragment01");
        final ChildViewPager pager = fragment.getView().findViewById(R.id.main_viewPager);
        waitFor(() -> pager.getAdapter() != null);
        // Full teardown; after it the carousel must stop posting message code 5.
        main.pause().stop().destroy();
        waitFor(() -> true);
        // a running carousel posts its next step within 5 s
        Thread.sleep(5500);
        // After sleeping past one 5 s period, a carousel that was still running would have a
        // code-5 message queued.
        assertFalse(fragment.myHandler.hasMessages(5));
    }

    @Test
    public void homeAndWeatherRepliesAfterTheHomeTabWentAreDropped() throws InterruptedException {
        // the pool's four threads wait, so both requests are still out when the screen is up
        final CountDownLatch hold = new CountDownLatch(1);
        // The latch is counted down only once the fragment is in hand, so replies with codes 1 and
        // 2 are still pending when removeBeforeReplies is called.
        holdPool(hold);
        startHome();
        HaveFunFragment fragment = (HaveFunFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment01");
        hold.countDown();
        removeBeforeReplies(fragment, fragment.myHandler, 1, 2);
    }

    @Test
    public void bannerRoutingByCategory() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Categories 1 to 6 open AttractionsActivity with the category as typeid and the detailId
        // as detailid; for example, category 3 gives typeid 3 and detailid 103.
        for (int category = 1; category <= 6; category++) {
            BannerUtils.jumpBanner(host, banner(category, 100 + category, ""));
            assertOpened(host, AttractionsActivity.class, category, 100 + category);
        }
        BannerUtils.jumpBanner(host, banner(7, 705, ""));
        // Category 7 opens a guide page that carries no typeid extra, hence the -1.
        assertOpened(host, RaidersContentActivity.class, -1, 705);

        BannerUtils.jumpBanner(host, banner(8, 0, LINK));
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(LINK, web.getStringExtra("url_str"));
        // a link banner with a detailId, or without a link, opens nothing
        BannerUtils.jumpBanner(host, banner(8, 5, LINK));
        BannerUtils.jumpBanner(host, banner(8, 0, ""));
        // One null check covers both calls above, so neither banner may have started anything.
        assertNull(shadowOf(host).getNextStartedActivity());

        // The web screen is built from the captured intent to show that it loads the url_str it
        // was given.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(LINK, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Builds a banner with only the three fields that jumpBanner routes on in these tests.
     */
    private static BannerBen banner(int category, int detailId, String link) {
        BannerBen ben = new BannerBen();
        ben.setCategory(category);
        ben.setDetailId(detailId);
        ben.setLink(link);
        return ben;
    }
}
