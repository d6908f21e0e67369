/*
 * Counts fetal movements. Each tap inserts one record with the current wall-clock time and a value
 * of 1, then showToday queries today's per-hour records again. It adds up their values for the
 * count text and hands the same list to the chart. The chart is given the screen width in onCreate
 * before its first setData.
 */
package com.selvebex.pregnantassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.data.TdInfo;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.views.ChartView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Fetal-movement count. Each tap on the button is one movement, stored in the td table. The screen
 * shows today's count and a chart of today's movements per hour.
 */
public class TdMainActivity extends BaseToolsActivity {

	private TextView td_count_tv;
	private ChartView td_chart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.td_main);
		MobclickAgent.onEvent(this, "taidong");
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.td_title_tv));
		MyClickListener listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		initTitleButton(100015, tools_addtomain_ib);
		isFirst(100015, tools_addtomain_ib);
		findViewById(R.id.td_click_btn).setOnClickListener(listener);
		td_count_tv = (TextView) findViewById(R.id.td_count_tv);
		td_chart = (ChartView) findViewById(R.id.td_chart);
		// The chart sizes itself from the width it is given.
		td_chart.init(getResources().getDisplayMetrics().widthPixels);
		// Run once here so the count and the chart show stored data before any tap.
		showToday();
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib:
				addTool(100015);
				break;
			case R.id.td_click_btn:
				ProviderUtil.addTd(getContentResolver(), (int) UserConfig.getUserData().getAddingId(),
						System.currentTimeMillis(), 1);
				// The totals are read again from the provider rather than incremented, so the
				// display always matches what is stored.
				showToday();
				break;
			}
		}
	}

	private void showToday() {
		ArrayList<TdInfo> hours = ProviderUtil.getTdInfosOfDay(getContentResolver(), CommonUtil.getToadyLongTime());
		int count = 0;
		for (TdInfo info : hours) {
			// The count is the sum of the hourly values: hours holding 2, 0 and 1 give 3.
			count += info.getValue();
		}
		// The count is appended directly after the label text.
		td_count_tv.setText(getString(R.string.td_count_tv) + count);
		td_chart.setData(hours);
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
}
