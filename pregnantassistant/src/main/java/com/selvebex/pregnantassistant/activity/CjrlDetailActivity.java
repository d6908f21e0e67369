/*
 * Shows one of eleven fixed checkup descriptions, chosen by the action string of the Intent that
 * launched it. onCreate inflates the layout and looks up the six text views first. It then reads
 * the action, maps it to one row of Constants.CJRL_WEEK_DEATIL and writes that row into the views.
 * The back button closes the screen, and onResume and onPause report it to two analytics agents.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.Constants;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class CjrlDetailActivity extends Activity {

	private TextView tools_title_tv;
	private TextView cjrl_detail_top_title;
	private TextView cjrl_detail_top_context;
	private TextView cjrl_detail_center_title;
	private TextView cjrl_detail_center_context;
	private TextView cjrl_detail_bottom_title;
	private TextView cjrl_detail_bottom_context;
	private MyClickListener listener;
	/**
	 * Row chosen in initIntent; its six strings fill the title and body pairs in top, center,
	 * bottom order.
	 */
	private String[] resString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews needs the layout to be set, and initIntent writes into the views it looks up,
		// so these three steps must run in this order.
		this.setContentView(R.layout.cjrl_weed_detail);
		initViews();
		initIntent();
	}

	private void initViews() {
		listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		findViewById(R.id.tools_right_tv).setVisibility(View.GONE);
		tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.assistants_chanjianrili_tv));
		cjrl_detail_top_title = (TextView) findViewById(R.id.cjrl_detail_top_title);
		cjrl_detail_top_context = (TextView) findViewById(R.id.cjrl_detail_top_context);
		cjrl_detail_center_title = (TextView) findViewById(R.id.cjrl_detail_center_title);
		cjrl_detail_center_context = (TextView) findViewById(R.id.cjrl_detail_center_context);
		cjrl_detail_bottom_title = (TextView) findViewById(R.id.cjrl_detail_bottom_title);
		cjrl_detail_bottom_context = (TextView) findViewById(R.id.cjrl_detail_bottom_context);
	}

	/**
	 * Expects at least six entries. Indices 0 to 5 go to top title, top body, center title, center
	 * body, bottom title and bottom body.
	 */
	private void setTextValues(String[] res) {
		cjrl_detail_top_title.setText(res[0]);
		cjrl_detail_top_context.setText(res[1]);
		cjrl_detail_center_title.setText(res[2]);
		cjrl_detail_center_context.setText(res[3]);
		cjrl_detail_bottom_title.setText(res[4]);
		cjrl_detail_bottom_context.setText(res[5]);
	}

	/**
	 * The action strings are set by CjrlMainActivity's click handler, and week N maps to index
	 * N-1; for example, CJRL_ACTION_3WEEK selects row 2.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// TextUtils.isEmpty is true for both a null and an empty action, so equals is never called
		// on null.
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_1WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[0];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_2WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[1];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_3WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[2];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_4WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[3];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_5WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[4];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_6WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[5];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_7WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[6];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_8WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[7];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_9WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[8];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_10WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[9];
			} else if (action.equals("com.selvebex.pregnantassistant.CJRL_ACTION_11WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[10];
			}
		}
		setTextValues(resString);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Each agent is told about resume here and about pause in onPause, so the two pairs of
		// calls must stay matched.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the back button has this listener attached; any other id falls through and does
			// nothing.
			switch (v.getId()) {
				case R.id.tools_back_ib:
					finish();
					break;
			}
		}
	}
}
