/*
 * Shows the guide section: a horizontal strip of category tabs above a ViewPager with one
 * RaidersItemFragment per category, plus a search button. getData fetches
 * "Article/articletypelist" on the thread pool, and the reply reaches parseData through myHandler.
 * parseData rebuilds mList with a fixed first category of id 0 followed by the server's
 * categories. setContent then builds one page fragment per mList entry. The tab strip and pager
 * stay in step through contentIndex: a tab tap moves the pager, and a page change moves the tab
 * highlight.
 */
package travel.xian.com.travel.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import travel.xian.com.travel.R;
import travel.xian.com.travel.adapter.RaidersSelectAdapter;
import travel.xian.com.travel.bean.RaidersType;
import travel.xian.com.travel.ui.search.SearchActivity;
import travel.xian.com.travel.ui.ui.raiders.RaidersItemFragment;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.MyItemClickListener;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

public class RaidersFragment extends Fragment implements View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	private OnFragmentInteractionListener mListener;
	private LinearLayout search_but;
	private ViewPager viewPager;
	private FragmentManager manager;
	private MyAdapter adapter;
	/**
	 * Index of the selected tab and page, starting at 0, the fixed first category.
	 */
	private int contentIndex = 0;
	private Fragment mContent;
	private RaidersSelectAdapter mAdapter;
	private RecyclerView my_recyclerview;
	/**
	 * Shared with RaidersSelectAdapter, so it is cleared and refilled in place and the adapter is
	 * notified, rather than being replaced.
	 */
	private List<RaidersType> mList = new ArrayList<RaidersType>();
	private ArticletypelistRun run;
	/**
	 * Page fragments, one per mList entry at the same index; MyAdapter reads this list directly.
	 */
	private List<Fragment> FList = new ArrayList<>();

	public RaidersFragment() {
	}

	public static RaidersFragment newInstance(String param1, String param2) {
		RaidersFragment fragment = new RaidersFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_raiders, container, false);
		viewInfo(view);
		getData();
		return view;
	}

	private void viewInfo(View view) {
		search_but = ViewUtls.find(view, R.id.search_but);
		viewPager = view.findViewById(R.id.raiders_viewpager);
		my_recyclerview = ViewUtls.find(view, R.id.my_recyclerview);
		//设置布局管理器
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1,
				StaggeredGridLayoutManager.HORIZONTAL);
		my_recyclerview.setLayoutManager(manager);
		//创建Adapter，并指定数据源
		mAdapter = new RaidersSelectAdapter(getActivity(), mList);
		mAdapter.setOnItemClickListener(new MyItemClickListener() {
			@Override
			public void onItemClick(View v, int position, int type) {
				// Re-tapping the selected tab does nothing. Otherwise the highlight moves and the
				// pager jumps to the same index, since tab i and page i come from the same mList
				// entry.
				if (contentIndex != position) {
					contentIndex = position;
					mAdapter.setItem(position);
					mAdapter.notifyDataSetChanged();
					selectTitleItem(position);
				}
			}
		});
		my_recyclerview.setAdapter(mAdapter);
		//设置item动画
		my_recyclerview.setItemAnimator(new DefaultItemAnimator());
		search_but.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_but://搜索
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.day_push_left_out);
				break;
		}
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	public void getData() {
		if (CheckNet.isNetworkConnected(getActivity())) {
			run = new ArticletypelistRun();
			ThreadPoolManager.getsInstance().execute(run);
			// Progress shown here is hidden in parseData's finally block or on a null reply.
			mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
		} else {
			Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	class ArticletypelistRun implements Runnable {
		@Override
		public void run() {
			// Runs on a pool thread; the response is wrapped in a message with what = 1 under
			// "result" so it is parsed on the handler's thread.
			HttpUtil.getDatasync(getActivity(), "Article/articletypelist", new HttpUtil.HttpUtilInterface() {
				@Override
				public void onResponse(String response) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("result", response);
					msg.setData(b);
					msg.what = 1;
					myHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Bound to the looper of the thread constructing the fragment, so parseData and the adapter
	 * updates run there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after onDetach is dropped: the fragment has no host any more.
			if (mListener == null) {
				return;
			}
			if (msg.what == 1) {
				parseData(msg.getData().getString("result"));
			}
		}
	};

	//解析数据
	private void parseData(String results) {
		if (null == results) {
			mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
			return;
		}
		try {
			System.out.println(results);
			JSONObject obj = new JSONObject(results);
			// A missing code counts as 0, meaning success; other values toast the server's
			// message.
			int code = obj.optInt("code", 0);
			if (code == 0) {
				JSONObject dataObj = obj.optJSONObject("data");
				JSONArray result = dataObj.optJSONArray("result");
				//添加数据源
				mList.clear();
				// Tab 0 is a local category with id 0 that is not in the server reply; server
				// categories follow it from index 1.
				RaidersType raidersType = new RaidersType();
				raidersType.setId(0);
				raidersType.setTypeName("精选攻略");
				mList.add(raidersType);
				if (results.length() > 0) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<RaidersType>>() {
					}.getType();
					// Gson maps each element of data.result onto a RaidersType.
					List<RaidersType> list = gson.fromJson(result.toString(), type);
					// Pages are built only when the server returns at least one category; with
					// none, the strip shows only the fixed entry and the pager is left as it was.
					if (list.size() > 0) {
						mList.addAll(list);
						setContent();
					}
				}

				// Runs after every successful rebuild so the tab strip matches mList.
				mAdapter.notifyDataSetChanged();
			} else {
				String error = obj.optString("message");
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Hides progress after success, server error or exception alike.
			mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
		}
	}

	private void setContent() {
		// FList is rebuilt from scratch to match mList exactly; with three server categories, both
		// lists hold four entries and page 0 is the fixed category.
		FList.clear();
		for (int i = 0; i < mList.size(); i++) {
			RaidersType raidersType = mList.get(i);
			Fragment fragment = RaidersItemFragment.newInstance(raidersType.getId(),
					raidersType.getTypeName());
			FList.add(fragment);
		}
		// Uses the child fragment manager because the pages are nested inside this fragment.
		manager = getChildFragmentManager();
		adapter = new MyAdapter(manager);
		viewPager.setAdapter(adapter);
		// Keeps up to five pages on each side of the current one alive instead of releasing them.
		viewPager.setOffscreenPageLimit(5);
		// The listener keeps contentIndex and the tab highlight in step when the user swipes
		// pages.
		viewPager.addOnPageChangeListener(new ViewPageListerner());
	}

	/**
	 * Serves fragments straight from FList by position; FragmentStatePagerAdapter may destroy
	 * pages outside the offscreen limit and keep only their saved state.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FList.get(position);
		}

		@Override
		public int getCount() {
			return FList.size();
		}
	}

	//切换到指定页面
	public void selectTitleItem(int positon) {
		// Changing the page also fires onPageSelected, which sets the same index and highlight
		// again.
		viewPager.setCurrentItem(positon);
	}

	//针对viewpager的滑动事件监听器
	class ViewPageListerner implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Updating contentIndex here means a later tap on this tab is treated as already
			// selected.
			contentIndex = position;
			mAdapter.setItem(position);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at once if the host lacks the listener, since getData and parseData call it
		// without a null check.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With the listener cleared, myHandler drops any reply that arrives after detaching.
		mListener = null;
	}

}
