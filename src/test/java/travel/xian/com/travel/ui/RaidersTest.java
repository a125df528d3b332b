/*
 * Tests the fourth (guides) tab. It checks the strip of four category titles and how the strip and
 * the ViewPager below it stay in step both ways. It also covers opening a guide from a list page,
 * dropping a strip reply that arrives after the tab is gone, and showing the pages again after
 * recreation. lay forces a measure and layout pass so view holders exist under Robolectric; title
 * and page look up strip items and child pages.
 */
package travel.xian.com.travel.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.MainActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.ui.ui.raiders.RaidersContentActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RaidersTest extends AppTestBase {

    @Test
    public void stripPagesAndRowOpenDetail() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabar_layout4).performClick();
        waitFor(() -> true);
        final RecyclerView strip = activity.findViewById(R.id.my_recyclerview);
        // The strip is filled from a reply, so its four titles exist only after this wait.
        waitFor(() -> strip.getAdapter().getItemCount() == 4);
        lay(strip);
        assertEquals("精选攻略", title(strip, 0).getText().toString());
        assertEquals("住宿攻略", title(strip, 3).getText().toString());

        // Tapping the third title must move the pager to page 2 and recolour the strip; lay runs
        // again so the rebound holders show the new colours.
        title(strip, 2).performClick();
        lay(strip);
        ViewPager pager = activity.findViewById(R.id.raiders_viewpager);
        assertEquals(2, pager.getCurrentItem());
        int selected = activity.getResources().getColor(R.color.text01);
        assertEquals(selected, title(strip, 2).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.text02), title(strip, 0).getCurrentTextColor());
        // Paging from the pager side must move the strip's highlight to title 1.
        pager.setCurrentItem(1);
        lay(strip);
        assertEquals(selected, title(strip, 1).getCurrentTextColor());
        // Tapping title 2 after the pager moved away must bring the pager back to page 2.
        title(strip, 2).performClick();
        assertEquals(2, pager.getCurrentItem());

        // The page for type id 2 is located by its param1 argument, not by its position.
        final RecyclerView rows = page(activity, 2).getView().findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        lay(rows);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("西安三日游攻略", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        // Clears launches recorded earlier, so the next intent read is the one started by the row
        // tap.
        shadowOf(activity).clearNextStartedActivities();
        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RaidersContentActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing detail id fail the check against 705.
        assertEquals(705, intent.getIntExtra(RaidersContentActivity.DETAIL_ID, 0));
    }

    @Test
    public void stripReplyAfterTheTabIsGoneIsDropped() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabar_layout4).performClick();
        // Commits the tab's fragment at once, before its strip request has been answered.
        activity.getSupportFragmentManager().executePendingTransactions();
        RaidersFragment raiders = (RaidersFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment04");
        removeBeforeReplies(raiders, raiders.myHandler, 1);
    }

    @Test
    public void guidesTabShowsItsPagesAfterTheScreenTurns() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tabar_layout4).performClick();
        waitFor(() -> ((RecyclerView) c.get().findViewById(R.id.my_recyclerview)).getAdapter().getItemCount() == 4);
        // After recreation the new activity holds a new fragment instance, so the tab is tapped
        // again and fragment04 is read from the new activity through reflection.
        c.recreate();
        c.get().findViewById(R.id.tabar_layout4).performClick();
        final Fragment shown = ReflectionHelpers.getField(c.get(), "fragment04");
        // Waits until the restored tab has a view and its pager holds four child views.
        waitFor(() -> shown.getView() != null
                && ((ViewPager) shown.getView().findViewById(R.id.raiders_viewpager)).getChildCount() == 4);
    }

    /**
     * Exact 1080 by 1920 specs give the list a full-screen size, so holders are created for the
     * positions that fit.
     */
    private static void lay(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private static TextView title(RecyclerView strip, int position) {
        // Throws on null if the position has no holder, which is why callers run lay first.
        return (TextView) strip.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the first child page of fragment04 whose param1 argument equals typeId and whose
     * view exists, or null; a page kept only as state, without a view, is skipped.
     */
    private static Fragment page(MainActivity activity, int typeId) {
        Fragment raiders = activity.getSupportFragmentManager().findFragmentByTag("fragment04");
        for (Fragment f : raiders.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("param1", -1) == typeId && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
