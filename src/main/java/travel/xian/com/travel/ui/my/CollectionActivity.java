/*
 * Shows the member's saved items in three tabs, each a CollectionFragment created with type 0, 1
 * or 2. initContent adds the first fragment and sets mContent. Tab clicks go through
 * setViewContent, which restyles the tab buttons and their indicator views, creates the tab's
 * fragment on first use and calls switchContent to hide the current fragment and add or show the
 * new one. The fragments report loading through onFragmentInteraction, which toggles the progress
 * view.
 */
package travel.xian.com.travel.ui.my;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.OnFragmentInteractionListener;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener,OnFragmentInteractionListener {
	private Button eat_type1,eat_type2,eat_type3;
	private View tat_view1,tat_view2,tat_view3;
	/**
	 * Starts at 0, matching fragment01, which initContent adds, so a click on the tab already
	 * shown is ignored.
	 */
	private int contentIndex ;
	/**
	 * The fragment on screen; switchContent hides it before showing another one.
	 */
	private Fragment mContent;
	Fragment fragment01,fragment02,fragment03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		setTitleContent("我的收藏", View.GONE);
		viewInfo();
		initContent();
		setProgressVisibility(View.GONE);
	}

	/**
	 * 初始化布局
	 *
	 */
	private void viewInfo() {
		findViewById(R.id.activity_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		eat_type1=findViewById(R.id.eat_type1);
		eat_type2=findViewById(R.id.eat_type2);
		eat_type3=findViewById(R.id.eat_type3);
		tat_view1=findViewById(R.id.tat_view1);
		tat_view2=findViewById(R.id.tat_view2);
		tat_view3=findViewById(R.id.tat_view3);
		eat_type1.setOnClickListener(this);
		eat_type2.setOnClickListener(this);
		eat_type3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.eat_type1:
				if(contentIndex!=0){
					setViewContent(0);}
				break;
			case R.id.eat_type2:
				if(contentIndex!=1) {
					setViewContent(1);
				}
				break;
			case R.id.eat_type3:
				if(contentIndex!=2) {
					setViewContent(2);
				}
				break;
		}
	}


	/**
	 * 设置内容
	 * @param index
     */
	private void setViewContent(int index){
		// text01 colours the selected tab and text02 colours the other tabs.
		int text01=ContextCompat.getColor(this,R.color.text01);
		int text02=ContextCompat.getColor(this,R.color.text02);
		contentIndex=index;
		switch (index) {
			case 0:
				eat_type1.setTextColor(text01);
				eat_type2.setTextColor(text02);
				eat_type3.setTextColor(text02);
				tat_view1.setVisibility(View.VISIBLE);
				tat_view2.setVisibility(View.GONE);
				tat_view3.setVisibility(View.GONE);
				// Each tab's fragment is created once and reused, so returning to a tab shows the
				// list it already loaded instead of a new fragment.
				if(fragment01==null){
					fragment01 =CollectionFragment.newInstance(0, "");
				}
				switchContent(fragment01, "fragment01");
				break;
		case 1:
			eat_type1.setTextColor(text02);
			eat_type2.setTextColor(text01);
			eat_type3.setTextColor(text02);
			tat_view1.setVisibility(View.GONE);
			tat_view2.setVisibility(View.VISIBLE);
			tat_view3.setVisibility(View.GONE);
			if(fragment02==null){
				fragment02 =CollectionFragment.newInstance(1, "");
			}
			switchContent(fragment02, "fragment02");
			break;
		case 2:

				eat_type1.setTextColor(text02);
				eat_type2.setTextColor(text02);
				eat_type3.setTextColor(text01);
				tat_view1.setVisibility(View.GONE);
				tat_view2.setVisibility(View.GONE);
				tat_view3.setVisibility(View.VISIBLE);
				if(fragment03==null){
					fragment03 =CollectionFragment.newInstance(2, "");
				}
				switchContent(fragment03, "fragment03");

			break;
		}
	}

	/**
	 * 初始化参数
     */
	private void initContent(){
		if(fragment01==null){
			fragment01 =CollectionFragment.newInstance(0, "");
		}
			// Adds the first fragment directly and sets mContent, which switchContent needs to be
			// non-null before its first hide. The fragments a recreated activity gets back are
			// removed first, so they are not shown under the new first one.
			FragmentTransaction transactionv4 = getSupportFragmentManager().beginTransaction();
			for (Fragment restored : getSupportFragmentManager().getFragments()) transactionv4.remove(restored);
			transactionv4.add(
					R.id.list_content,
					fragment01, "fragment01").show(fragment01);
			mContent = fragment01;
			transactionv4.commit();
	}

	/**
	 * 切换fragment
	 *
	 */
	public void switchContent(Fragment to, String tag) {
		// The check compares references, so switching to the fragment already shown does nothing.
		if (mContent != to) {
			FragmentTransaction transactionv4 = getSupportFragmentManager().beginTransaction();
			// A fragment is added only once and later just hidden and shown, so its view and data
			// survive tab switches.
			if (!to.isAdded()) { // 先判断是否被add过
				transactionv4.hide(mContent).add(R.id.list_content, to,tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transactionv4.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			// mContent is updated as soon as the commit is queued, so the next switch hides this
			// fragment even before the transaction runs.
			mContent = to;
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
		// Only these two exact strings have an effect; any other URI is ignored.
		if(uri.toString().equals("content://com.yiqi.calendar.ui.memo/showProgress")){//显示dialog
			setProgressVisibility(View.VISIBLE);

		}else if(uri.toString().equals("content://com.yiqi.calendar.ui.memo/hideProgress")){//关闭dialog
			setProgressVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the activity with a slide animation; the back arrow in the title also comes
		// through here.
		overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
		finish();
	}
}
