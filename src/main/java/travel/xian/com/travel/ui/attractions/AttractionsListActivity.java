/*
 * Hosts three tabs of attraction lists. Each tab is an AttractionsListFragment for type 0, 1 or 2,
 * created only when first needed and placed in the list_content container. initContent always
 * installs tab 0 first. An open_type extra above zero then jumps straight to that tab. Tab buttons
 * call setViewContent, which recolors the buttons, shows the matching indicator view and hands the
 * fragment to switchContent. Fragments are hidden and shown rather than replaced, so each keeps
 * its loaded list when the user returns, and mContent and contentIndex must stay in step with the
 * visible fragment.
 */
package travel.xian.com.travel.ui.attractions;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.ViewUtls;

public class AttractionsListActivity extends BaseActivity implements View.OnClickListener,OnFragmentInteractionListener{

    /**
     * Intent extra key for the starting tab: 0 or a missing extra keeps tab 0, while 1 and 2
     * select the other tabs.
     */
    public static final String OPEN_TYPE = "open_type";
    private int open_type;
    private Button eat_type1;
    private Button eat_type2;
    private Button eat_type3;

    private View tat_view1;
    private View tat_view2;
    private View tat_view3;

    private Fragment mContent;
    /**
     * Index of the selected tab; its default of 0 matches the fragment initContent installs, and
     * onClick compares against it so tapping the current tab does nothing.
     */
    private int contentIndex;
    /**
     * One fragment per tab, built on first use and reused afterwards, so switching back never
     * creates a second copy.
     */
    Fragment fragment01,fragment02,fragment03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attractions_list);

        setTitleContent("景点",View.GONE);
        open_type = getIntent().getIntExtra(OPEN_TYPE,0);

        viewInfo();
        initContent();

        // Tab 0 is already showing after initContent, so only other tabs need a switch; an index
        // above 2 only updates contentIndex, because setViewContent has no case for it.
        if(open_type > 0){
            setViewContent(open_type);
        }

        setProgressVisibility(View.GONE);
    }

    private void viewInfo() {
        ImageView activity_return = ViewUtls.find(this,R.id.activity_return);

        eat_type1 = findViewById(R.id.eat_type1);
        eat_type2 = findViewById(R.id.eat_type2);
        eat_type3 = findViewById(R.id.eat_type3);

        tat_view1 = findViewById(R.id.tat_view1);
        tat_view2 = findViewById(R.id.tat_view2);
        tat_view3 = findViewById(R.id.tat_view3);

        activity_return.setOnClickListener(this);
        eat_type1.setOnClickListener(this);
        eat_type2.setOnClickListener(this);
        eat_type3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_return:
                onBackPressed();
                break;
            case R.id.eat_type1:
                if(contentIndex != 0){
                    setViewContent(0);
                }
                break;
            case R.id.eat_type2:
                if(contentIndex != 1){
                    setViewContent(1);
                }
                break;
            case R.id.eat_type3:
                if(contentIndex != 2){
                    setViewContent(2);
                }
                break;
        }
    }

    /**
     * Selecting index 1 from tab 0, for example, gives eat_type2 the text01 color and the others
     * text02, shows only tat_view2, creates fragment02 if needed and hides fragment01 behind it.
     * Each case writes all three buttons and all three views, so the result does not depend on
     * which tab was selected before.
     */
    private void setViewContent(int index){

        int colorSelected = ContextCompat.getColor(this,R.color.text01);
        int colorNotSelected = ContextCompat.getColor(this,R.color.text02);

        // Set before the switch, so it changes even for an index that no case handles.
        contentIndex = index;
        switch (index){
            case 0:
                eat_type1.setTextColor(colorSelected);
                eat_type2.setTextColor(colorNotSelected);
                eat_type3.setTextColor(colorNotSelected);

                tat_view1.setVisibility(View.VISIBLE);
                tat_view2.setVisibility(View.GONE);
                tat_view3.setVisibility(View.GONE);

                if(fragment01 == null)
                {
                    fragment01 = AttractionsListFragment.newInstance(0,"");
                }
                switchContent(fragment01,"fragment01");
                break;
            case 1:
                eat_type1.setTextColor(colorNotSelected);
                eat_type2.setTextColor(colorSelected);
                eat_type3.setTextColor(colorNotSelected);

                tat_view1.setVisibility(View.GONE);
                tat_view2.setVisibility(View.VISIBLE);
                tat_view3.setVisibility(View.GONE);

                if(fragment02 == null)
                {
                    fragment02 = AttractionsListFragment.newInstance(1,"");
                }
                switchContent(fragment02,"fragment02");
                break;
            case 2:
                eat_type1.setTextColor(colorNotSelected);
                eat_type2.setTextColor(colorNotSelected);
                eat_type3.setTextColor(colorSelected);

                tat_view1.setVisibility(View.GONE);
                tat_view2.setVisibility(View.GONE);
                tat_view3.setVisibility(View.VISIBLE);

                if(fragment03 == null)
                {
                    fragment03 = AttractionsListFragment.newInstance(2,"");
                }
                switchContent(fragment03,"fragment03");
                break;
        }
    }

    /**
     * Must run before any setViewContent call, because switchContent hides mContent and this
     * method is what sets it.
     */
    private void initContent(){

        if(fragment01 == null)
        {
            fragment01 = AttractionsListFragment.newInstance(0,"");
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A restored activity gets its old tabs back from the system; they are removed so that the
        // tabs start anew from this one.
        for (Fragment f : getSupportFragmentManager().getFragments()) transaction.remove(f);
        transaction.add(R.id.list_content, fragment01, "fragment01").show(fragment01);
        // Records tab 0 as the visible fragment, so the next switchContent hides it.
        mContent = fragment01;
        transaction.commit();
    }

    /**
     * Does nothing when the fragment is already current. Otherwise it hides the current fragment
     * and either adds the new one under its tag on first use or just shows it again. Going from
     * tab 0 to 1 and back to 0 adds fragment02 once, then shows fragment01 again without
     * rebuilding it.
     */
    public void switchContent(Fragment fragment,String tag) {
        if (mContent != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (!fragment.isAdded()) { // 先判断是否被add过
                transaction.hide(mContent).add(R.id.list_content, fragment, tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
            }
            mContent = fragment;
        }
    }

    /**
     * The fragments send show-progress and hide-progress URIs here, and this activity ignores
     * them.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.day_push_right_in01,R.anim.day_push_right_out);
        finish();
    }
}
