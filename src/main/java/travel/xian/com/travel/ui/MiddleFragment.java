/*
 * Shows a home panel with a top banner image and four entry buttons, loading the banner from the
 * "Plus/Banner" endpoint. onCreateView binds and sizes the views, then calls getData. When the
 * network is up, getData runs BannerRun on the shared thread pool and asks the host to show
 * progress. The reply is posted to myHandler, which passes it to parseData on the handler's
 * thread; parseData fills mBannerBen, loads the image and asks the host to hide progress. The host
 * must implement OnFragmentInteractionListener, and the second and fourth buttons also cast it to
 * MainActivity.
 */
package travel.xian.com.travel.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

import travel.xian.com.travel.MainActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.BannerBen;
import travel.xian.com.travel.ui.attractions.AttractionsListActivity;
import travel.xian.com.travel.utils.BannerUtils;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;
import travel.xian.com.travel.utils.UnitConverterUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

public class MiddleFragment extends Fragment implements View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	/**
	 * Set in onAttach and cleared in onDetach; myHandler checks it so a reply for a detached
	 * fragment is dropped.
	 */
	private OnFragmentInteractionListener mListener;
	private ImageView top_banner;
	private TextView middle_type1;
	private TextView middle_type2;
	private TextView middle_type3;
	private TextView middle_type4;
	private DisplayImageOptions options;
	/**
	 * Stays null until a reply with code 0 has been parsed, so a banner tap before then passes
	 * null to BannerUtils.jumpBanner.
	 */
	private BannerBen mBannerBen;
	private BannerRun run;

	public MiddleFragment() {
	}

	/**
	 * Both strings go into the arguments bundle so they survive re-creation; onCreate reads them
	 * back into mParam1 and mParam2.
	 */
	public static MiddleFragment newInstance(String param1, String param2) {
		MiddleFragment fragment = new MiddleFragment();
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
		View view = inflater.inflate(R.layout.fragment_middle, container, false);
		// Views are bound before the request starts, because the reply later writes into
		// top_banner and uses the options built here.
		viewInfo(view);
		getData();
		return view;
	}

	private void viewInfo(View view) {
		top_banner = ViewUtls.find(view, R.id.top_banner);
		middle_type1 = ViewUtls.find(view, R.id.middle_type1);
		middle_type2 = ViewUtls.find(view, R.id.middle_type2);
		middle_type3 = ViewUtls.find(view, R.id.middle_type3);
		middle_type4 = ViewUtls.find(view, R.id.middle_type4);
		top_banner.setOnClickListener(this);
		middle_type1.setOnClickListener(this);
		middle_type2.setOnClickListener(this);
		middle_type3.setOnClickListener(this);
		middle_type4.setOnClickListener(this);
		// The banner height is 1.27 times its width, where the width is the screen width less 20
		// dp; if the screen is 1080 px and 20 dp converts to 60 px, the height is 1.27 × 1020 =
		// 1295.4, truncated to 1295 px.
		float ratio = 1.27f;
		float widthf = UnitConverterUtils.dip2px(getActivity(), 20);
		float width = UnitConverterUtils.getDeviceWidth(getActivity()) - widthf;
		float height = ratio * width;
		ViewGroup.LayoutParams params = top_banner.getLayoutParams();
		params.height = (int) height;
		top_banner.setLayoutParams(params);
		// Shows a loading placeholder while fetching and one fallback image for an empty URI or a
		// failed load, caches in memory and on disk, and rounds corners with a 20 px radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.banner_cityloading)
				.showImageForEmptyUri(R.mipmap.banner_cityload)
				.showImageOnFail(R.mipmap.banner_cityload)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Types one and three open the attractions list with open_type 0 or 2 and a slide-in
		// animation; types two and four switch MainActivity's content to index 1 or 3, so those
		// taps assume the host is a MainActivity.
		switch (v.getId()) {
			case R.id.top_banner://顶部广告
				BannerUtils.jumpBanner(getActivity(), mBannerBen);
				break;
			case R.id.middle_type1:
				intent = new Intent(getActivity(), AttractionsListActivity.class);
				intent.putExtra("open_type", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.day_push_left_out);
				break;
			case R.id.middle_type2:
				((MainActivity) getActivity()).setContontView(1);
				break;
			case R.id.middle_type3:
				intent = new Intent(getActivity(), AttractionsListActivity.class);
				intent.putExtra("open_type", 2);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.day_push_left_out);
				break;
			case R.id.middle_type4:
				((MainActivity) getActivity()).setContontView(3);
				break;
		}
	}

	public void getData() {
		// Without a connection only a toast is shown and no progress is requested, so nothing
		// needs hiding later.
		if (CheckNet.isNetworkConnected(getActivity())) {
			run = new BannerRun();
			ThreadPoolManager.getsInstance().execute(run);
			// Progress shown here is hidden by parseData in every outcome of the reply, including
			// a null body or a parse exception.
			mListener.onFragmentInteraction(Uri.parse("content://com.yiqi.calendar.ui.memo/showProgress"));
		} else {
			Toast.makeText(getActivity(), "没有可用的网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	class BannerRun implements Runnable {
		@Override
		public void run() {
			// Runs on a pool thread and does not touch the response; it is wrapped in a message
			// with what = 1 under the key "result", so parsing and view updates happen on the
			// handler's thread.
			HttpUtil.getDatasync(getActivity(), "Plus/Banner", new HttpUtil.HttpUtilInterface() {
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
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment, normally the main thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after onDetach is dropped, since the fragment has no host.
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
			// A missing code counts as 0, meaning success; any other value shows the server's
			// message as a toast.
			int code = obj.optInt("code", 0);
			if (code == 0) {
				JSONObject dataObj = obj.optJSONObject("data");
				mBannerBen = new BannerBen();
				mBannerBen.setImagePath(dataObj.optString("imagePath"));
				mBannerBen.setLink(dataObj.optString("url"));
				mBannerBen.setDetailId(dataObj.optInt("detailId", 0));
				mBannerBen.setCategory(dataObj.optInt("category", 0));
				// An empty image path leaves the placeholder showing, but the parsed banner data
				// is still kept for clicks.
				if (mBannerBen.getImagePath() != null && mBannerBen.getImagePath()
						.length() > 0) {
					ImageLoader.getInstance().displayImage(mBannerBen.getImagePath(),
							top_banner, options);
				}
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

	/**
	 * Forwards the URI to the host only while attached.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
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
		mListener = null;
	}

}
