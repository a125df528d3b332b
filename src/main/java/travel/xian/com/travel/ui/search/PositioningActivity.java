/*
 * Shows the city names from the R.array.city_list resource in two three-column grids, one per
 * CityAdapter, with type flags 0 and 1. Both adapters share the same cityList, which viewInfo
 * fills before setPopular and setCity build the grids, so no later notify call is needed. Tapping
 * any city in either grid, or the return icon, only closes the screen through onBackPressed, which
 * finishes with a right-slide transition.
 */
package travel.xian.com.travel.ui.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.adapter.CityAdapter;
import travel.xian.com.travel.utils.GridSpacingItemDecoration;
import travel.xian.com.travel.utils.MyGridLayoutManager;
import travel.xian.com.travel.utils.MyItemClickListener;
import travel.xian.com.travel.utils.UnitConverterUtils;
import travel.xian.com.travel.utils.ViewUtls;

public class PositioningActivity extends BaseActivity {
    private RecyclerView my_recyclerview1,my_recyclerview2;
    private CityAdapter mAdapter1,mAdapter2;
    /**
     * Backing list shared by both adapters, so both grids show the same entries in the same order.
     */
    private List<String> cityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positioning);
        setTitleContent("定位城市", View.GONE);
        viewInfo();
        // The progress indicator is hidden right away because the list comes from local resources
        // and nothing waits on the network.
        setProgressVisibility(View.GONE);
    }

    private void viewInfo(){
        // Copies every string of the array resource into cityList in resource order; this runs
        // once per onCreate, on an empty list.
        java.util.Collections.addAll(cityList, getResources().getStringArray(R.array.city_list));
        setPopular();
        setCity();
    }

    private void setPopular(){
        ImageView activity_return = ViewUtls.find(PositioningActivity.this, R.id.activity_return);
        activity_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        my_recyclerview1 = ViewUtls.find(PositioningActivity.this, R.id.my_recyclerview1);
        MyGridLayoutManager manager = new MyGridLayoutManager(PositioningActivity.this, 3);
        my_recyclerview1.setLayoutManager(manager);
        // The third argument differs between the two grids (0 here, 1 in setCity); it is the only
        // difference between the two adapters.
        mAdapter1 = new CityAdapter(PositioningActivity.this,cityList,0);
        my_recyclerview1.setAdapter(mAdapter1);
        mAdapter1.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // The tapped position and type are not used: the screen closes without passing the
                // chosen city back to the caller.
                onBackPressed();
            }
        });

        // The spacing is the pixel value dip2px returns for 12 on this screen; it is given to the
        // decoration together with the same column count as the layout manager.
        int spacingInPixels = UnitConverterUtils.dip2px(PositioningActivity.this, 12);
        my_recyclerview1.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, true));
    }

    private void setCity(){
        my_recyclerview2 = ViewUtls.find(PositioningActivity.this, R.id.my_recyclerview2);
        MyGridLayoutManager manager = new MyGridLayoutManager(PositioningActivity.this, 3);
        my_recyclerview2.setLayoutManager(manager);
        mAdapter2 = new CityAdapter(PositioningActivity.this,cityList,1);
        my_recyclerview2.setAdapter(mAdapter2);
        mAdapter2.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                onBackPressed();
            }
        });

        int spacingInPixels = UnitConverterUtils.dip2px(PositioningActivity.this, 12);
        my_recyclerview2.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, true));
    }

    @Override
    public void onBackPressed() {
        // The transition is set after finish so the closing animation replaces the default one.
        finish();
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
    }
}
