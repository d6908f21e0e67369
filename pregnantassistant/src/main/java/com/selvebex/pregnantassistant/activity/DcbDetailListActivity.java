/*
 * Shows a checklist of items for one category and keeps a content provider in step with which of
 * them the user has added. The launching intent's action picks the category: a constant table that
 * supplies the rows, a title string and a numeric type code. Background jobs go through a
 * single-thread executor, so provider reads and writes run in the order they are queued. After the
 * rows are built, a lookup by type code marks the rows that are already stored, and the list is
 * then redrawn through the handler. Each row's button toggles its stored state, and the header's
 * right button stores every row of the category.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.DcbData;
import com.selvebex.pregnantassistant.date.DcbMainData;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DcbDetailListActivity extends Activity {
	/**
	 * One listener handles the back button and the right header button, told apart by view id.
	 */
	private MyClickListener listener;
	private ListView dcb_detaillist_list;
	/**
	 * Holds the rows shown by the adapter, in table order. It stays null until initIntent builds
	 * it, which happens only when the intent has an action.
	 */
	private ArrayList<DcbMainData> dcbMainDatas;
	private DcbDetailAdapter adapter;

	private String title = null;

	/**
	 * Category code taken from the intent action, from 110001 to 110010. It is sent as the type of
	 * every provider query, insert and delete, and it stays -1 when no action matched.
	 */
	private int type = -1;

	private TextView tools_title_tv;

	/** Runs provider reads and writes one at a time, in the order they are submitted. */
	private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Created during construction on the main thread, so its messages and posted runnables run
	 * there. Message 0 only redraws the list from the current row flags.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dcb_detaillist);
		
		// initViews must run first, because initIntent writes to the title view and the list view
		// that it looks up.
		initViews();

		initIntent();
	}

	private void initIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String[][] res = null;
		// With an empty action nothing is set up: the list has no adapter, and the right button
		// returns early because dcbMainDatas is null.
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_ZHUYUANQINGDAN")) {
				res = Constants.DCB_ZHUYUANQINGDAN;
				title = getString(R.string.daichanbao_zhuyuanqingdan_tv);
				type = 110001;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_CFWEISHENGYONGPIN")) {
				res = Constants.DCB_CFWEISHENGYONGPIN;
				title = getString(R.string.daichanbao_cfweishengyongpin_tv);
				type = 110002;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_CFHULI")) {
				res = Constants.DCB_CFHULI;
				title = getString(R.string.daichanbao_cfhuli_tv);
				type = 110003;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBRIYONG")) {
				res = Constants.DCB_BBRIYONG;
				title = getString(R.string.daichanbao_bbriyong_tv);
				type = 110004;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBXIHU")) {
				res = Constants.DCB_BBXIHU;
				title = getString(R.string.daichanbao_bbxihu_tv);
				type = 110005;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBWEIYANG")) {
				res = Constants.DCB_BBWEIYANG;
				title = getString(R.string.daichanbao_bbweiyang_tv);
				type = 110006;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBFUSHI")) {
				res = Constants.DCB_BBFUSHI;
				title = getString(R.string.daichanbao_bbfushi_tv);
				type = 110007;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBHUFU")) {
				res = Constants.DCB_BBHUFU;
				title = getString(R.string.daichanbao_bbhufu_tv);
				type = 110008;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBCHUANGSHANGYONGPIN")) {
				res = Constants.DCB_BBCHUANGSHANGYONGPIN;
				title = getString(R.string.daichanbao_bbchuangshangyongpin_tv);
				type = 110009;
			} else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBCHUXING")) {
				res = Constants.DCB_BBCHUXING;
				title = getString(R.string.daichanbao_bbchuxing_tv);
				type = 110010;
			}

			dcbMainDatas = new ArrayList<DcbMainData>();
			// Each table row supplies its first four columns to a DcbMainData; the final false
			// starts every row as not added until getAlreadyAddInfo marks it.
			for (int i = 0; i < res.length; i++) {
				DcbMainData data = new DcbMainData(res[i][0], res[i][1],
						res[i][2], res[i][3], false);
				dcbMainDatas.add(data);
			}
			if (!TextUtils.isEmpty(title))
				tools_title_tv.setText(title);

			// The adapter is attached before the provider lookup, so the list appears at once with
			// every row unmarked and is redrawn once the lookup finishes.
			adapter = new DcbDetailAdapter();
			dcb_detaillist_list.setAdapter(adapter);
			
			getAlreadyAddInfo();
		}
	}

	// Marks the items already stored for this type, then refreshes the list
	private void getAlreadyAddInfo() {
		dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// The provider is queried by the type code converted to a string. It returns the
				// titles stored for this category, and rows are later matched on those titles.
				final ArrayList<String> arrayList = ProviderUtil.getDcbByType(getContentResolver(), String.valueOf(type));
				// If nothing is stored, no row needs marking, so nothing is posted and no redraw
				// is sent.
				if (arrayList==null || arrayList.size()<=0)
					return;
				// Flags are changed on the main thread, where the adapter reads them, and the redraw
				// message queued after them runs there too.
				handler.post(new Runnable() {
					@Override
					public void run() {
				DcbMainData data;
				for (int i = 0; i < dcbMainDatas.size(); i++) {
					data = dcbMainDatas.get(i);
					for (int j = 0; j < arrayList.size(); j++) {
						// Matching uses exact title equality. The inner loop stops at the first
						// hit, so duplicate stored titles mark the row only once.
						if (arrayList.get(j).equals(data.getTitle())) {
							data.setIsAlreadyAdd(true);
							break;
						}
					}
				}
					}
				});
				// The message is queued on the same handler after the posted runnable, so the
				// flags are already set by the time the redraw runs.
				handler.sendEmptyMessage(0);
				
			}
		});
	}

	private void initViews() {
		listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		TextView tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		tools_right_tv.setText(getString(R.string.daichanbao_quanbutianjia_tv));
		tools_right_tv.setOnClickListener(listener);

		tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);

		dcb_detaillist_list = (ListView) findViewById(R.id.dcb_detaillist_list);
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
		// shutdown lets the tasks already queued finish, so writes queued just before leaving are
		// not dropped, but the executor then takes no new work.
		dbExecutor.shutdown();
	}

	private int tempPosition = -1;

	class DcbDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dcbMainDatas == null ? 0 : dcbMainDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return dcbMainDatas == null ? null : dcbMainDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row object's hashCode is used as the item id, not its position.
			return dcbMainDatas == null ? 0 : dcbMainDatas.get(position)
					.hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Records the position of the row most recently bound.
			tempPosition = position;
			DcbDetailViewHolder viewHolder;
			// Row views are recycled: a new view is inflated only when there is none to reuse, and
			// its child views are cached in a holder stored as the tag.
			if (convertView == null) {
				convertView = View.inflate(DcbDetailListActivity.this,
						R.layout.dcb_detaillist_item, null);

				viewHolder = new DcbDetailViewHolder();
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.dcb_detaillist_item_name_tv);
				viewHolder.detail_tv = (TextView) convertView
						.findViewById(R.id.dcb_detaillist_item_detail_tv);
				viewHolder.number_tv = (TextView) convertView
						.findViewById(R.id.dcb_detaillist_item_numbers_tv);
				viewHolder.rating_rb = (RatingBar) convertView
						.findViewById(R.id.dcb_detaillist_item_ratingbar);

				viewHolder.add_ib = (ImageButton) convertView
						.findViewById(R.id.dcb_detaillist_item_addone_ib);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DcbDetailViewHolder) convertView.getTag();
			}

			if (dcbMainDatas != null) {
				viewHolder.name_tv.setText(dcbMainDatas.get(position)
						.getTitle());
				viewHolder.detail_tv.setText(dcbMainDatas.get(position)
						.getContent());
				viewHolder.number_tv.setText(dcbMainDatas.get(position)
						.getNumbers());
				// The ratings text is parsed as a float for the star bar; for example, "3.5" shows
				// three and a half stars.
				viewHolder.rating_rb.setRating(Float.valueOf(dcbMainDatas
						.get(position).getRatings()));
		
				// The add button's icon is reset on every bind, because a recycled view may still
				// show the icon from a different row.
				if (dcbMainDatas.get(position).getIsAlreadyAdd()) {
					viewHolder.add_ib.setImageResource(R.drawable.dcb_aleradyadd_iv);
				} else {
					viewHolder.add_ib.setImageResource(R.drawable.dcb_add_btn);
				}
				
				final DcbDetailViewHolder holder = viewHolder;
				// A new listener is set on each bind so that the click acts on the row now at this
				// position and not on the row the recycled view showed before.
				viewHolder.add_ib.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row's current flag decides the direction of the toggle: an added row
						// is deleted from the provider, and any other row is inserted.
						if (dcbMainDatas.get(position).getIsAlreadyAdd()) {
							dbExecutor.execute(new Runnable() {
								
								@Override
								public void run() {
									ContentResolver contentResolver = getContentResolver();
									// The delete uses the same fields as the insert: id 0, the
									// category code, the row's title and numbers, and false.
									DcbData dcbData = new DcbData(0, type, dcbMainDatas.get(position).getTitle(), dcbMainDatas.get(position).getNumbers(), false);
									ProviderUtil.deleteDcb(contentResolver, dcbData);
								}
							});
							// The flag and icon change on the main thread right away, while the
							// provider write waits its turn on the executor, so the screen updates
							// without waiting for storage.
							dcbMainDatas.get(position).setIsAlreadyAdd(false);
							holder.add_ib.setImageResource(R.drawable.dcb_add_btn);
						} else {
							dbExecutor.execute(new Runnable() {
								
								@Override
								public void run() {
									ContentResolver contentResolver = getContentResolver();
									DcbData dcbData = new DcbData(0, type, dcbMainDatas.get(position).getTitle(), dcbMainDatas.get(position).getNumbers(), false);
									ProviderUtil.addDcb(contentResolver, dcbData);
								}
							});
							dcbMainDatas.get(position).setIsAlreadyAdd(true);
							holder.add_ib.setImageResource(R.drawable.dcb_aleradyadd_iv);
						}
					}
				});
			}

			return convertView;
		}
	}

	private class DcbDetailViewHolder {
		private TextView name_tv;
		private TextView detail_tv;
		private TextView number_tv;

		private RatingBar rating_rb;

		private ImageButton add_ib;
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				DcbDetailListActivity.this.finish();
				break;
			case R.id.tools_right_tv:
				// Does nothing until initIntent has built the rows and the adapter.
				if (dcbMainDatas == null || adapter == null)
					break;
				final ContentResolver contentResolver = getContentResolver();
				// A single queued task inserts every row of the category one after another, in
				// list order, behind any toggles that are already waiting.
				dbExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						for (int i = 0; i < dcbMainDatas.size(); i++) {
							DcbData dcbData = new DcbData(0, type, dcbMainDatas.get(i).getTitle(), dcbMainDatas.get(i).getNumbers(), false);
							ProviderUtil.addDcb(contentResolver, dcbData);
						}
					}
				});
				// Every row is marked as added and the list is redrawn at once, without waiting
				// for the inserts to finish.
				for (int i = 0; i < dcbMainDatas.size(); i++) {
					dcbMainDatas.get(i).setIsAlreadyAdd(true);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
