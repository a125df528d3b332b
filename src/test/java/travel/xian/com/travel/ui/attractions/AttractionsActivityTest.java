/*
 * Tests the attraction detail screen, which is opened with a type id and a detail id. It covers
 * the text fields, the two or three HTML content tabs, the map centre and marker, collecting while
 * signed in and signed out, the call button with and without permission, and the hand-off to the
 * map screen. open waits until the name is filled and a visible tab has loaded HTML, so each test
 * starts from a fully shown detail. shownHtml reads the HTML of whichever tab fragment is visible,
 * which is how tab switches are checked.
 */
package travel.xian.com.travel.ui.attractions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;
import travel.xian.com.travel.ui.my.LoginActivity;
import travel.xian.com.travel.utils.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AttractionsActivityTest extends AppTestBase {

    private static AttractionsActivity open(int type, int id) {
        Intent intent = new Intent(context(), AttractionsActivity.class)
                .putExtra(AttractionsActivity.TYPE_ID, type).putExtra(AttractionsActivity.DETAIL_ID, id);
        // setup runs the lifecycle through resume, so the detail request is sent before the wait
        // below.
        final AttractionsActivity a = Robolectric.buildActivity(AttractionsActivity.class, intent).setup().get();
        waitFor(() -> text(a, R.id.attraction_name).length() > 0 && shownHtml(a) != null);
        return a;
    }

    private static String text(AttractionsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String shownHtml(AttractionsActivity a) {
        // The first visible fragment is taken as the current tab, and its root view must be a
        // WebView.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Returns the raw HTML given to loadDataWithBaseURL; the null below means no tab
                // fragment is visible yet.
                return shadowOf((WebView) f.getView()).getLastLoadDataWithBaseURL().data;
            }
        }
        return null;
    }

    private static void tab(AttractionsActivity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    @Test
    public void detailWithThreeTabsAndWithTwo() {
        // Type 6 shows three tabs; type 2, opened further down, shows two, with the third tab's
        // layout gone.
        AttractionsActivity a = open(6, 601);
        assertEquals("¥54", text(a, R.id.attraction_price));
        assertEquals("碑林区南大街2号", text(a, R.id.attraction_addres));
        assertEquals("电话：029-88880601    13900000601", text(a, R.id.attraction_tel));
        assertEquals("城墙上无遮阳，注意防晒。", text(a, R.id.merchant_hints));
        assertEquals("景点详情线路描述景点攻略", text(a, R.id.eat_type1) + text(a, R.id.eat_type2) + text(a, R.id.eat_type3));
        assertEquals("<p>现存最完整的古代城垣之一。</p>", shownHtml(a));
        tab(a, R.id.eat_type2);
        assertEquals("<p>地铁2号线永宁门站。</p>", shownHtml(a));
        // The underline under the second tab becomes visible once that tab is chosen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tat_view2).getVisibility());
        tab(a, R.id.eat_type3);
        assertEquals("<p>傍晚上城墙看灯最美。</p>", shownHtml(a));
        assertEquals(3, ((android.support.v4.view.ViewPager) a.findViewById(R.id.main_viewPager)).getAdapter().getCount());

        TencentMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        // The map is centred on the detail's coordinates, and the first marker carries its name.
        assertEquals(34.2655, map.getCenter().getLatitude(), 1e-9);
        assertEquals(108.947, map.getCenter().getLongitude(), 1e-9);
        Marker marker = map.getMarkers().get(0);
        assertEquals("西安城墙", marker.getOptions().getTitle());

        a = open(2, 201);
        assertEquals("食物介绍交通和周边", text(a, R.id.eat_type1) + text(a, R.id.eat_type2));
        assertEquals(View.GONE, a.findViewById(R.id.type3_layout).getVisibility());
        assertEquals("<p>葫芦鸡、陕西八大碗。</p>", shownHtml(a));
    }

    @Test
    public void collectThenRemoveWhileSignedIn() throws Exception {
        signIn();
        AttractionsActivity a = open(3, 301);
        final TextView label = a.findViewById(R.id.collection_text);
        View icon = a.findViewById(R.id.collection_icon);
        icon.performClick();
        waitFor(() -> "己收藏".equals(label.getText().toString()));
        // The collected state also swaps the icon background to sctu1.
        assertEquals(R.mipmap.sctu1, shadowOf(icon.getBackground()).getCreatedFromResId());
        icon.performClick();
        waitFor(() -> "收藏".equals(label.getText().toString()));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutCollectOpensLoginAndTheReloadShowsOneFirstTab() throws Exception {
        Intent intent = new Intent(context(), AttractionsActivity.class)
                .putExtra(AttractionsActivity.TYPE_ID, 6).putExtra(AttractionsActivity.DETAIL_ID, 602);
        ActivityController<AttractionsActivity> c = Robolectric.buildActivity(AttractionsActivity.class, intent).setup();
        final AttractionsActivity a = c.get();
        waitFor(() -> shownHtml(a) != null);
        // Moving to the third tab first lets the reload check below prove that the screen returns
        // to the first tab.
        tab(a, R.id.eat_type3);
        a.findViewById(R.id.collection_icon).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // The flag is set by the test itself before pause and resume; the screen is then expected
        // to rebuild with a single fragment and the first tab's underline showing.
        Common.IS_UP_DATA = true;
        c.pause().resume();
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 1);
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tat_view1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tat_view3).getVisibility());
    }

    @Test
    public void payCallsTelThenPhoneOnlyWithPermission() {
        AttractionsActivity a = open(6, 601);
        a.findViewById(R.id.pay_but).performClick();
        // Without the permission, a tap only requests CALL_PHONE with request code 101, and the
        // call starts from the result callback.
        assertEquals(101, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // For detail 601 the landline part of the shown phone field is dialled; for 604 below, the
        // mobile is dialled, and with the permission already granted the call starts straight from
        // the tap.
        assertEquals("tel:029-88880601", call.getDataString());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a = open(6, 604);
        a.findViewById(R.id.pay_but).performClick();
        assertEquals("tel:13900000604", shadowOf(a).getNextStartedActivity().getDataString());

        a = open(5, 504);
        a.findViewById(R.id.pay_but).performClick();
        // Detail 504 allows no booking, so nothing starts and only a toast is shown.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("商家暂未开通预订功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapLayoutOpensMapWithThePlace() {
        AttractionsActivity a = open(4, 401);
        a.findViewById(R.id.map_layout).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // Coordinates, name and address travel as extras under MapActivity's keys.
        assertEquals(34.363, intent.getDoubleExtra(MapActivity.LATITUDE, 0), 1e-9);
        assertEquals(109.213, intent.getDoubleExtra(MapActivity.LONGITUDE, 0), 1e-9);
        assertEquals("长恨歌演出", intent.getStringExtra(MapActivity.MAP_NAME));
        assertEquals("临潼区华清宫内", intent.getStringExtra(MapActivity.MAP_ADDRES));
    }
}
