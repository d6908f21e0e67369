/*
 * Lists the prenatal check-up dates stored for the current user's adding id and lets the user add
 * or delete them. A CursorLoader queries the cjrl table for that id, and onLoadFinished turns the
 * rows into a sorted list for the adapter. onLoadFinished also re-arms the reminder alarm for the
 * next qualifying check-up. New dates come from a date-picker popup whose confirm button checks
 * them against the due date and inserts them on a background thread; the Handler receives the
 * result and either shows a toast or forces a reload. A shared deleteVisible flag, toggled from
 * the title bar, decides whether each row's delete button is shown.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 产检日历我的产检列表
 * 
 */
public class CjrlMyListActivity extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * 选择日期的控件
	 */
	private StyledDatePicker datePicker;
	/**
	 * 选择日期的弹出框
	 */
	private PopupWindow dateWindow;

	/**
	 * Backing list that the adapter reads through this field. Each non-empty load replaces it with
	 * a new list; an empty load leaves it as it was and only hides the list view.
	 */
	private ArrayList<CjrlData> cjrlDatas = new ArrayList<CjrlData>();

	private ListView cjrl_mylist_list;
	private CjrlMylistAdapter adapter;

	private RelativeLayout cjrl_empty_rl;
	private RelativeLayout cjrl_mylist_main_rl;

	private LoaderManager mLoaderManager = null;
	/**
	 * Set from initLoader's result, new or retained, so it is not null after onCreate. onStart
	 * still checks for null.
	 */
	private CursorLoader mCursorLoader;

	private TextView tools_right_tv;
	/**
	 * When true, rows show their delete button. The title-bar text toggles it, and opening the add
	 * popup resets it to false.
	 */
	private boolean deleteVisible = false;
	private MyClickListener listener;

	/**
	 * Created on the main thread, so it receives the add thread's results there: 10011 is sent
	 * when the insert returns -1, and 10012 is sent otherwise, which makes the loader query again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10011:// 添加失败
				ToastUtils
						.showMyToastCenter(CjrlMyListActivity.this, "已有该日产检提醒,不可重复添加!");
				break;
			case 10012:// 添加成功后刷新界面
				mCursorLoader.forceLoad();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cjrl_mylist);
		initViews();// 初始化view控件
		initPop();// 初始化选择日期的弹出框

		mLoaderManager = getLoaderManager();
		// initLoader returns the loader, new or retained, so mCursorLoader is set. It must come
		// after initViews, because onLoadFinished touches the views.
		mCursorLoader = (CursorLoader) mLoaderManager.initLoader(0, null, this);
	}

	/**
	 * 初始化view控件
	 */
	private void initViews() {
		listener = new MyClickListener();
		cjrl_mylist_main_rl = (RelativeLayout) findViewById(R.id.cjrl_mylist_main_rl);
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.cjrl_my_tv));
		tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		tools_right_tv.setText(getString(R.string.daichanbao_dcbedit_tv));
		tools_right_tv.setOnClickListener(listener);
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		cjrl_empty_rl = (RelativeLayout) findViewById(R.id.cjrl_empty_rl);
		cjrl_mylist_list = (ListView) findViewById(R.id.cjrl_mylist_list);
		findViewById(R.id.cjrl_add_bottom_ib).setOnClickListener(listener);

		// 设置list的适配器
		adapter = new CjrlMylistAdapter();
		cjrl_mylist_list.setAdapter(adapter);
	}

	/**
	 * 初始化选择日期的弹出框
	 */
	private void initPop() {
		View popView = View.inflate(this, R.layout.cjrl_pop, null);
		// The popup covers the whole screen and is later shown at 0,0 over the main layout when
		// the add button is pressed.
		dateWindow = new PopupWindowCompact(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dateWindow
				.setAnimationStyle(R.style.AddingTheme_Animation_BottomPopUpWindow);

		datePicker = (StyledDatePicker) popView
				.findViewById(R.id.date_picker);
		ImageButton confirm = (ImageButton) datePicker
				.findViewById(R.id.confirm_ib);
		confirm.setOnClickListener(new View.OnClickListener() {

			// Kept as a listener field so the Runnable started below can read the chosen time;
			// each confirm overwrites it.
			private long timeL;

			@Override
			public void onClick(View v) {
				String time = datePicker.getTimeString();
				// Both the picked date and the saved due date are parsed with the same yyyy-MM-dd
				// pattern, so the comparison below is in millis.
				timeL = CommonUtil.StringTime2LongTime("yyyy-MM-dd", time);
				// The accepted window runs from the due date minus
				// CjrlMainActivity.duedateTimeInMillis, inclusive, up to the due date plus
				// CjrlMainActivity.twoWeekTimeInMillis, exclusive. A date exactly at the lower
				// bound is added, and one exactly at the upper bound gets the cjrl_duedate_error
				// toast.
				long dueTimeL = CommonUtil.StringTime2LongTime("yyyy-MM-dd",
						UserConfig.getUserData().getDuedateString());

				// 只允许添加预产期附近范围内的日期
				if (dueTimeL - CjrlMainActivity.duedateTimeInMillis <= timeL
						&& timeL < CjrlMainActivity.twoWeekTimeInMillis
								+ dueTimeL) {
					// The insert runs off the main thread, and -1 from ProviderUtil.addCjrlData is
					// reported as the duplicate-day toast. The modify time and the dismiss below
					// do not wait for this result, so they happen even when the insert is
					// rejected.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 添加产检
							ContentResolver contentResolver = getContentResolver();
							long retval = ProviderUtil.addCjrlData(
									contentResolver,
									new CjrlData(UserConfig.getUserData()
											.getAddingId(), String.valueOf(timeL
											)));
							if (retval == -1) {
								handler.sendEmptyMessage(10011);
							} else {
								handler.sendEmptyMessage(10012);
							}
						}
					}).start();
					//记录修改时间
					UserConfig.getUserData().setLastLocalModifyTimeCjrl(System.currentTimeMillis());
					dateWindow.dismiss();

				} else {
					ToastUtils.showMyToastCenter(getApplicationContext(),
							getString(R.string.cjrl_duedate_error));
				}

			}
		});
		ImageButton cancel = (ImageButton) datePicker
				.findViewById(R.id.cancel_ib);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}
		});
	}

	// ------------Loader相关-------------------------
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only rows whose uuid column equals the current adding id are selected. No projection or
		// sort order is set, so every column is returned and ordering is done in onLoadFinished.
		String where = "uuid"
				+ " = "
				+ String.valueOf(UserConfig.getUserData().getAddingId());
		// Assigning the field here as well keeps mCursorLoader pointing at the loader this
		// callback actually created.
		mCursorLoader = new CursorLoader(getApplicationContext());
		mCursorLoader.setUri(Provider.CjrlColumns.CONTENT_URI);
		mCursorLoader.setSelection(where);
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// A non-empty result rebuilds the list from every row. An empty result cancels the alarm,
		// resets the edit label and shows the empty view instead of the list.
		if (data.getCount() > 0) {
			cjrl_empty_rl.setVisibility(View.GONE);
			cjrl_mylist_list.setVisibility(View.VISIBLE);
			cjrlDatas = new ArrayList<CjrlData>();

			// The cursor is moved before the first row, so moveToNext visits every row even when
			// the same cursor is delivered again.
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				int id = data.getInt(data
						.getColumnIndex("_id"));
				int uuid = data.getInt(data
						.getColumnIndex("uuid"));
				String time = data.getString(data
						.getColumnIndex("time"));
				CjrlData cjrlData = new CjrlData(id, uuid, time);
				cjrlDatas.add(cjrlData);
			}
			/* 排序 */
			Collections.sort(cjrlDatas, new CommonUtil.SortByTime());
			// The adapter is notified only after sorting, so rows appear in CommonUtil.SortByTime
			// order; the reminder search below also walks that order.
			adapter.notifyDataSetChanged();
			//获得需要提醒的产检数据
			CjrlData nearest = null;
			// Takes the first entry, in sorted order, whose time is at least today plus one day
			// and strictly before the due date. If today is T, an entry at T is skipped and one at
			// T plus dayTimeInMillis qualifies.
			for (int i = 0; i < cjrlDatas.size(); i++) {
				long timeL = Long.valueOf(cjrlDatas.get(i).getTime());
				
				if (timeL >= CommonUtil.getToadyLongTime() + CommonUtil.dayTimeInMillis
						&& timeL < CommonUtil.StringTime2LongTime("yyyy-MM-dd",
								UserConfig.getUserData().getDuedateString())) {
					nearest = cjrlDatas.get(i);
					break;
				}
			}
			//刷新提醒闹钟
			CommonUtil.cancelAlarm(getApplicationContext());
			if(nearest != null){
				long timeL = Long.valueOf(nearest.getTime());
				CommonUtil.setAlarm(getApplicationContext(), timeL);
			}
			

		} else {
			CommonUtil.cancelAlarm(getApplicationContext());
			tools_right_tv.setText(getString(R.string.daichanbao_dcbedit_tv));
			cjrl_empty_rl.setVisibility(View.VISIBLE);
			cjrl_mylist_list.setVisibility(View.GONE);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		/* 刷新数据（cursorLoader可能本地数据发生变化但是没有刷新） */
		if (mCursorLoader != null) {
			mCursorLoader.forceLoad();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);// talking data统计
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
		// talking data统计
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before super.onDestroy so its window is not left attached to a
		// destroyed activity.
		if (dateWindow != null && dateWindow.isShowing()) {
			dateWindow.dismiss();
		}
		super.onDestroy();
	}

	class CjrlMylistAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cjrlDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return cjrlDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the object's hashCode, not the database _id.
			return cjrlDatas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CjrlMylistViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(CjrlMyListActivity.this,
						R.layout.cjrl_mylist_item, null);
				viewHolder = new CjrlMylistViewHolder();
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.cjrl_detaillist_item_name_tv);
				viewHolder.delete_btn = (Button) convertView
						.findViewById(R.id.cjrl_detaillist_item_delete_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CjrlMylistViewHolder) convertView.getTag();
			}

			if (cjrlDatas != null) {
				String time = cjrlDatas.get(position).getTime();

				viewHolder.name_tv.setText(CommonUtil.StringTime2CjrlTime(time,
						UserConfig.getUserData().getDuedateString()));
				if (deleteVisible) {
					viewHolder.delete_btn.setVisibility(View.VISIBLE);
				} else {
					viewHolder.delete_btn.setVisibility(View.GONE);
				}
				// A new listener is set on each bind because a recycled row can be bound to a
				// different position.
				viewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除产检
						final String cjrlId = String.valueOf(cjrlDatas.get(position).getId());
						new Thread(new Runnable() {
							@Override
							public void run() {
								ContentResolver mResolver = getContentResolver();
								ProviderUtil.deleteCjrlData(mResolver, cjrlId);
							}
						}).start();
						//记录修改时间
						UserConfig.getUserData().setLastLocalModifyTimeCjrl(System.currentTimeMillis());
					}
				});
			}

			return convertView;
		}
	}

	private class CjrlMylistViewHolder {
		private TextView name_tv;
		private Button delete_btn;
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				finish();
				break;
			// Switches between the edit and done labels; notifyDataSetChanged rebinds the rows so
			// their delete buttons show or hide.
			case R.id.tools_right_tv://编辑
				if (deleteVisible) {
					tools_right_tv.setText(getString(R.string.daichanbao_dcbedit_tv));
					deleteVisible = false;
				} else {
					tools_right_tv.setText(getString(R.string.cjrl_done));
					deleteVisible = true;
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.cjrl_add_bottom_ib:
				// Leaves edit mode before the date-picker popup opens.
				tools_right_tv.setText(getString(R.string.daichanbao_dcbedit_tv));
				deleteVisible = false;
				adapter.notifyDataSetChanged();
				dateWindow.showAtLocation(cjrl_mylist_main_rl, Gravity.NO_GRAVITY, 0, 0);
				break;
			}
		}
	}
}
