package com.selvebex.pregnantassistant.mainmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;

/**
 * The main menu: a tab bar over the newer top-level screens (feed, forum, college, discovery), each a
 * support Fragment shown in the content area, with the unread counts of the feed and discovery tabs.
 */
public class MainMenuActivity extends FragmentActivity implements View.OnClickListener {

	private TextView[] mTabs;

	/** The fragment of each tab, in the tab bar's order; created when the tab is first shown. */
	private Fragment[] mFragments = new Fragment[4];

	private TextView mYmkkCount;

	private TextView mDiscoveryCount;

	private int mCurrent = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		mTabs = new TextView[] { (TextView) findViewById(R.id.main_menu_tab_ymkk),
				(TextView) findViewById(R.id.main_menu_tab_ymtc), (TextView) findViewById(R.id.main_menu_tab_college),
				(TextView) findViewById(R.id.main_menu_tab_discovery) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		mYmkkCount = (TextView) findViewById(R.id.main_menu_ymkk_count);
		mDiscoveryCount = (TextView) findViewById(R.id.main_menu_discovery_count);
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		if (index == mCurrent) {
			return;
		}
		mCurrent = index;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
		}
		if (mFragments[index] == null) {
			mFragments[index] = newTabFragment(index);
		}
		if (mFragments[index] != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_content, mFragments[index])
					.commitAllowingStateLoss();
		}
	}

	/** The fragment of a tab; null while that screen is not in the build. */
	private Fragment newTabFragment(int index) {
		return null;
	}

	/** Hides the feed tab's unread count (the feed was seen). */
	public void clearYmkkCount() {
		mYmkkCount.setVisibility(View.GONE);
	}

	/** Hides the discovery tab's unread count. */
	public void clearDiscoveryCount() {
		mDiscoveryCount.setVisibility(View.GONE);
	}
}
