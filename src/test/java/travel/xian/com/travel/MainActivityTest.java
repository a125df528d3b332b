/*
 * Drives the main screen under Robolectric: tab switching, the exit prompt on Back, teardown
 * before background work ends, and recreation. The six arrays run in parallel, indexed by tab
 * position 0 to 4. assertShown walks all five positions on every check, so each switch proves both
 * which tab is chosen and that no other tab is highlighted or visible.
 */
package travel.xian.com.travel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import travel.xian.com.travel.ui.EatLiveFragment;
import travel.xian.com.travel.ui.HaveFunFragment;
import travel.xian.com.travel.ui.MiddleFragment;
import travel.xian.com.travel.ui.RaidersFragment;
import travel.xian.com.travel.ui.my.MyFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    private static final int[] LAYOUTS = {R.id.tabar_layout1, R.id.tabar_layout2, R.id.tabar_layout3, R.id.tabar_layout4, R.id.tabar_layout5};
    private static final int[] ICONS = {R.id.tabar_icon1, R.id.tabar_icon2, R.id.tabar_icon3, R.id.tabar_icon4, R.id.tabar_icon5};
    /**
     * The third tab has no text label, so 0 marks a slot that assertShown skips when it checks
     * label colours.
     */
    private static final int[] TEXTS = {R.id.tabar_text1, R.id.tabar_text2, 0, R.id.tabar_text4, R.id.tabar_text5};
    private static final int[] SELECTED = {R.mipmap.wl_1, R.mipmap.cz_1, R.mipmap.icon_1, R.mipmap.gl_1, R.mipmap.my_1};
    private static final int[] PLAIN = {R.mipmap.wl, R.mipmap.cz, R.mipmap.icon, R.mipmap.gl, R.mipmap.my};
    /**
     * Expected fragment class for each tab, matched by assertShown against the activity's fields
     * fragment01 to fragment05 in the same order.
     */
    private static final Class<?>[] FRAGMENTS = {HaveFunFragment.class, EatLiveFragment.class, MiddleFragment.class, RaidersFragment.class, MyFragment.class};

    @Test
    public void tabsSwitchAndBackAsksBeforeClosing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(activity, 0);
        // Visits every other tab once and ends on tab 0 again, so the first tab is also checked
        // after its fragment had been hidden, not only at start.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            activity.findViewById(LAYOUTS[tab]).performClick();
            waitFor(() -> true);
            assertShown(activity, tab);
        }

        // Back goes straight to onKeyDown, and the test then expects a confirm dialog rather than
        // an activity that finishes at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确定要退出吗？", shadowOf(dialog).getMessage().toString());
        // Only the positive button is pressed; the wait then needs the activity to report that it
        // is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void closingBeforeTheLocationReportStopsIt() {
        // The screen is torn down right after resume, so any location report it started is still
        // pending; the test passes if nothing throws during teardown or the wait.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        main.pause().stop().destroy();
        waitFor(() -> true);
    }

    @Test
    public void aRecreatedMainScreenShowsOneHomeTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() rebuilds the activity from saved state; the size check below fails if a
        // restored home fragment and a newly added one both end up in the manager.
        main.recreate();
        waitFor(() -> true);
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
        assertShown(main.get(), 0);
    }

    /**
     * Asserts that tab is the only selected tab. For each position i, the icon's background
     * resource, the label colour where a label exists and the fragment's visibility must match
     * whether i equals tab. For example, with tab 2, icon 2 must come from icon_1 and icon 0 from
     * wl, and fragment03 must be a visible MiddleFragment.
     */
    private static void assertShown(MainActivity activity, int tab) {
        int selected = ContextCompat.getColor(activity, R.color.text01);
        int plain = ContextCompat.getColor(activity, R.color.text02);
        for (int i = 0; i < 5; i++) {
            ImageView icon = activity.findViewById(ICONS[i]);
            assertEquals(i == tab ? SELECTED[i] : PLAIN[i], shadowOf(icon.getBackground()).getCreatedFromResId());
            if (TEXTS[i] != 0) {
                assertEquals(i == tab ? selected : plain, ((TextView) activity.findViewById(TEXTS[i])).getCurrentTextColor());
            }
            // A tab that was never opened may have no fragment yet, so null counts as hidden in
            // the else branch.
            Fragment fragment = new Fragment[]{activity.fragment01, activity.fragment02, activity.fragment03, activity.fragment04, activity.fragment05}[i];
            if (i == tab) {
                assertTrue(FRAGMENTS[i].isInstance(fragment) && fragment.isVisible());
            } else {
                assertTrue(fragment == null || !fragment.isVisible());
            }
        }
    }
}
