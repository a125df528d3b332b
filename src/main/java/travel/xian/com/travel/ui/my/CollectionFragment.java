/*
 * Loads and lists one category of the member's saved items, chosen by the int argument type, where
 * 0, 1 or 2 selects the endpoint. onCreateView builds a RecyclerView over mList and calls getData,
 * which runs ArticleRun on ThreadPoolManager. The reply from HttpUtil.getDatasync goes to
 * myHandler as message 1, and parseData then replaces the contents of mList, refreshes the adapter
 * and shows no_data when the list is empty. The host must implement OnFragmentInteractionListener
 * and gets show-progress and hide-progress URIs around each load.
 */
package travel.xian.com.travel.ui.my;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import travel.xian.com.travel.adapter.PerformItemAdapter;
import travel.xian.com.travel.bean.AttractionsBase;
import travel.xian.com.travel.utils.BannerUtils;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.MyItemClickListener;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

public class CollectionFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Read from ARG_PARAM1; it indexes the endpoint array in getData, so it must be 0, 1 or 2.
	 */
	private int type;
	private String mParam2;
	private int memberid;
	private RecyclerView my_recyclerview;
	/**
	 * The adapter holds this same list, and parseData changes it in place before notifying, so
	 * replacing the field would leave the adapter showing the old list.
	 */
	private List<AttractionsBase> mList = new ArrayList<>();
	private PerformItemAdapter mAdapter;
	private LinearLayout no_data;
	private OnFragmentInteractionListener mListener;

	public static CollectionFragment newInstance(int param1, String param2) {
		CollectionFragment fragment = new CollectionFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		// Values go through arguments rather than the constructor so that the framework can
		// rebuild the fragment with the empty public constructor and still find them.
		fragment.setArguments(args);
		return fragment;
	}

	public CollectionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			type = getArguments().getInt(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_collection,container, false);
		viewInfo(inflate);
		getData() ;
		return inflate;
	}

	/**
	 * 初始化布局
	 *
	 */
	private void viewInfo(View view){
		// The member id is read each time the view is built and then used in getData's query.
		memberid= SharedPreferencesUtil.getInt(getActivity(), UserUtils.ID);
		my_recyclerview=ViewUtls.find(view, R.id.my_recyclerview);
		no_data=ViewUtls.find(view, R.id.no_data);
		my_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new PerformItemAdapter(getActivity(), mList);
		my_recyclerview.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new MyItemClickListener() {
			@Override
			public void onItemClick(View view, int position, int operateCode) {
				// position indexes mList, the list the adapter shows; operateCode 0 opens the
				// item, and any other code is ignored.
				AttractionsBase attractions=  mList.get(position);
				if (operateCode==0){
					BannerUtils.jumpBanner(getActivity(), attractions);
				}
			}
		});
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		if(CheckNet.isNetworkConnected(getActivity())){
			// For example, type 1 with memberid 42 gives
			// "Preservation/EatLivePageResult?memberid=42"; any other type throws
			// ArrayIndexOutOfBoundsException.
			String url=new String[]{"Preservation/TourismFieldTickPageResult", "Preservation/EatLivePageResult",
					"Preservation/ArticlePageResult"}[type]+"?memberid="+memberid;
			// onAttach sets mListener before onCreateView runs, so it is not null here.
			mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
			run = new ArticleRun(url);
			ThreadPoolManager.getsInstance().execute(run);
		}else{
			Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
			mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
		}
	}

	/**
	 * 解析数据
	 */
	private void parseData(String result) {
		// A null reply hides the progress view and leaves the list as it was.
		if(result==null){
			mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
			return;
		}
		JSONObject jsonObject;
		try {
			System.out.println(result);
			jsonObject = new JSONObject(result);
			// A reply with no "code" field defaults to 0 and is treated as success.
			int code=jsonObject.optInt("code",0);
			if(code==0){
				JSONObject data=jsonObject.optJSONObject("data");
				// If "data" or "list" is missing, a NullPointerException goes to the catch below
				// before the list is cleared, so the old items stay.
				JSONArray dataArray=data.optJSONArray("list");
				// Clearing first makes each load replace the list rather than add to it.
				if(mList.size()>0){
					mList.clear();
				}
				if(dataArray.length()>0){
					Gson gson=new Gson();
					Type type= new TypeToken<List<AttractionsBase>>(){}.getType();
					List<AttractionsBase> list=gson.fromJson(dataArray.toString(),type);
					if(list.size()>0){
						mList.addAll(list);
					}
				}
				mAdapter.notifyDataSetChanged();
				// no_data is shown only after a successful reply with an empty list; a failure
				// code leaves its visibility unchanged.
				if(mList.size()>0) {
					no_data.setVisibility(View.GONE);
				}else{
					no_data.setVisibility(View.VISIBLE);
				}
			}else {
				String message=jsonObject.optString("message");
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}finally{
			// Hides the progress view on every path after the null check, including exceptions.
			mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/hideProgress"));
		}

	}
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	/**
	 * The Handler is created in a field initializer, so it runs on the thread that builds the
	 * fragment, where parseData can touch the views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after onDetach is dropped, since the fragment has no host then.
			if(mListener==null){
				return;
			}
			switch (msg.what) {
				case 1:
					parseData(msg.getData().getString("result"));
			}
		}

	};
	/**
	 * The Runnable is kept so onDetach can cancel a load that is still pending.
	 */
	private ArticleRun run;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			// A host that does not implement the interface makes attaching fail straight away.
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		// Cancels the load if the pool still holds it.
		if(run!=null){
			ThreadPoolManager.getsInstance().cancel(run);
		}
	}

	/**
	 * 获取收藏列表的接口
	 * 
	 */
	class ArticleRun implements Runnable {

		private String method;

		ArticleRun(String method) {
			this.method = method;
		}

		@Override
		public void run() {
			// The reply string goes unchanged into message 1, and parseData handles a null one.
			HttpUtil.getDatasync(getActivity(),method, new HttpUtil.HttpUtilInterface() {
				@Override
				public void onResponse(String msg) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("result", msg);
					message.setData(bundle);
					message.what = 1;
					myHandler.sendMessage(message);
				}
			});
		}

	}
}
