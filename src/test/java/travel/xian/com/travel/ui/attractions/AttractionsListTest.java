/*
 * Tests the attractions list screen. It covers paging at the end of a list, pull-to-refresh back
 * to page one, choosing the tab from the open type, refresh with no network, a page reply that
 * arrives after the screen closed, and a restore that must not duplicate the list. open builds the
 * screen for an open type, and shownList returns the view of the visible list fragment. footer
 * reads the footer text, and scrollToEnd scrolls to the bottom and lets it settle by advancing the
 * main looper clock.
 */
package travel.xian.com.travel.ui.attractions;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AttractionsListTest extends AppTestBase {

    private static AttractionsListActivity open(int openType) {
        Intent intent = new Intent(context(), AttractionsListActivity.class).putExtra(AttractionsListActivity.OPEN_TYPE, openType);
        AttractionsListActivity a = Robolectric.buildActivity(AttractionsListActivity.class, intent).setup().get();
        waitFor(() -> true);
        return a;
    }

    private static View shownList(AttractionsListActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        return null;
    }

    private static String footer(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Creates a fresh holder of view type 1 and binds the last position to it, so the footer
        // text can be read even when that row is off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 1);
        adapter.bindViewHolder(holder, adapter.getItemCount() - 1);
        return ((TextView) holder.itemView).getText().toString();
    }

    private static void scrollToEnd(RecyclerView rv) {
        // A scroll far beyond any list height reaches the end, and idling three seconds of looper
        // time lets the smooth scroll and the load-more step run.
        rv.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void tourismPagesOnAtTheEndAndRefreshesFromPageOne() {
        AttractionsListActivity a = open(0);
        View page = shownList(a);
        final RecyclerView rv = page.findViewById(R.id.my_recyclerview);
        // Counts include the footer: 11 is ten rows from page one, 13 after page two adds two
        // rows, and page three adds none, so the footer then ends the list.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 13 && footer(rv).equals("上拉加载更多"));
        scrollToEnd(rv);
        waitFor(() -> footer(rv).equals("没有更多了"));
        assertEquals(13, rv.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = page.findViewById(R.id.collection_SwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Refresh drops the paged rows and loads from page one again, so the count returns to 11.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);

        rv.scrollToPosition(0);
        // After scrolling back to the top, one second of idling lays out row 0 so it can be
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AttractionsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(6, detail.getIntExtra(AttractionsActivity.TYPE_ID, 0));
        assertEquals(601, detail.getIntExtra(AttractionsActivity.DETAIL_ID, 0));
    }

    @Test
    public void openTypeSelectsItsTab() {
        AttractionsListActivity a = open(2);
        // Open type 2 selects the third tab: its text takes the selected colour and only its
        // underline shows.
        assertEquals(a.getResources().getColor(R.color.text01), ((TextView) a.findViewById(R.id.eat_type3)).getCurrentTextColor());
        assertEquals(View.GONE, a.findViewById(R.id.tat_view1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tat_view3).getVisibility());
        final RecyclerView rv = shownList(a).findViewById(R.id.my_recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
    }

    @Test
    public void pullToRefreshWithoutNetworkStopsTheSpinner() {
        AttractionsListActivity a = open(0);
        View page = shownList(a);
        final RecyclerView rv = page.findViewById(R.id.my_recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // With no active network, the refresh finds no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = page.findViewById(R.id.collection_SwipeRefreshLayout);
        pull(refresh);
        // The spinner must be off right after the pull, with no wait in between.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aPageArrivingAfterTheScreenClosedIsDropped() throws Exception {
        // Built with no extras, so the screen starts on its default list, tagged fragment01.
        ActivityController<AttractionsListActivity> c = Robolectric.buildActivity(AttractionsListActivity.class).setup();
        AttractionsListFragment f = (AttractionsListFragment) c.get().getSupportFragmentManager().findFragmentByTag("fragment01");
        final RecyclerView rv = f.getView().findViewById(R.id.my_recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        pull(f.getView().findViewById(R.id.collection_SwipeRefreshLayout));
        // With message code 1 pending on the list's handler, the screen is destroyed and the main
        // looper idled, so a queued reply is handled after destroy; the test passes if nothing
        // throws.
        awaitPosted(f.myHandler, 1);
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRestoredScreenShowsOneList() {
        ActivityController<AttractionsListActivity> c = Robolectric.buildActivity(AttractionsListActivity.class).setup();
        // Recreation restores fragments from saved state; exactly one fragment afterwards shows
        // that the restored list was not joined by a second one.
        c.recreate();
        final RecyclerView rv = shownList(c.get()).findViewById(R.id.my_recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
    }
}
