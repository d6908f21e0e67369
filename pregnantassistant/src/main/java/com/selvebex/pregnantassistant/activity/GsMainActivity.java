/*
 * Times contractions with one button: the first tap records the start on both the elapsed clock
 * and the wall clock and posts a tick that redraws the running time every second, and the next tap
 * stops the tick, works out the duration and the interval, and inserts a row through ProviderUtil.
 * A CursorLoader on the gs content URI supplies the rows, and each cursor it delivers replaces
 * gsDatas, which GsAdapter draws. The running flag and the start fields are shared by toggle and
 * the tick, so the tick only ever shows the contraction in progress.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.GsData;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Contraction timer. The button starts a contraction and stops it. Each one is stored in the gs table
 * with its start time, its duration and the interval since the start of the one before (seconds; "" for
 * the first one). The list shows them newest first.
 */
public class GsMainActivity extends BaseToolsActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private Button gs_start_btn;
	private TextView gs_duration_tv;
	private CursorLoader mCursorLoader;
	/**
	 * Replaced as a whole on each load, never edited in place; toggle reads element 0 as the
	 * contraction before the one being stopped.
	 */
	private ArrayList<GsData> gsDatas = new ArrayList<GsData>();
	private GsAdapter adapter;
	/**
	 * True between a starting tap and a stopping tap; it decides which half of toggle runs.
	 */
	private boolean running;
	// Durations are measured on the elapsed clock; the stored start time is wall-clock ms.
	private long startElapsed, startTime, lastStartElapsed = -1;
	private Handler handler = new Handler();
	/**
	 * Reposts itself every second until toggle or onDestroy removes it; the shown value truncates,
	 * so 125900 ms elapsed shows 125 s as "02:05".
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			gs_duration_tv.setText(formatSeconds((SystemClock.elapsedRealtime() - startElapsed) / 1000));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gs_main);
		MobclickAgent.onEvent(this, "gongsuo");
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.gs_title_tv));
		MyClickListener listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		initTitleButton(100010, tools_addtomain_ib);
		isFirst(100010, tools_addtomain_ib);
		gs_duration_tv = (TextView) findViewById(R.id.gs_duration_tv);
		gs_start_btn = (Button) findViewById(R.id.gs_start_btn);
		gs_start_btn.setOnClickListener(listener);
		adapter = new GsAdapter();
		((ListView) findViewById(R.id.gs_list)).setAdapter(adapter);
		// Loader id 0 with this activity as the callbacks: onCreateLoader builds the loader and
		// onLoadFinished fills the list.
		getLoaderManager().initLoader(0, null, this);
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib:
				addTool(100010);
				break;
			case R.id.gs_start_btn:
				toggle();
				break;
			}
		}
	}

	private void toggle() {
		// One reading of the clock serves as the start on the first tap and the end on the second.
		long now = SystemClock.elapsedRealtime();
		if (!running) {
			running = true;
			startElapsed = now;
			startTime = System.currentTimeMillis();
			gs_start_btn.setText(getString(R.string.gs_stop_tv));
			// Posted at once rather than delayed, so the display resets to "00:00" as soon as
			// timing starts.
			handler.post(tick);
			return;
		}
		running = false;
		// The tick is removed before the final value is written, so a pending tick cannot
		// overwrite the stopped duration.
		handler.removeCallbacks(tick);
		gs_start_btn.setText(getString(R.string.gs_start_tv));
		// Whole seconds, truncated: a start at 10000 ms and a stop at 73500 ms give 63, shown as
		// "01:03".
		long duration = (now - startElapsed) / 1000;
		gs_duration_tv.setText(formatSeconds(duration));
		String interval = "";
		// Both starts are on the elapsed clock: a previous start at 10000 ms and this one at
		// 190000 ms give an interval of 180 seconds.
		if (lastStartElapsed >= 0) {
			interval = String.valueOf((startElapsed - lastStartElapsed) / 1000);
		} else if (!gsDatas.isEmpty()) {
			// The one before was timed on an earlier visit: its stored start time.
			interval = String.valueOf((startTime - Long.valueOf(gsDatas.get(0).getTime())) / 1000);
		}
		// Set only when a contraction is stopped, so a start that is never stopped does not become
		// the previous start.
		lastStartElapsed = startElapsed;
		ProviderUtil.addGs(getContentResolver(), new GsData((int) UserConfig.getUserData().getAddingId(),
				String.valueOf(startTime), String.valueOf(duration), interval));
	}

	/** Seconds as "mm:ss"; "--" for none. */
	static String formatSeconds(String seconds) {
		// Null or empty gives "--"; any other string is parsed as a long, so it must hold digits
		// only.
		return TextUtils.isEmpty(seconds) ? "--" : formatSeconds(Long.valueOf(seconds));
	}

	static String formatSeconds(long seconds) {
		// Minutes are not wrapped into hours: 6000 seconds gives "100:00".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No projection, selection or sort order is set, so every column comes back in the
		// provider's default order.
		mCursorLoader = new CursorLoader(getApplicationContext());
		mCursorLoader.setUri(Provider.GsColumns.CONTENT_URI);
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		gsDatas = new ArrayList<GsData>();
		// Rewinds before the loop, so every row is read even if the cursor was moved before it
		// arrived here.
		data.moveToPosition(-1);
		while (data.moveToNext()) {
			gsDatas.add(new GsData(data.getInt(data.getColumnIndex(Provider.GsColumns.UUID)),
					data.getString(data.getColumnIndex(Provider.GsColumns.TIME)),
					data.getString(data.getColumnIndex(Provider.GsColumns.CHIXUSHIJIAN)),
					data.getString(data.getColumnIndex(Provider.GsColumns.JIANGESHIJIAN))));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting tick so it no longer runs once the activity is destroyed.
		handler.removeCallbacks(tick);
	}

	class GsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return gsDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return gsDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; all three texts are set on every call, so none keeps a
			// value from an earlier position.
			if (convertView == null) {
				convertView = View.inflate(GsMainActivity.this, R.layout.gs_list_item, null);
			}
			// The time column holds wall-clock milliseconds as a string and is parsed back to a
			// long for formatting.
			GsData data = gsDatas.get(position);
			((TextView) convertView.findViewById(R.id.gs_item_time_tv)).setText(
					CommonUtil.LongTime2StringTime("MM-dd HH:mm:ss", Long.valueOf(data.getTime())));
			((TextView) convertView.findViewById(R.id.gs_item_duration_tv)).setText(formatSeconds(data.getChixushijian()));
			((TextView) convertView.findViewById(R.id.gs_item_interval_tv)).setText(formatSeconds(data.getJiangeshijian()));
			return convertView;
		}
	}
}
