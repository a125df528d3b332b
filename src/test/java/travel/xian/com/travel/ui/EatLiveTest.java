/*
 * Exercises the second (eat) and third (middle) tabs of the main screen. Banners and lists load,
 * taps open the right detail screens, the eat list pages on when scrolled to the bottom, and
 * replies that arrive after a fragment is gone are dropped. openTab waits before returning the
 * tab's view, while tabNow only commits the pending fragment transaction, so the tab's requests
 * are still out when the test takes the fragment. assertOpened and count come from HomeTest.
 */
package travel.xian.com.travel.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.MainActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.ui.attractions.AttractionsActivity;
import travel.xian.com.travel.ui.attractions.AttractionsListActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static travel.xian.com.travel.ui.HomeTest.assertOpened;
import static travel.xian.com.travel.ui.HomeTest.count;

public class EatLiveTest extends AppTestBase {
    /**
     * Set by openTab or tabNow and read afterwards for started-activity checks, so each test must
     * call one of them first.
     */
    private MainActivity activity;

    private View openTab(int tabLayout, String tag) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tabLayout).performClick();
        waitFor(() -> true);
        // The tag must match the one MainActivity gives the tab's fragment; with a wrong tag
        // findFragmentByTag returns null and this line throws.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * The tab's fragment, shown at once: its request is out, its reply not yet run.
     */
    private Fragment tabNow(int tabLayout, String tag) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tabLayout).performClick();
        // Commits the click's fragment transaction at once without waiting, so the fragment exists
        // but no network reply has been handled yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Text of the last adapter row, the load-more footer. It returns an empty string while that
     * row has no view holder, so a waitFor on the text just keeps polling.
     */
    private static String footer(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(count(list) - 1);
        return holder == null ? "" : ((TextView) holder.itemView).getText().toString();
    }

    private static void scrollToBottom(View eat) {
        NestedScrollView scroll = eat.findViewById(R.id.nested_scrollView);
        // Scrolling to the bottom only means something once the content is taller than the
        // viewport.
        waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    @Test
    public void eatTabBannerAndListWithItsNextPage() {
        View eat = openTab(R.id.tabar_layout2, "fragment02");
        final ImageView banner = eat.findViewById(R.id.top_banner);
        final RecyclerView list = eat.findViewById(R.id.blank_recyclerview);
        // Counts include the footer row, so 11 means ten data rows plus the footer.
        waitFor(() -> banner.getDrawable() != null && count(list) == 11);
        banner.performClick();
        assertOpened(activity, AttractionsActivity.class, 1, 103);

        scrollToBottom(eat);
        // Thirteen means the next page added two rows at positions 10 and 11, with the footer
        // moved to 12; row 11 is the second new row.
        waitFor(() -> count(list) == 13 && list.findViewHolderForAdapterPosition(11) != null);
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        assertOpened(activity, AttractionsActivity.class, 5, 504);
    }

    @Test
    public void pageIndexMovesOnOnlyAfterRowsAndAnEmptyPageEndsTheList() {
        View eat = openTab(R.id.tabar_layout2, "fragment02");
        // Choosing another eat type adds its list as the last child of eat_content, which is why
        // the list is taken from the end.
        eat.findViewById(R.id.eat_type2).performClick();
        waitFor(() -> true);
        ViewGroup content = eat.findViewById(R.id.eat_content);
        final RecyclerView list = (RecyclerView) content.getChildAt(content.getChildCount() - 1);
        // Five counts the footer, so four data rows; this footer text means more pages may follow.
        waitFor(() -> count(list) == 5 && footer(list).equals("上拉加载更多"));

        scrollToBottom(eat);
        // page 2 (not page 1 again) is empty: no rows added, the footer says there are no more
        waitFor(() -> footer(list).equals("没有更多了"));
        // The count stays at 5, which shows that the empty page added no rows.
        assertEquals(5, count(list));
    }

    @Test
    public void middleTabBannerAndShortcut() {
        View middle = openTab(R.id.tabar_layout3, "fragment03");
        final ImageView banner = middle.findViewById(R.id.top_banner);
        waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        assertOpened(activity, AttractionsActivity.class, 6, 607);

        // The third shortcut opens the list screen with open_type 2 instead of a detail screen.
        middle.findViewById(R.id.middle_type3).performClick();
        Intent shows = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttractionsListActivity.class.getName(), shows.getComponent().getClassName());
        assertEquals(2, shows.getIntExtra("open_type", -1));
    }

    @Test
    public void eatBannerReplyAfterTheTabWentIsDropped() throws InterruptedException {
        EatLiveFragment eat = (EatLiveFragment) tabNow(R.id.tabar_layout2, "fragment02");
        // Message code 1 on the fragment's handler is the reply that must not be acted on once the
        // fragment is removed.
        removeBeforeReplies(eat, eat.myHandler, 1);
    }

    @Test
    public void eatListReplyAfterItsPageWentIsDropped() throws InterruptedException {
        EatLiveFragment eat = (EatLiveFragment) tabNow(R.id.tabar_layout2, "fragment02");
        // A second commit lets the eat tab's own first child page be added, so eat.fragment01 is
        // in place before it is used.
        activity.getSupportFragmentManager().executePendingTransactions();
        removeBeforeReplies(eat.fragment01, eat.fragment01.myHandler, 1);
    }

    @Test
    public void middleBannerReplyAfterTheTabWentIsDropped() throws InterruptedException {
        MiddleFragment middle = (MiddleFragment) tabNow(R.id.tabar_layout3, "fragment03");
        removeBeforeReplies(middle, middle.myHandler, 1);
    }
}
