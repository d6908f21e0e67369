/*
 * Hosts two swipeable pages, a "new" fragment at index 0 and an "all" fragment at index 1, under a
 * two-label title bar that doubles as tab buttons. Tapping a label moves the ViewPager, and
 * MyOnPageChangeListener then updates the type field and the title styling, so both kinds of page
 * change end in the same place. Both fragments report a chosen category back through the listener
 * interfaces, and the activity opens YmkkTypeDetailActivity with the category extras. A restored
 * instance state is not rebuilt: the activity restarts MainActivity in a fresh task instead.
 */
package com.selvebex.pregnantassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.views.MyFragmentPagerAdapter;
import com.selvebex.pregnantassistant.views.YmkkAllFragment;
import com.selvebex.pregnantassistant.views.YmkkNewFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class YmkkMainActivity extends FragmentActivity implements YmkkNewFragment.OnTypeChangedListener, YmkkAllFragment.OnTypeSelectedListener {
	private static final int YMKK_REQUEST_CODE = 50821;

	public static final int YMKK_MAIN_REQUESTCODE = 0x84A8;

	public static final int YMKK_RESULT_CODE_NORMAL = 30823;
	public static final int YMKK_RESULT_CODE_REFRESH = 30822;

	/**
	 * Values kept in the type field: YMKK_TYPE_NEW while page 0 is shown and YMKK_TYPE_ALL while
	 * page 1 is shown; onPageSelected sets it.
	 */
	private static final int YMKK_TYPE_NEW = 48510101;

	private static final int YMKK_TYPE_ALL = 48510102;

	private int type = YMKK_TYPE_NEW;

	private MyClickListener listener;
	private PopupWindow popupWindow;
	private ArrayList<Fragment> fragmentsList;
	private YmkkNewFragment fragmentNew;
	private YmkkAllFragment fragmentAll;
	private boolean refresh = false;
	private ViewPager ymkk_viewpager;
	private LinearLayout ymkk_title_tv_ly;
	private TextView ymkk_title_left_tv;
	private TextView ymkk_title_right_tv;

	public static final int YMKK_NEW_FRAGMENT_REQUEST_CODE = 0x27EA;
	public static final int YMKK_NEW_FRAGMENT_RESULT_CODE = 0x27EB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system recreated this activity, so it relaunches
		// MainActivity as the root of a cleared task and finishes, and none of the setup below
		// runs.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.ymkk_main);
			MobclickAgent.onEvent(this, "yunmakankan");

			// Must exist before initViews attaches it to the buttons; created later, each
			// setOnClickListener would get null and those taps would do nothing.
			listener = new MyClickListener();

			initViews();

			// Runs after initViews because it uses ymkk_viewpager, which initViews looks up.
			initFragment();
		}
	}

	private void initViews() {
		findViewById(R.id.ymkk_back_ib).setOnClickListener(listener);

		findViewById(R.id.ymkk_right_ib).setOnClickListener(listener);

		ymkk_title_tv_ly = (LinearLayout) findViewById(R.id.ymkk_title_tv_ly);
		ymkk_title_left_tv = (TextView) findViewById(R.id.ymkk_title_left_tv);
		ymkk_title_left_tv.setOnClickListener(listener);
		ymkk_title_right_tv = (TextView) findViewById(R.id.ymkk_title_right_tv);
		ymkk_title_right_tv.setOnClickListener(listener);

		ymkk_viewpager = (ViewPager) findViewById(R.id.ymkk_viewpager);
	}

	private void initFragment() {
		fragmentsList = new ArrayList<Fragment>();

		fragmentNew = YmkkNewFragment.newInstance(this);
		fragmentAll = YmkkAllFragment.newInstance(this);

		// List order is the page index (0 is the new fragment, 1 the all fragment), which the
		// title-label clicks and onPageSelected depend on.
		fragmentsList.add(fragmentNew);
		fragmentsList.add(fragmentAll);
		// 给ViewPager设置适配器
		ymkk_viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		ymkk_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int flag = msg.arg1;
				switch (flag) {
				case 0:
					break;

				default:
					break;
				}
				break;
			}
		}
	};

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Opens the detail screen in its collection mode; unlike the fragment callbacks, no
			// group, subtype or name extras are sent.
			case R.id.ymkk_right_ib:
				Intent intent = new Intent(YmkkMainActivity.this, YmkkTypeDetailActivity.class);
				intent.putExtra("type", YmkkTypeDetailActivity.YMKK_TYPE_COLLECTION);
				startActivity(intent);
				break;

			case R.id.ymkk_back_ib:
				onBackPressed();
				break;

			case R.id.ymkk_title_left_tv:
				// Tapping a label only moves the pager when another page is showing; the title
				// restyling then happens in onPageSelected, as it does after a swipe.
				if (ymkk_viewpager.getCurrentItem() != 0) {
					ymkk_viewpager.setCurrentItem(0);
				}
				break;

			case R.id.ymkk_title_right_tv:
				if (ymkk_viewpager.getCurrentItem() != 1) {
					ymkk_viewpager.setCurrentItem(1);
				}
				break;
			default:
				break;
			}
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			// Keeps type and the title bar in step with the page: the selected side's label turns
			// opaque red, the other opaque white, and the background drawable marks the active
			// side.
			switch (arg0) {
			case 0:
				type = YMKK_TYPE_NEW;
				ymkk_title_tv_ly.setBackgroundResource(R.drawable.ymtc_title_left_bg);
				ymkk_title_left_tv.setTextColor(0xffff0000);
				ymkk_title_right_tv.setTextColor(0xffffffff);
				break;
			case 1:
				type = YMKK_TYPE_ALL;
				ymkk_title_tv_ly.setBackgroundResource(R.drawable.ymtc_title_right_bg);
				ymkk_title_left_tv.setTextColor(0xffffffff);
				ymkk_title_right_tv.setTextColor(0xffff0000);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Both fragment callbacks build the same intent; here the parameter type hides the field, so
	 * groupType carries the fragment's value, not the current page type.
	 */
	@Override
	public void onTypeChanged(int type, int subType, String name) {
		Intent intent = new Intent(YmkkMainActivity.this, YmkkTypeDetailActivity.class);
		intent.putExtra("type", YmkkTypeDetailActivity.YMKK_TYPE_SUBTYPE);
		intent.putExtra("groupType", type);
		intent.putExtra("subType", subType);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	@Override
	public void onTypeSelected(int type, int subType, String name) {
		Intent intent = new Intent(YmkkMainActivity.this, YmkkTypeDetailActivity.class);
		intent.putExtra("type", YmkkTypeDetailActivity.YMKK_TYPE_SUBTYPE);
		intent.putExtra("groupType", type);
		intent.putExtra("subType", subType);
		intent.putExtra("name", name);
		startActivity(intent);
	}
}
