/*
 * Shows one tool's entry screen: a title bar with back and add-to-main buttons, and a set of text
 * rows that each open another screen. One shared MyClickListener routes every tap by view id. The
 * list row opens DcbMyListActivity, and each category row opens DcbDetailListActivity with its own
 * action string. The add-to-main calls and the one-time isFirst call all pass the same tool id,
 * 100004, together with the root layout to the BaseToolsActivity helpers.
 */
package com.selvebex.pregnantassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.umeng.analytics.MobclickAgent;

public class DcbMainActivity extends BaseToolsActivity {
	
	/**
	 * One listener instance is shared by every clickable view here. It is created in initViews
	 * before any setOnClickListener call.
	 */
	private MyClickListener listener;
	private LinearLayout dcb_mian_ly;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dcb_main);
		// Logs the analytics event on each creation of the screen, so a rotation that recreates
		// the activity logs it again.
		MobclickAgent.onEvent(this, "daichanbao");
		initViews();
	}


	private void initViews() {
		listener = new MyClickListener();
		
		// Kept in a field because both the layout listener and the add-to-main click pass this
		// root layout to inherited helpers.
		dcb_mian_ly = (LinearLayout) findViewById(R.id.dcb_mian_ly);
		
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.assistants_daichanbao_tv));
		
		(findViewById(R.id.tools_back_ib)).setOnClickListener(listener);
		
		ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		// 100004 is this tool's id
		initAddToMainButton(100004, tools_addtomain_ib);
		
		(findViewById(R.id.dcb_mylist_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_zhuyuanqingdan_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_cfweishengyongpin_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_cfhuli_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_bbriyong_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_bbxihu_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_bbweiyang_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_bbfushi_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_bbhufu_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_bbchuangshangyongpin_tv)).setOnClickListener(listener);
		(findViewById(R.id.dcb_bbchuxing_tv)).setOnClickListener(listener);
		
		// A global layout listener runs after the views have been laid out. Layout passes repeat,
		// so removing the listener first keeps isFirst to a single call.
		dcb_mian_ly.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				dcb_mian_ly.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				isFirst(100004, dcb_mian_ly);
			}
		});
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can time how long this screen
		// stays in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each category branch sets only an action on this intent, so the action string is the
			// only thing that tells DcbDetailListActivity which category was chosen.
			Intent dcbIntent = new Intent(DcbMainActivity.this, DcbDetailListActivity.class);
			switch(v.getId()) {
			case R.id.dcb_mylist_tv:
				// The personal list has its own activity and needs no action.
				startActivity(new Intent(DcbMainActivity.this, DcbMyListActivity.class));
				break;
			case R.id.dcb_zhuyuanqingdan_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_ZHUYUANQINGDAN");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_cfweishengyongpin_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_CFWEISHENGYONGPIN");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_cfhuli_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_CFHULI");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_bbriyong_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBRIYONG");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_bbxihu_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBXIHU");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_bbweiyang_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBWEIYANG");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_bbfushi_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBFUSHI");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_bbhufu_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBHUFU");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_bbchuangshangyongpin_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBCHUANGSHANGYONGPIN");
				startActivity(dcbIntent);
				break;
			case R.id.dcb_bbchuxing_tv:
				dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBCHUXING");
				startActivity(dcbIntent);
				break;
			
			case R.id.tools_back_ib:
				// Goes through onBackPressed rather than finish, so any back handling in the class
				// hierarchy still runs.
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib:
				// Uses the same tool id and root layout as the calls made in initViews.
				addTool(100004, dcb_mian_ly);
				break;
			}
			
		}
		
	}

}
