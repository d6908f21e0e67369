/*
 * Lists the items stored at the Dcb content URI, grouped under one title row per type, and lets
 * the user tick or delete them. A CursorLoader reads all rows sorted by type; it is started in
 * onCreate and forced again in each onStart. onLoadFinished copies the rows into DcbData objects
 * and rebuilds dcbLists with title rows inserted, and the adapter renders that list with two view
 * types. Ticks and deletes write to the provider on a new thread and call changed(), which stamps
 * the local modify time and sets the activity result. The right-hand title button toggles isEdit,
 * which swaps each row's checkbox for a delete button.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.data.DcbData;
import com.selvebex.pregnantassistant.dcb.DcbMainActivity;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的待产包
 * 
 */
public class DcbMyListActivity extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * These are the view type values returned by getItemViewType. ListView needs them to lie
	 * between 0 and TYPE_COUNT - 1, so with a count of 2, TYPE_TITLE and TYPE_NORMAL must stay 0
	 * and 1.
	 */
	private static final int TYPE_COUNT = 2;
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_NORMAL = 1;

	private LinearLayout dcb_record_ly;
	private RelativeLayout dcb_empty_rl;

	/**
	 * Holds the rows the adapter shows, titles included. onLoadFinished replaces it with a new
	 * list rather than clearing it.
	 */
	private ArrayList<DcbData> dcbLists;
	private DcbMyListAdapter adapter;
	private ListView dcb_mylist;

	private LoaderManager mLoaderManager = null;
	private CursorLoader mCursorLoader;

	private TextView tools_right_tv;
	private MyClickListener listener;

	/**
	 * When true, content rows show a delete button instead of the checkbox. Only the right-hand
	 * title button flips it.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dcb_mylist);

		dcbLists = new ArrayList<DcbData>();

		initViews();

		mLoaderManager = getLoaderManager();
		// On first use, initLoader calls onCreateLoader for id 0, which also assigns
		// mCursorLoader, so the cast holds.
		mCursorLoader = (CursorLoader) mLoaderManager.initLoader(0, null, this);

	}

	private void initViews() {
		listener = new MyClickListener();

		(findViewById(R.id.tools_back_ib)).setOnClickListener(listener);
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.daichanbao_mydcb_tv));
		tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		tools_right_tv
				.setText(getString(R.string.daichanbao_dcbedit_tv));
		tools_right_tv.setOnClickListener(listener);

		dcb_empty_rl = (RelativeLayout) findViewById(R.id.dcb_empty_rl);
		dcb_record_ly = (LinearLayout) findViewById(R.id.dcb_record_ly);

		dcb_mylist = (ListView) findViewById(R.id.dcb_mylist);
		adapter = new DcbMyListAdapter();
		dcb_mylist.setAdapter(adapter);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Uses the application context so the loader keeps no reference to this activity.
		mCursorLoader = new CursorLoader(getApplicationContext());
		mCursorLoader.setUri(Provider.DcbColumns.CONTENT_URI);
		// Sorting by type keeps each type in one contiguous run, which the title grouping in
		// onLoadFinished relies on; unsorted types would produce repeated titles.
		mCursorLoader.setSortOrder("type asc");
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// With an empty cursor only the two panels swap; dcbLists and the adapter are left as they
		// were.
		if (data.getCount() > 0) {
			dcb_empty_rl.setVisibility(View.GONE);
			dcb_record_ly.setVisibility(View.VISIBLE);

			ArrayList<DcbData> records = new ArrayList<DcbData>();
			dcbLists = new ArrayList<DcbData>();

			// Rewinds to before the first row so the moveToNext loop starts at row 0, whatever
			// position the cursor was left at.
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				int id = data.getInt(data
						.getColumnIndex("_id"));
				int uuid = data.getInt(data
						.getColumnIndex("uuid"));
				int type = data.getInt(data
						.getColumnIndex("type"));
				String content = data.getString(data
						.getColumnIndex("content"));
				String count = data.getString(data
						.getColumnIndex("count"));
				int isChecked = data.getInt(data
						.getColumnIndex("ischecked"));

				records.add(new DcbData(id, uuid, type,
						content, count, CommonUtil.int2boolean(isChecked)));
			}

			// group records by type, inserting a title row before each type
			if (records.size() > 0) {
				// A title is added before the first record and again whenever a record's type
				// differs from the previous one. Example: types 1, 1, 2 give title(1), item, item,
				// title(2), item.
				int tempType = records.get(0).getType();
				
				dcbLists.add(new DcbData(CommonUtil.getDcbTypeString(getApplicationContext(), records.get(0).getType()), TYPE_TITLE));
				for (int i = 0; i < records.size(); i++) {
					DcbData item = records.get(i);
					// Every real record is marked TYPE_NORMAL here, because getItemViewType reads
					// this field to pick the row layout.
					item.setListType(TYPE_NORMAL);
					if (tempType == item.getType()) {
						dcbLists.add(item);
					} else {
						dcbLists.add(new DcbData(CommonUtil.getDcbTypeString(getApplicationContext(), item.getType()), TYPE_TITLE));
						dcbLists.add(item);
						tempType = item.getType();
					}
				}
			}

			adapter.notifyDataSetChanged();
			
		} else {
			dcb_empty_rl.setVisibility(View.VISIBLE);
			dcb_record_ly.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter reads dcbLists rather than the cursor, so nothing needs releasing when the
	 * loader resets.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mCursorLoader != null) {
			// Reloads each time the screen comes back to the front, so changes made elsewhere show
			// up. On the first start, the loader created in onCreate is forced as well.
			mCursorLoader.forceLoad();
		}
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
	}

	class DcbMyListAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Reads the listType set in onLoadFinished, so every DcbData in dcbLists must carry 0
			// or 1.
			return dcbLists.get(position).getListType();
		}

		@Override
		public int getCount() {
			return dcbLists.size();
		}

		@Override
		public Object getItem(int position) {
			return dcbLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from DcbData.hashCode, not from the database _id.
			return dcbLists.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DcbMyList_TITLE_ViewHolder title_ViewHolder = null;
			DcbMyList_CONTENT_ViewHolder content_ViewHolder = null;

			// ListView only hands back a recycled view of the same type that getItemViewType
			// reports, so the tag casts in the else branch match the holder built here.
			if (convertView == null) {
				switch (dcbLists.get(position).getListType()) {
				case TYPE_TITLE:
					convertView = View.inflate(DcbMyListActivity.this,
							R.layout.dcb_mylist_item_title, null);
					title_ViewHolder = new DcbMyList_TITLE_ViewHolder();
					title_ViewHolder.title_title_tv = (TextView) convertView
							.findViewById(R.id.dcb_title_listitem_tilele_tv);
					convertView.setTag(title_ViewHolder);
					break;
				case TYPE_NORMAL:
					convertView = View.inflate(DcbMyListActivity.this,
							R.layout.dcb_mylist_item_content, null);
					content_ViewHolder = new DcbMyList_CONTENT_ViewHolder();
					content_ViewHolder.content_name_tv = (TextView) convertView
							.findViewById(R.id.dcb_content_listitem_name_tv);
					content_ViewHolder.content_count_tv = (TextView) convertView
							.findViewById(R.id.dcb_content_listitem_count_tv);
					content_ViewHolder.content_checkbox = (CheckBox) convertView
							.findViewById(R.id.dcb_content_listitem_cb);
					content_ViewHolder.content_delete_ib = convertView
							.findViewById(R.id.dcb_content_listitem_delete_ib);
					convertView.setTag(content_ViewHolder);
					break;
				}

			} else {
				switch (dcbLists.get(position).getListType()) {
				case TYPE_TITLE:
					title_ViewHolder = (DcbMyList_TITLE_ViewHolder) convertView
							.getTag();
					break;
				case TYPE_NORMAL:
					content_ViewHolder = (DcbMyList_CONTENT_ViewHolder) convertView
							.getTag();
					break;
				}
			}

			if (dcbLists != null && dcbLists.size() > 0) {
				switch (dcbLists.get(position).getListType()) {
				case TYPE_TITLE:
					title_ViewHolder.title_title_tv.setText(dcbLists.get(
							position).getContent());
					break;
				case TYPE_NORMAL:
					content_ViewHolder.content_name_tv.setText(dcbLists.get(
							position).getContent());
					String count = dcbLists.get(position).getCount();
					// Shows only the text after the first colon: "a:3" becomes "3". With no colon,
					// indexOf gives -1, the start index becomes 0 and the whole string is shown.
					count = count.substring(count.indexOf(":") + 1,
							count.length());
					content_ViewHolder.content_count_tv.setText(count);
					if (isEdit) {
						content_ViewHolder.content_delete_ib
								.setVisibility(View.VISIBLE);
						content_ViewHolder.content_checkbox
								.setVisibility(View.GONE);
					} else {
						content_ViewHolder.content_checkbox
								.setVisibility(View.VISIBLE);
						content_ViewHolder.content_delete_ib
								.setVisibility(View.GONE);
					}

					// A recycled checkbox may still carry the listener bound for another row.
					// Clearing it before setChecked stops that listener from writing the wrong
					// row's state to the provider.
					content_ViewHolder.content_checkbox.setOnCheckedChangeListener(null);
					content_ViewHolder.content_checkbox.setChecked(dcbLists.get(position).isChecked());
					content_ViewHolder.content_checkbox
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										final boolean isChecked) {
									// The provider write runs off the main thread; the in-memory
									// DcbData follows at once, so a rebind before the reload keeps the tick.
									dcbLists.get(position).setChecked(isChecked);
									// The id is read on the main thread and handed to the worker
									// as a final string, so the thread never touches dcbLists.
									final String dcbId = String.valueOf(dcbLists.get(position).getId());
									changed();
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											ContentResolver contentResolver = getContentResolver();
											ProviderUtil.setDcbIschecked(contentResolver, dcbId, isChecked);
										}
									}).start();
								}
							});

					content_ViewHolder.content_delete_ib
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The row is not removed from dcbLists here; it stays on
									// screen until the loader delivers a fresh cursor.
									final String dcbId = String.valueOf(dcbLists.get(position).getId());
									changed();
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											ContentResolver contentResolver = getContentResolver();
											ProviderUtil.deleteDcb(contentResolver,
													dcbId);
										}
									}).start();
								}
							});

					if (dcbLists.get(position).isChecked()) {
						content_ViewHolder.content_checkbox.setChecked(true);
					} else {
						content_ViewHolder.content_checkbox.setChecked(false);
					}
					break;
				}
			}
			return convertView;
		}
	}
	
	/**
	 * The holders are cached in each row view's tag so getView can skip findViewById on recycled
	 * views.
	 */
	private class DcbMyList_TITLE_ViewHolder {
		private TextView title_title_tv;
	}
	
	private class DcbMyList_CONTENT_ViewHolder {
		private TextView content_name_tv;
		private TextView content_count_tv;
		private View content_delete_ib;
		private CheckBox content_checkbox;
	}

	/** Records a change of the bag, for the sync that DcbMainActivity starts on RESULT_CODE_SYNC. */
	private void changed() {
		// Stored as milliseconds since the epoch, taken at the moment of the tick or delete.
		UserConfig.getUserData().setLastLocalModifyTimeDcb(System.currentTimeMillis());
		setResult(DcbMainActivity.RESULT_CODE_SYNC);
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				finish();
				break;
			case R.id.tools_right_tv:
				// Toggling only flips the flag and the label. notifyDataSetChanged then rebinds
				// every visible row, so each one swaps its checkbox and delete button.
				if (isEdit) {
					isEdit = false;
					tools_right_tv.setText(getString(R.string.daichanbao_dcbedit_tv));
				} else {
					isEdit = true;
					tools_right_tv.setText(getString(R.string.cjrl_done));
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}
}
