package com.selvebex.pregnantassistant.mainmenu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.discovery.DiscoveryFragment;
import com.selvebex.pregnantassistant.music.CollegeFragment;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.ymkk.YmkkChannelData;
import com.selvebex.pregnantassistant.ymkk.YmkkNewMainFragment;
import com.selvebex.pregnantassistant.ymtc.YmtcListFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

	/** The main channel of the feed tab. */
	private YmkkChannelData mMainChannel;

	/** When back was last pressed (ms); a second press within 2 s leaves. */
	private long mLastBackTime;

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
		mMainChannel = getMainChannel();
		showTab(0);
		new GetUnreadCountAsyncTask().execute();
	}

	/** The stored channel 1 (filled at the first entry), else channel 1 by that id alone. */
	private YmkkChannelData getMainChannel() {
		for (YmkkChannelData channel : ProviderUtil.getYmkkChannelList(getContentResolver())) {
			if (channel.getChannel_id() == 1) {
				return channel;
			}
		}
		YmkkChannelData channel = new YmkkChannelData();
		channel.setChannel_id(1);
		channel.setChannel_name("");
		return channel;
	}

	/** Back closes the feed's category panel first; else a second back within 2 s leaves. */
	@Override
	public void onBackPressed() {
		if (mCurrent == 0 && mFragments[0] instanceof YmkkNewMainFragment
				&& ((YmkkNewMainFragment) mFragments[0]).isTypeViewOpen()) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - mLastBackTime < 2000) {
			finish();
		} else {
			mLastBackTime = now;
			ToastUtils.showMyToastCenter(this, getString(R.string.main_menu_back_again));
		}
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
		switch (index) {
		case 0:
			return new YmkkNewMainFragment(mMainChannel);
		case 1:
			return new YmtcListFragment();
		case 2:
			return new CollegeFragment();
		case 3:
			return new DiscoveryFragment();
		default:
			return null;
		}
	}

	/**
	 * Asks the server how many feed articles came since the main channel was last asked for and how many
	 * discovery items since the discovery page was last saved, and shows them on the tabs' badges.
	 */
	private class GetUnreadCountAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("channelId", String.valueOf(mMainChannel.getChannel_id())));
			qparams.add(new BasicNameValuePair("lastTime", mMainChannel.getLast_request_time() == null ? "0"
					: mMainChannel.getLast_request_time()));
			File discovery = new File(UiConfig.getLastDiscoveryCacheUrl());
			qparams.add(new BasicNameValuePair("discoveryTime", String.valueOf(discovery.lastModified() / 1000)));
			String result = HttpUtils.httpPost("http://api.service.example/adco/v3/getUnreadCount", qparams,
					getApplicationContext());
			try {
				return CommonUtil.handleYmtcResult(result, getApplicationContext()).isError() ? null : new JSONObject(result);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject counts) {
			// The tab on show has been seen: its own badge stays cleared.
			if (counts != null) {
				showCount(mYmkkCount, mCurrent == 0 ? 0 : counts.optInt("ymkk"));
				showCount(mDiscoveryCount, mCurrent == 3 ? 0 : counts.optInt("discovery"));
			}
		}
	}

	private void showCount(TextView badge, int count) {
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Hides the feed tab's unread count (the feed was seen). */
	public void clearYmkkCount() {
		mYmkkCount.setVisibility(View.GONE);
		mMainChannel.setLast_request_time(String.valueOf(System.currentTimeMillis() / 1000));
		final YmkkChannelData channel = mMainChannel;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProviderUtil.updateYmkkChannelDataTime(getContentResolver(), channel);
			}
		}).start();
	}

	/** Hides the discovery tab's unread count. */
	public void clearDiscoveryCount() {
		mDiscoveryCount.setVisibility(View.GONE);
	}
}
