/*
 * Fetches popular keywords and attractions from "Search/Popup" on a pool thread and, through
 * myHandler message 1, fills a three-column keyword grid and a two-column attractions grid. Typing
 * shows the search button and results area; the button or a keyword tap resets PageIndex to 1 and
 * calls startSearch, which requests "Search/List" on a pool thread and hands the JSON back through
 * message 2 to searchParseData on the main thread. searchParseData replaces results on page 1,
 * appends later pages, advances PageIndex and sets isData and isRun, which the scroll listener
 * reads to ask for the next page when the list rests on its last item. Tapping a result or
 * attraction opens a detail screen chosen by jumpBanner; onDestroy cancels both runnables.
 */
package travel.xian.com.travel.ui.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.adapter.BlankAdapter;
import travel.xian.com.travel.adapter.PopularAdapter;
import travel.xian.com.travel.adapter.PopularAttractionsAdapter;
import travel.xian.com.travel.bean.EatLive;
import travel.xian.com.travel.bean.TourismBen;
import travel.xian.com.travel.bean.keywordBen;
import travel.xian.com.travel.ui.attractions.AttractionsActivity;
import travel.xian.com.travel.ui.ui.raiders.RaidersContentActivity;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.MyGridLayoutManager;
import travel.xian.com.travel.utils.MyItemClickListener;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

