/*
 * Robolectric tests for the search screen, opened the way a user reaches it, through the home
 * screen's search button. openFromHome must run first in each test, since it fills the activity,
 * field and result list fields that the helpers read. Result counts are always one higher than the
 * number of results, because the list ends in a footer row. The tests cover the popular keyword
 * and place lists, loading the next page at the end of the list, two end-of-list stops while a
 * page is still pending, opening a result, and the empty result state.
 */
package travel.xian.com.travel.ui.search;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.MainActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.ui.attractions.AttractionsActivity;
import travel.xian.com.travel.ui.ui.raiders.RaidersContentActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static travel.xian.com.travel.ui.HomeTest.assertOpened;
import static travel.xian.com.travel.ui.HomeTest.count;

public class SearchTest extends AppTestBase {
    private SearchActivity search;
    private EditText field;
    private RecyclerView results;

    /**
     * Builds the search activity from the intent that the home button actually starts, rather than
     * a hand-made one, and asserts that this intent targets SearchActivity.
     */
    private void openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search_but).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        field = search.findViewById(R.id.info_srarch_edit);
        results = search.findViewById(R.id.search_recyclerView);
    }

    private void searchFor(String keyword, final int items) {
        field.setText(keyword);
        search.findViewById(R.id.info_srarch_but).performClick();
        // The list holds one row more than the results, so searching for 10 results waits for 11
        // rows.
        waitFor(() -> count(results) == items + 1);
    }

    private View row(final RecyclerView list, final int position) {
        // A view holder exists only once the row has been laid out, so this waits for it before
        // reading its itemView.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void scrollToEnd() {
        // Reaching the last row, which is the footer, is what these tests use to ask for the next
        // page.
        results.smoothScrollToPosition(count(results) - 1);
    }

    @Test
    public void popularListsAndAKeywordSearch() {
        openFromHome();
        final RecyclerView keywords = search.findViewById(R.id.my_recyclerview1);
        final RecyclerView places = search.findViewById(R.id.my_recyclerview2);
        // Both popular lists load asynchronously, so the test waits until each one shows 5
        // entries.
        waitFor(() -> count(keywords) == 5 && count(places) == 5);

        row(places, 0).performClick();
        assertOpened(search, AttractionsActivity.class, 6, 602);

        // Tapping a popular keyword copies it into the field, shows the search button and the
        // results layout, and runs the search. That search gives 11 rows: 10 results plus the
        // footer.
        row(keywords, 0).performClick();
        assertEquals("西安", field.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.info_srarch_but).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout).getVisibility());
        waitFor(() -> count(results) == 11);
    }

    @Test
    public void nextPageAtTheEndOfTheListUntilAnEmptyPage() {
        openFromHome();
        searchFor("西安", 10);
        scrollToEnd();
        // The second page adds six rows, so the count goes from 11 to 17.
        waitFor(() -> count(results) == 17);
        scrollToEnd();
        // The second end-scroll brings back an empty page. The footer at index 16 then changes to
        // the no-more text, and the count stays at 17.
        waitFor(() -> ((TextView) row(results, 16)).getText().toString().equals("没有更多了"));
        assertEquals(17, count(results));
    }

    @Test
    public void twoStopsAtTheEndBeforeTheAnswerAskForTheNextPageOnce() throws Exception {
        openFromHome();
        searchFor("西安", 10);
        // slow is counted down only after both end-scrolls have settled, so whatever holdPool
        // holds on it stays held across both stops.
        CountDownLatch slow = new CountDownLatch(1);
        holdPool(slow);
        scrollToEnd();
        settle();
        results.smoothScrollToPosition(0);
        settle();
        scrollToEnd();
        settle();
        slow.countDown();
        CountDownLatch done = new CountDownLatch(1);
        holdPool(done);
        done.countDown();
        shadowOf(Looper.getMainLooper()).idle();
        // 17 is the count that a single next-page load reaches in
        // nextPageAtTheEndOfTheListUntilAnEmptyPage.
        assertEquals(17, count(results));
    }

    /**
     * Advances the main looper's clock by three seconds and runs the tasks that fall due, so that
     * a smooth scroll can finish.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void resultsOpenTheirScreensAndNoMatchShowsNoData() {
        openFromHome();
        searchFor("泡馍", 3);
        row(results, 0).performClick();
        assertOpened(search, AttractionsActivity.class, 2, 203);
        // Row 2 of this search opens the guide screen, whereas row 0 opens an attraction.
        row(results, 2).performClick();
        assertOpened(search, RaidersContentActivity.class, -1, 703);

        // With no match, only the footer row is left, and the no_data view is shown.
        searchFor("火星", 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_data).getVisibility());

        // Emptying the field hides the search button and the results layout again.
        field.setText("");
        assertEquals(View.GONE, search.findViewById(R.id.info_srarch_but).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_layout).getVisibility());
    }
}
