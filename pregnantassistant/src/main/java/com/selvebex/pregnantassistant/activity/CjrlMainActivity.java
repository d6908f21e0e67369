/*
 * Shows the current user's nearest upcoming checkup date, lets the user pick or change it, and
 * links to a list screen and eleven detail pages. A CursorLoader queries the provider for the
 * user's rows. onLoadFinished picks the earliest date inside the allowed window, displays it,
 * resets the alarm and remembers that entry in tempCjrlData. The popup's confirm button checks the
 * picked date, then inserts a new row or updates the remembered one on a worker thread. The
 * handler brings the insert result back to the UI thread, and the loader reloads on resume, after
 * edits and after a cloud sync with id 10003.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.data.CjrlData;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.PopupWindowCompact;
import com.selvebex.pregnantassistant.views.StyledDatePicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CjrlMainActivity extends BaseToolsActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private LinearLayout cjrl_main_ly;
	private TextView cjrl_mynextcj_tv;
	private RelativeLayout cjrl_mynextcj_rl;
	private PopupWindow dateWindow;
	private StyledDatePicker datePicker;
	private MyClickListener listener;
	private CjrlData cjrlData;
	private CursorLoader mCursorLoader;
	/**
	 * 14 days is 1,209,600 s, times 1000 gives 1,209,600,000 ms; the long literal makes the final
	 * multiply happen in long.
	 */
	public static long twoWeekTimeInMillis = 14 * 24 * 60 * 60 * 1000l;
	/**
	 * 280 days is 24,192,000 s, and times 1000 gives 24,192,000,000 ms, which is past int range,
	 * so the long suffix on 1000l is required.
	 */
	public static long duedateTimeInMillis = 280 * 24 * 60 * 60 * 1000l;
	private AlertDialog mDialog;
	/**
	 * Entry last shown as the next checkup. While it is non-null, confirming a date rewrites this
	 * row instead of adding one, and the next load compares its date against this one.
	 */
	private CjrlData tempCjrlData;

	private LoaderManager mLoaderManager = null;

	/**
	 * Created on the main thread, so messages from the worker threads are handled on the UI
	 * thread. 10011 means the insert was refused (the toast says that day already has a reminder),
	 * and 10012 means it worked and the cursor should reload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10011:
					ToastUtils.showMyToastCenter(CjrlMainActivity.this, "已有该日产检提醒,不可重复添加!");
					break;
				case 10012:
					mCursorLoader.forceLoad();
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cjrl_main);
		MobclickAgent.onEvent(this, "chanjianrili");
		initViews();
		initDialog();
		mLoaderManager = this.getLoaderManager();
		// initLoader returns the loader, new or retained, so mCursorLoader is set here even when
		// onCreateLoader does not run.
		mCursorLoader = (CursorLoader) mLoaderManager.initLoader(0, null, this);
	}

	private void initDialog() {
		mDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WhiteDialog)).create();
		// Not cancelable, so only the positive button closes it.
		mDialog.setCancelable(false);
		mDialog.setTitle("亲爱的");
		mDialog.setMessage("您有一个距离现在更近的产检日期，我们将显示最近的日期！");
		mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void initViews() {
		listener = new MyClickListener();
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		String titlePreFix = getString(R.string.adding_mommy_prefix);
		tools_title_tv.setText(titlePreFix + getString(R.string.assistants_chanjianrili_tv));
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		initTitleButton(100005, tools_addtomain_ib);
		cjrl_main_ly = (LinearLayout) findViewById(R.id.cjrl_main_ly);
		cjrl_mynextcj_tv = (TextView) findViewById(R.id.cjrl_mynextcj_tv);
		cjrl_mynextcj_rl = (RelativeLayout) findViewById(R.id.cjrl_mynextcj_rl);
		cjrl_mynextcj_rl.setOnClickListener(listener);
		findViewById(R.id.cjrl_mycj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_1cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_2cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_3cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_4cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_5cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_6cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_7cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_8cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_9cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_10cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_11cj_tv).setOnClickListener(listener);
		isFirst(100005, cjrl_main_ly);
		initPop();
	}

	private void initPop() {
		View popView = View.inflate(this, R.layout.cjrl_pop, null);
		// Sized to fill the screen; the date picker and its confirm and cancel buttons sit inside
		// this popup view.
		dateWindow = new PopupWindowCompact(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dateWindow.setAnimationStyle(R.style.AddingTheme_Animation_BottomPopUpWindow);
		datePicker = (StyledDatePicker) popView.findViewById(R.id.date_picker);
		ImageButton confirmBtn = (ImageButton) datePicker.findViewById(R.id.confirm_ib);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			private long timeL;

			@Override
			public void onClick(View v) {
				String time = datePicker.getTimeString();
				// timeL is a field of the listener so the worker Runnables can read it; each
				// confirm overwrites it before starting a thread.
				timeL = CommonUtil.StringTime2LongTime("yyyy-MM-dd", time);
				long dueTimeL = CommonUtil.StringTime2LongTime("yyyy-MM-dd", UserConfig.getUserData().getDuedateString())
						+ twoWeekTimeInMillis;
				// Accepted range: from today until two weeks after the due date
				if (CommonUtil.getToadyLongTime() <= timeL && timeL < dueTimeL) {
					// Null means no entry is currently shown, so a new row is inserted; otherwise
					// the shown entry is moved to the picked date.
					if (tempCjrlData == null) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								ContentResolver contentResolver = getContentResolver();
								CjrlData data = new CjrlData(UserConfig.getUserData().getAddingId(), String.valueOf(timeL));
								long id = ProviderUtil.addCjrlData(contentResolver, data);
								// A return of -1 from addCjrlData is reported through the handler
								// as a duplicate day.
								if (id == -1L) {
									handler.sendEmptyMessage(10011);
								} else {
									handler.sendEmptyMessage(10012);
								}
							}
						}).start();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								ContentResolver contentResolver = getContentResolver();
								// The in-memory time is updated too, so the next load compares the
								// earliest stored date against the edited date.
								tempCjrlData.setTime(String.valueOf(timeL));
								ContentValues contentValues = new ContentValues();
								contentValues.put("time", String.valueOf(timeL));
								ProviderUtil.updateCjrlDataFalse(contentResolver, String.valueOf(tempCjrlData.getId()), contentValues);
							}
						}).start();
					}
					// Reloads right away; on the insert path the thread also posts 10012, so
					// another reload follows once its row is written.
					dateWindow.dismiss();
					if (mCursorLoader != null) {
						mCursorLoader.forceLoad();
					}
				} else {
					// A pick before the start of tomorrow, which includes any past date, gets
					// error_b. Any other pick that failed the range check is at or after the due
					// date plus two weeks and gets the other message.
					if (timeL < CommonUtil.getToadyLongTime() + CommonUtil.dayTimeInMillis) {
						ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.cjrl_duedate_error_b));
					} else {
						ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.cjrl_duedate_error));
					}
				}
			}
		});
		ImageButton cancelBtn = (ImageButton) datePicker.findViewById(R.id.cancel_ib);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}
		});
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Limits the query to rows whose uuid column equals the current user's adding id.
		String where = "uuid = " + String.valueOf(UserConfig.getUserData().getAddingId());
		// The new loader replaces mCursorLoader, which the handler, the confirm button and
		// onResume use for forceLoad.
		mCursorLoader = new CursorLoader(getApplicationContext());
		mCursorLoader.setUri(Provider.CjrlColumns.CONTENT_URI);
		mCursorLoader.setSelection(where);
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data.getCount() > 0) {
			ArrayList<CjrlData> CjrlDatas = CjrlData.getDataListFromCursor(data);
			if (CjrlDatas.size() > 0) {
				// Set back to null at the end of the branch below, so if no entry falls in the
				// window it stays null and the "set a date" text is shown.
				cjrlData = getFirstCjrlData(CjrlDatas);
			}
			if (cjrlData != null) {
				// The dialog appears only when the new earliest date is before the one shown last.
				// Example: the shown date is moved from day 20 to day 30 while another entry sits
				// on day 25. Day 25 is shown now, and the dialog explains why.
				if (tempCjrlData != null && Long.valueOf(cjrlData.getTime()) < Long.valueOf(tempCjrlData.getTime())) {
					mDialog.show();
				}
				cjrl_mynextcj_tv.setText(getString(R.string.cjrl_next_tv)
						+ CommonUtil.LongTime2StringTime("yyyy-MM-dd", Long.valueOf(cjrlData.getTime())));
				// Cancelling before setting leaves one alarm, at the date now shown.
				CommonUtil.cancelAlarm(getApplicationContext());
				CommonUtil.setAlarm(getApplicationContext(), Long.valueOf(cjrlData.getTime()));
				tempCjrlData = cjrlData;
				cjrlData = null;
			} else {
				cjrl_mynextcj_tv.setText(getString(R.string.cjrl_setcjrl_tv));
			}
		} else {
			cjrl_mynextcj_tv.setText(getString(R.string.cjrl_setcjrl_tv));
		}
	}

	// Earliest entry between today and two weeks after the due date, or null
	private CjrlData getFirstCjrlData(ArrayList<CjrlData> cjrlDatas) {
		// Example: in-range times [30, 10, 20]. The first match sets the minimum to 30 at index 0,
		// then 10 replaces it at index 1, and 20 is not smaller, so element 1 is returned. Entries
		// before today, or at or after the limit, are skipped, and ties keep the earlier index.
		int minId = -1;
		long minTime = -1;
		boolean isFirst = true;
		for (int i = 0; i < cjrlDatas.size(); i++) {
			CjrlData cjrlData = cjrlDatas.get(i);
			long time = Long.valueOf(cjrlData.getTime());
			if (time >= CommonUtil.getToadyLongTime()
					&& time < CommonUtil.StringTime2LongTime("yyyy-MM-dd", UserConfig.getUserData().getDuedateString()) + twoWeekTimeInMillis) {
				if (isFirst) {
					minId = i;
					minTime = time;
					isFirst = false;
				}
				if (time < minTime) {
					minTime = time;
					minId = i;
				}
			}
		}
		return minId < 0 ? null : cjrlDatas.get(minId);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	protected void onDestroy() {
		// Closes the popup and dialog before teardown so neither window stays attached to a
		// destroyed activity.
		if (dateWindow != null && dateWindow.isShowing()) {
			dateWindow.dismiss();
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up rows changed by other screens, such as the list,
		// while this one was stopped.
		if (mCursorLoader != null) {
			mCursorLoader.forceLoad();
		}
		// onDataOutOfSync runs only when the service is bound and the local checkup data is newer
		// than the cloud copy.
		if (isServiceBind() && isLocalDataLaterThanCloud()) {
			onDataOutOfSync();
		}
	}

	@Override
	protected int getCloudSyncId() {
		// The same id 10003 is checked in onCloudSyncFinished, so only this screen's sync result
		// causes a reload.
		return 10003;
	}

	@Override
	protected boolean isLocalDataLaterThanCloud() {
		// True when the data has never been synced (sync time 0) or the last local change came
		// after the last sync.
		return UserConfig.getUserData().getLastCloudSyncTimeCjrl() == 0L
				|| UserConfig.getUserData().getLastLocalModifyTimeCjrl() > UserConfig.getUserData().getLastCloudSyncTimeCjrl();
	}

	@Override
	protected void onCloudSyncFinished(int cloudSyncId) {
		super.onCloudSyncFinished(cloudSyncId);
		if (mCursorLoader != null && cloudSyncId == 10003) {
			mCursorLoader.forceLoad();
		}
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Built on every click but used only by the detail cases.
			Intent intent = new Intent(CjrlMainActivity.this, CjrlDetailActivity.class);
			switch (v.getId()) {
				case R.id.cjrl_mynextcj_rl:
					// Shown at 0,0 over the root layout, on top of the whole screen.
					dateWindow.showAtLocation(cjrl_main_ly, Gravity.NO_GRAVITY, 0, 0);
					break;
				case R.id.cjrl_mycj_tv:
					// Clearing it means a confirm before the next load adds a new row, and the
					// next load skips the earlier-date dialog.
					tempCjrlData = null;
					startActivity(new Intent(CjrlMainActivity.this, CjrlMyListActivity.class));
					break;
				case R.id.cjrl_1cj_tv:
					tempCjrlData = null;
					// These action strings must match the ones CjrlDetailActivity compares to pick
					// its text.
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_1WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_2cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_2WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_3cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_3WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_4cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_4WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_5cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_5WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_6cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_6WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_7cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_7WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_8cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_8WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_9cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_9WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_10cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_10WEEK");
					startActivity(intent);
					break;
				case R.id.cjrl_11cj_tv:
					tempCjrlData = null;
					intent.setAction("com.selvebex.pregnantassistant.CJRL_ACTION_11WEEK");
					startActivity(intent);
					break;
				case R.id.tools_back_ib:
					onBackPressed();
					break;
				case R.id.tools_addtomain_ib:
					// Uses the same tool id 100005 that initViews passes to initTitleButton and
					// isFirst.
					addTool(100005);
					break;
			}
		}
	}
}
