/*
 * Opens one YMKK list screen whose content is picked from the launching intent. onCreate first
 * checks for saved state and, if there is any, hands off to MainActivity. Otherwise it loads the
 * shared layout, creates the click listener, adjusts the title views in initViews, and then, in
 * initFragment, reads the "type" extra, sets the title and builds the matching YmkkTypeFragment.
 * That fragment is placed alone in a list given to MyFragmentPagerAdapter, so the ViewPager shows
 * a single page.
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
import com.selvebex.pregnantassistant.views.YmkkTypeFragment;

import java.util.ArrayList;

/**
 * Shows a single YmkkTypeFragment, chosen by the "type" extra, inside a one-page ViewPager.
 */
public class YmkkTypeDetailActivity extends FragmentActivity {
	/**
	 * Mode codes. They are matched against the "type" extra and passed as the mode argument of
	 * YmkkTypeFragment.newInstance.
	 */
	public static final int YMKK_TYPE_NEW = 5015553;
	public static final int YMKK_TYPE_COLLECTION = 5015552;
	public static final int YMKK_TYPE_SUBTYPE = 5015551;

	private MyClickListener listener;
	private PopupWindow popupWindow;
	private ArrayList<Fragment> fragmentsList;
	private YmkkTypeFragment fragmentNew;
	private boolean refresh = false;
	private ViewPager ymkk_viewpager;
	private LinearLayout ymkk_title_tv_ly;
	private TextView ymkk_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from saved state, the task is restarted at MainActivity rather than
		// rebuilding this screen.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK empties the current task so MainActivity starts as
			// its only activity, and finish then drops this instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			// Reuses the main YMKK layout. initViews hides its right button and two-tab title and
			// shows the plain title text instead.
			setContentView(R.layout.ymkk_main);

			// Created before initViews, which registers it on the back button; creating it later
			// would register null there.
			listener = new MyClickListener();

			initViews();

			// Runs after initViews because it writes to ymkk_title_tv and sets the adapter on
			// ymkk_viewpager, both of which are looked up there.
			initFragment();
		}
	}

	private void initViews() {
		findViewById(R.id.ymkk_back_ib).setOnClickListener(listener);

		View ymkk_right_ib = findViewById(R.id.ymkk_right_ib);
		ymkk_right_ib.setVisibility(View.GONE);

		ymkk_title_tv_ly = (LinearLayout) findViewById(R.id.ymkk_title_tv_ly);
		ymkk_title_tv_ly.setVisibility(View.GONE);

		ymkk_title_tv = (TextView) findViewById(R.id.ymkk_title_tv);
		ymkk_title_tv.setVisibility(View.VISIBLE);

		ymkk_viewpager = (ViewPager) findViewById(R.id.ymkk_viewpager);
	}

	private void initFragment() {
		Intent intent = getIntent();
		// A missing "type" extra is treated as a subtype list.
		int type = intent.getIntExtra("type", YMKK_TYPE_SUBTYPE);
		switch (type) {
		// 某个子分类的列表
		case YMKK_TYPE_SUBTYPE:
			// Missing groupType or subType extras arrive as -1 and are passed on unchanged.
			int groupType = intent.getIntExtra("groupType", -1);
			int subType = intent.getIntExtra("subType", -1);
			String titleName = intent.getStringExtra("name");
			// The title comes straight from the "name" extra, so a missing extra leaves the title
			// empty.
			ymkk_title_tv.setText(titleName);
			fragmentNew = YmkkTypeFragment.newInstance(this, YmkkTypeDetailActivity.YMKK_TYPE_SUBTYPE, groupType, subType);
			break;

		// 收藏列表
		case YMKK_TYPE_COLLECTION:
			ymkk_title_tv.setText(getString(R.string.ymkk_collection_title));
			// The collection list uses the overload without group and subtype ids.
			fragmentNew = YmkkTypeFragment.newInstance(this, YmkkTypeDetailActivity.YMKK_TYPE_COLLECTION);
			break;

		default:
			break;
		}

		fragmentsList = new ArrayList<Fragment>();
		// The list holds exactly one entry, so the adapter exposes one page and position 0 is the
		// only valid item.
		fragmentsList.add(fragmentNew);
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
			case R.id.ymkk_back_ib:
				onBackPressed();
				break;

			case R.id.ymkk_title_left_tv:
				// The page is switched only when the pager is on a different page, which avoids a
				// redundant setCurrentItem call.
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

		}

	}
}
