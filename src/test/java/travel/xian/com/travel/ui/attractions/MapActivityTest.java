/*
 * Drives the map screen under Robolectric with one fixed place. It checks the name and address
 * labels, the map centre and the marker. It then presses the navigation dialog's buttons and
 * inspects the intent or the toasts that follow. open builds the screen from intent extras, and
 * tap opens the dialog from map_layout and presses one of its buttons. The two tests differ in
 * whether Robolectric resolves each started intent against installed apps.
 */
package travel.xian.com.travel.ui.attractions;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.NavigationDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapActivityTest extends AppTestBase {

    /**
     * Puts latitude 34.2655, longitude 108.947, the name and the address into the extras the
     * screen reads; setup runs create, start and resume, so the views and the map exist before any
     * assertion.
     */
    private static MapActivity open() {
        Intent intent = new Intent(context(), MapActivity.class)
                .putExtra(MapActivity.LATITUDE, 34.2655).putExtra(MapActivity.LONGITUDE, 108.947)
                .putExtra(MapActivity.MAP_NAME, "西安城墙").putExtra(MapActivity.MAP_ADDRES, "碑林区南大街2号");
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /**
     * Clicking map_layout must show a NavigationDialog, and the assertion fails at once if another
     * dialog or none is shown; the chosen button must then dismiss it.
     */
    private static void tap(MapActivity a, int button) {
        a.findViewById(R.id.map_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NavigationDialog && dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void navigationStartsTheMapAppIntent() {
        MapActivity a = open();
        assertEquals("西安城墙", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("碑林区南大街2号", ((TextView) a.findViewById(R.id.addres)).getText().toString());
        TencentMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        LatLng centre = map.getCenter();
        assertEquals(34.2655, centre.getLatitude(), 1e-9);
        assertEquals(108.947, centre.getLongitude(), 1e-9);
        // The first marker sits at exactly the map centre, since both come from the same extras.
        assertEquals(centre, map.getMarkers().get(0).getOptions().getPosition());
        assertEquals("西安城墙", map.getMarkers().get(0).getOptions().getTitle());

        // Drops any activity queued during setup, so getNextStartedActivity below returns only the
        // one the button started.
        shadowOf(a).clearNextStartedActivities();
        tap(a, R.id.navigation_but2);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The route URI puts the address in the to field and "latitude,longitude" in tocoord, both
        // unchanged from the extras set in open.
        assertEquals("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=碑林区南大街2号&tocoord=34.2655,108.947&policy=0&referer=appName",
                intent.getDataString());
    }

    @Test
    public void withNoMapAppEachButtonToastsAndCancelOnlyCloses() {
        MapActivity a = open();
        // Robolectric starts any intent unless asked to resolve it; no map app is installed
        shadowOf(a.getApplication()).checkActivities(true);
        shadowOf(a).clearNextStartedActivities();
        // The three app buttons each fail to resolve and toast their own message; the fourth
        // button only closes the dialog.
        tap(a, R.id.navigation_but1);
        assertEquals("打开失败，查询是否已安装百度地图", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.navigation_but2);
        assertEquals("打开失败，查询是否已安装腾讯地图", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.navigation_but3);
        assertEquals("打开失败，查询是否已安装高德地图", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.navigation_but4);
        // Three toasts, one for each app button; the fourth adds none and starts nothing, so the
        // started-activity queue stays empty.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