public class SearchActivity extends BaseActivity {
    private EditText info_srarch_edit;
    private Button info_srarch_but;
    private RecyclerView my_recyclerview1,my_recyclerview2,search_recyclerView;
    private PopularAdapter mAdapter1;
    private PopularAttractionsAdapter mAdapter2;
    /**
     * keyList and tourismList back the two grids and are refilled by parseData; eList backs the
     * result list and grows page by page in searchParseData.
     */
    private List<keywordBen> keyList = new ArrayList<>();
    private List<TourismBen> tourismList = new ArrayList<>();
    private List<EatLive> eList = new ArrayList<>();
    private PopupRun run;
    private BlankAdapter eAdapter;
    private RelativeLayout search_layout;
    private LinearLayout no_data;
    /**
     * Page size sent with every search request.
     */
    private int MaxResultCount = 10;
    /**
     * Next page to request: reset to 1 before each fresh search, and increased only after a page
     * that returned at least one item.
     */
    private int PageIndex = 1;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * lastVisibleItem holds the last visible adapter position, refreshed in onScrolled and read
     * when scrolling stops.
     */
    private int lastVisibleItem,totalPage = 0;
    /**
     * isData is true when the last page had items, so scrolling to the end may load more; isRun is
     * true while a search request is in flight.
     */
    private boolean isData = false,isRun = false;
    /**
     * Holds the most recent search task so onDestroy can cancel it.
     */
    private SearchRun sRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitleContent("搜索", View.GONE);
        viewInfo();
        SearchPopup();
        setSearchContent();
    }

    private void viewInfo(){
        ImageView activity_return = ViewUtls.find(SearchActivity.this, R.id.activity_return);
        activity_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        info_srarch_edit = ViewUtls.find(SearchActivity.this, R.id.info_srarch_edit);
        info_srarch_but = ViewUtls.find(SearchActivity.this, R.id.info_srarch_but);
        search_layout = ViewUtls.find(SearchActivity.this, R.id.search_layout);
        no_data = ViewUtls.find(SearchActivity.this, R.id.no_data);

        info_srarch_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchContent = info_srarch_edit.getText().toString();
                // getText().toString() gives a non-null string, so the length check decides; empty
                // input starts no search.
                if(searchContent != null && searchContent.length() > 0){
                    // Starting from page 1 makes searchParseData clear the previous results before
                    // adding the new ones.
                    PageIndex = 1;
                    startSearch(searchContent);
                }
            }
        });

        info_srarch_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed part; any non-empty text shows the
                // button and results area, and clearing the field hides both again.
                String searchContent = info_srarch_edit.getText().toString();
                if(searchContent != null && searchContent.length() > 0){
                    info_srarch_but.setVisibility(View.VISIBLE);
                    search_layout.setVisibility(View.VISIBLE);
                }else{
                    info_srarch_but.setVisibility(View.GONE);
                    search_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        setPopular();
        setCity();
    }

    private void setSearchContent(){
        search_recyclerView = ViewUtls.find(SearchActivity.this, R.id.search_recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(SearchActivity.this);
        search_recyclerView.setLayoutManager(mLinearLayoutManager);
        eAdapter = new BlankAdapter(SearchActivity.this,eList);
        eAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int i,int type){
                // Only taps the adapter reports with type 0 open a detail screen; other types do
                // nothing here.
                if(type == 0){
                    EatLive main = eList.get(i);
                    jumpBanner(main.getTypeId(),main.getId());
                }
            }
        });
        search_recyclerView.setAdapter(eAdapter);
        search_recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list does not take part in nested scrolling with its parent.
        search_recyclerView.setNestedScrollingEnabled(false);
        search_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load more only when the list stops on its last adapter position: for example
                    // with getItemCount() returning 11 and lastVisibleItem 10, 10 + 1 equals 11
                    // and the check passes.
                    if (lastVisibleItem + 1 == eAdapter.getItemCount()) {
                        if(isData){
                            // Status 1 is set before the request; searchParseData later sets 0
                            // when the page had items or -1 when it did not.
                            eAdapter.changeMoreStatus(1);
                            eAdapter.notifyDataSetChanged();
                            // The footer status is still updated while a request runs, but a
                            // second request is not started.
                            if(!isRun){
                                String searchContent = info_srarch_edit.getText().toString();
                                if(searchContent != null && searchContent.length() > 0){
                                    // PageIndex is not reset here, so this asks for the page after
                                    // the last one loaded.
                                    startSearch(searchContent);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step so the idle check above compares against the latest
                // position.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void setPopular(){
        my_recyclerview1 = ViewUtls.find(SearchActivity.this, R.id.my_recyclerview1);
        MyGridLayoutManager manager = new MyGridLayoutManager(SearchActivity.this, 3);
        my_recyclerview1.setLayoutManager(manager);

        mAdapter1 = new PopularAdapter(SearchActivity.this,keyList);
        my_recyclerview1.setAdapter(mAdapter1);
        mAdapter1.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                keywordBen k = keyList.get(position);
                // Setting the text also fires onTextChanged, which shows the search button and
                // results area for the chosen keyword.
                info_srarch_edit.setText(k.getName());
                PageIndex = 1;
                startSearch(k.getName());
            }
        });
    }

    private void setCity(){
        my_recyclerview2 = ViewUtls.find(SearchActivity.this, R.id.my_recyclerview2);
        // Attractions use two columns, unlike the three-column keyword grid.
        MyGridLayoutManager manager = new MyGridLayoutManager(SearchActivity.this, 2);
        my_recyclerview2.setLayoutManager(manager);

        mAdapter2 = new PopularAttractionsAdapter(SearchActivity.this,tourismList);
        my_recyclerview2.setAdapter(mAdapter2);
        mAdapter2.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                TourismBen lgt = tourismList.get(position);
                jumpBanner(lgt.getTypeId(),lgt.getId());
            }
        });
        my_recyclerview2.setNestedScrollingEnabled(false);
    }

    /**
     * Types 1 to 6 open AttractionsActivity with both type and id; type 7 opens
     * RaidersContentActivity with the id only; any other value opens nothing.
     */
    private void jumpBanner(int banner_type,int targetId){
        switch(banner_type){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Intent intent1  = new Intent(SearchActivity.this,AttractionsActivity.class);
                intent1.putExtra("typeid",banner_type);
                intent1.putExtra("detailid",targetId);
                startActivity(intent1);
                overridePendingTransition(R.anim.push_left_in,R.anim.day_push_left_out);
                break;
            case 7://  攻略
                Intent intent2 = new Intent(SearchActivity.this, RaidersContentActivity.class);
                intent2.putExtra("detailid",targetId);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_left_in,R.anim.day_push_left_out);
                break;
        }
    }

    private void startSearch(String searchContent){
        // Without a network the toast is shown and no request starts; PageIndex and isRun keep
        // their current values.
        if(CheckNet.isNetworkConnected(SearchActivity.this)) {
            // For example, page 2 with keyword "x" builds
            // "Search/List?PageIndex=2&MaxResultCount=10&Keyword=x". The keyword is URL-encoded.
            String method = "Search/List?PageIndex="+PageIndex+"&MaxResultCount="+MaxResultCount+"&Keyword="+Uri.encode(searchContent);
            // Set until searchParseData() has the answer, so a second stop at the list end does
            // not ask for the same page again.
            isRun = true;
            sRun = new SearchRun(method);
            // The request runs on a pool thread; its result comes back through myHandler.
            ThreadPoolManager.getsInstance().execute(sRun);
        }else{
            Toast.makeText(SearchActivity.this, "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
            setProgressVisibility(View.GONE);
        }
    }

    class SearchRun implements Runnable{
        private String method;
        SearchRun(String method){
            this.method = method;
        }

        @Override
        public void run() {
            // The callback may run off the main thread, so the result is posted as a message
            // instead of touching views here; it may be null, which searchParseData handles.
            HttpUtil.getDatasync(SearchActivity.this, method, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result",result);
                    message.setData(bundle);
                    // what = 2 routes the result to searchParseData; PopupRun uses 1 for
                    // parseData.
                    message.what = 2;
                    myHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on that thread where the views may be updated.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    parseData(msg.getData().getString("result"));
                    break;
                case 2:
                    searchParseData(msg.getData().getString("result"));
            }
        }
    };

    private void searchParseData(String result){
        // A null result returns before the try block, so isData and the footer status keep their
        // previous values; only isRun and the progress indicator are reset.
        if(result == null){
            setProgressVisibility(View.GONE);
            isRun = false;
            return;
        }
        try {
            // Page-1 results are cleared before the response code is checked, so a new search
            // never mixes with the previous keyword's results.
            if(PageIndex == 1 && eList.size() > 0){
                eList.clear();
            }

            JSONObject jsonObject = new JSONObject(result);
            // A code of 0, or a missing code since 0 is the default, counts as success; any other
            // code skips the list update, but the finally block still runs.
            if (jsonObject.optInt("code", 0)== 0) {
                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                // A missing data or list field throws inside the try, is caught below, and the
                // finally block still resets the flags.
                JSONArray jsonArray = jsonObject1.optJSONArray("list");
                if(jsonArray.length() > 0){
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<EatLive>>(){}.getType();
                    // Gson maps each array element to an EatLive through the TypeToken for
                    // List<EatLive>.
                    List<EatLive> datas = gson.fromJson(jsonArray.toString(), type);
                    if(datas.size() > 0) {
                        eList.addAll(datas);
                        isData = true;
                        // Example: page 1 returns 10 items, eList holds 10 and PageIndex becomes
                        // 2, so the next scroll to the end requests page 2.
                        PageIndex++;
                    }else{
                        isData = false;
                    }
                }else{
                    isData = false;
                }
                eAdapter.notifyDataSetChanged();
                // The empty-state view is shown only when no results at all are held, not when
                // just a later page is empty.
                if(eList.size() > 0){
                    no_data.setVisibility(View.GONE);
                }else{
                    no_data.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setProgressVisibility(View.GONE);
            isRun = false;
            if(!isData){
                eAdapter.changeMoreStatus(-1);
            }else{
                eAdapter.changeMoreStatus(0);
            }
        }
    }

    private void SearchPopup(){
        // Called once from onCreate; without a network both grids stay empty.
        if(CheckNet.isNetworkConnected(SearchActivity.this)) {
            run = new PopupRun();
            ThreadPoolManager.getsInstance().execute(run);
        }else{
            Toast.makeText(SearchActivity.this, "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
            setProgressVisibility(View.GONE);
        }
    }

    class PopupRun implements Runnable{
        @Override
        public void run() {
            // No parameters are sent; one response carries both keywords and attractions.
            HttpUtil.getDatasync(SearchActivity.this, "Search/Popup", new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String result) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result",result);
                    message.setData(bundle);
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Both lists are replaced only when the code is 0; the keyword grid is refreshed before the
     * attractions are parsed, so a failure in the tourism part leaves the new keywords shown.
     */
    private void parseData(String result){
        if(result == null){
            setProgressVisibility(View.GONE);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("code", 0)== 0) {
                // Cleared before parsing so a repeated response does not duplicate keywords.
                keyList.clear();
                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                JSONArray jsonArray = jsonObject1.optJSONArray("keywords");
                if(jsonArray.length() > 0){
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<keywordBen>>(){}.getType();
                    List<keywordBen> datas = gson.fromJson(jsonArray.toString(), type);
                    keyList.addAll(datas);
                }
                mAdapter1.notifyDataSetChanged();

                tourismList.clear();
                JSONArray jsonArray1 = jsonObject1.optJSONArray("tourism");
                if(jsonArray1.length() > 0){
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<TourismBen>>(){}.getType();
                    List<TourismBen> datas = gson.fromJson(jsonArray1.toString(), type);
                    tourismList.addAll(datas);
                }
                mAdapter2.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setProgressVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(run != null){
            // Asks the pool to cancel the tasks so no request started here is left pending after
            // the screen is gone.
            ThreadPoolManager.getsInstance().cancel(run);
        }
        if(sRun != null){
            ThreadPoolManager.getsInstance().cancel(sRun);
        }
    }

    @Override
    public void onBackPressed() {
        // Here the transition is set before finish; both orders apply the right-slide exit
        // animation.
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        finish();
    }
}
