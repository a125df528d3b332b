/*
 * Tests the collection screen after three items are collected through Preservation/Push: each tab
 * lists its own item, and a tap opens the detail screen chosen by type. Two more tests recreate
 * the screen, or destroy it while a list reply is pending. They check that a single fragment
 * remains and that a late reply raises nothing. TABS, TYPES and IDS are parallel arrays indexed by
 * tab.
 */
package travel.xian.com.travel.ui.my;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;
import travel.xian.com.travel.ui.attractions.AttractionsActivity;
import travel.xian.com.travel.ui.ui.raiders.RaidersContentActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CollectionActivityTest extends AppTestBase {
    /**
     * Entry i of each array belongs together; for example tab index 2 should hold the item with id
     * 701 and type 7.
     */
    private static final int[] TABS = {R.id.eat_type1, R.id.eat_type2, R.id.eat_type3};
    private static final int[] TYPES = {6, 1, 7};
    private static final int[] IDS = {601, 101, 701};

    @Test
    public void eachTabListsItsCollectedItemAndATapOpensItsDetail() throws Exception {
        int member = signIn().getId();
        for (int i = 0; i < 3; i++) {
            // Operation 1 collects one item per tab for this member; the JSON body is built by
            // concatenation, so the ids go in as bare numbers.
            post("Preservation/Push", "{\"memberId\":" + member + ",\"DetailId\":" + IDS[i] + ",\"TypeId\":" + TYPES[i] + ",\"Operation\":1}");
        }
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        for (int i = 0; i < 3; i++) {
            activity.findViewById(TABS[i]).performClick();
            final int tab = i;
            // Fragments are added as tabs are clicked, so tab i's fragment is at index i only once
            // there are more than i; the wait also needs its adapter to report two items.
            waitFor(() -> manager.getFragments().size() > tab && list(manager, tab).getAdapter().getItemCount() == 2);
            RecyclerView list = list(manager, tab);
            // A RecyclerView creates no view holders until it is measured and laid out, so
            // position 0 would have no view to click without this exact 1080×1920 pass.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();

            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Type 7 opens the raiders content screen with typeid reading 0; other types open the
            // attractions screen with their own type, e.g. i = 1 gives id 101, typeid 1.
            Class<?> screen = TYPES[i] == 7 ? RaidersContentActivity.class : AttractionsActivity.class;
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            assertEquals(IDS[i], intent.getIntExtra("detailid", 0));
            assertEquals(TYPES[i] == 7 ? 0 : TYPES[i], intent.getIntExtra("typeid", 0));
        }
    }

    @Test
    public void aRecreatedScreenShowsOneList() throws Exception {
        signIn();
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        View progress = controller.get().findViewById(R.id.progress_layout);
        // Waits for the first load to finish, so recreate starts from a settled screen.
        waitFor(() -> progress.getVisibility() == View.GONE);
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        // The fragment manager must hold exactly one fragment after recreation.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aListReplyAfterLeavingIsDropped() throws Exception {
        signIn();
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        controller.get().findViewById(R.id.eat_type2).performClick();
        // Runs the second tab's transaction now, so its fragment is at index 1 before its handler
        // is read.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // The teardown follows awaitPosted on the second fragment's myHandler with a count of 1,
        // so the list reply is handled after the screen is destroyed.
        awaitPosted(((CollectionFragment) controller.get().getSupportFragmentManager().getFragments().get(1)).myHandler, 1);
        controller.pause().stop().destroy();
        // Idling delivers the pending reply; there is no assertion, so only an exception thrown
        // while handling it fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(FragmentManager manager, int tab) {
        // Index tab relies on fragments being added in the order the tabs were clicked.
        return manager.getFragments().get(tab).getView().findViewById(R.id.my_recyclerview);
    }
}
