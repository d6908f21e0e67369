/*
 * Lists the rows of the Provider.YqrjColumns table and opens YmrjDetailActivity to create or edit
 * an entry. A CursorLoader made in onCreateLoader is force-reloaded on every onStart, so coming
 * back from the detail screen re-reads the table. onLoadFinished turns each cursor row into a
 * YmrjData in ymrjDatas, switches between the list and the empty layout, and notifies
 * YmrjMylistAdapter. The adapter and the item-click handler both index into that same list by
 * position.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.YmrjData;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class YmrjMainActivity extends BaseToolsActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	private LoaderManager mLoaderManager = null;

	private CursorLoader mCursorLoader;
	private MyClickListener listener;
	
	private boolean deleteVisible;

	private RelativeLayout ymrj_main_rl;

        private LinearLayout ymrj_empty_ly;

        private ListView ymrj_main_list;

    private LinearLayout ymrl_lines_ly;

    /**
     * Replaced rather than cleared by each non-empty load; the adapter and the click handler read
     * this field on every call, so they pick up the new list once notifyDataSetChanged runs.
     */
    ArrayList<YmrjData> ymrjDatas = new ArrayList<YmrjData>();
	private YmrjMylistAdapter adapter;

	/**
	 * Row views cached through setTag so recycled rows skip the three findViewById lookups.
	 */
	private class CjrlMylistViewHolder {
		private TextView time;
		private TextView content;
		private TextView dueTime;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ymrj_main);
		MobclickAgent.onEvent(this, "yunmariji");
        initViews();
        // Loader id 0 with this activity as callbacks. initLoader returns the loader, new or
        // retained, so mCursorLoader is set before onStart runs.
        mLoaderManager = getLoaderManager();
        mCursorLoader = (CursorLoader) mLoaderManager.initLoader(0, null, this);
    }

    private void initViews() {
        listener = new MyClickListener();
        ymrl_lines_ly = (LinearLayout) findViewById(R.id.ymrl_lines_ly);
        ymrj_main_rl = (RelativeLayout) findViewById(R.id.ymrj_main_rl);
		TextView tools_title_tv = (TextView)findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.assistants_yunmariji_tv));
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		
		ImageButton tools_addtomain_ib = (ImageButton)findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		// initAddToMainButton, addTool and isFirst all receive 100003, so a change to it has to be
		// made at all three calls.
		initAddToMainButton(100003, tools_addtomain_ib);

        ymrj_empty_ly = (LinearLayout) findViewById(R.id.ymrj_empty_ly);
        ymrj_main_list = (ListView) findViewById(R.id.ymrj_main_list);

		findViewById(R.id.ymrj_add_bottom_ib).setOnClickListener(listener);
		adapter = new YmrjMylistAdapter();
		ymrj_main_list.setAdapter(adapter);
		ymrj_main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(YmrjMainActivity.this, YmrjDetailActivity.class);
				intent.setAction("com.selvebex.pregnantassistant.YQRJ_ACTION_EDIT");
				// The position maps directly into ymrjDatas because the adapter serves rows from
				// the same list in the same order.
				intent.putExtra("ymrjData", ymrjDatas.get(position));
				startActivity(intent);
			}
		});

		ymrj_main_rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing itself first makes isFirst run once, after the first layout pass when
				// ymrj_main_rl has a size, instead of on every later layout.
				ymrj_main_rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				isFirst(100003, ymrj_main_rl);
			}
		});
		

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	// Only the URI is set, so projection, selection and sort order stay null and the provider
    	// decides which columns and what order come back.
    	mCursorLoader = new CursorLoader(getApplicationContext());
		mCursorLoader.setUri(Provider.YqrjColumns.CONTENT_URI);
		return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	// With an empty cursor the list and lines are hidden and the empty layout shown; ymrjDatas
    	// is left as it was and the adapter is not notified.
    	if(data.getCount()>0){
    		ymrjDatas = new ArrayList<YmrjData>();
        		// Rewinds to before the first row so the loop visits every row even if the cursor
        		// was moved earlier.
        		data.moveToPosition(-1);
        		while (data.moveToNext()) {
        			// Each row becomes one YmrjData from _id, uuid, path, time and content; time
        			// stays a string and is parsed only when a row is drawn.
        			int id = data.getInt(data.getColumnIndex("_id"));
        			int uuid = data.getInt(data.getColumnIndex("uuid"));
        			String path = data.getString(data.getColumnIndex("path"));
        			String time = data.getString(data.getColumnIndex("time"));
        			String content = data.getString(data.getColumnIndex("content"));
        			YmrjData ymrjData = new YmrjData(id, uuid, path, time, content);
        			ymrjDatas.add(ymrjData);
        		}

        		if(ymrjDatas.size()>0){
                                ymrj_empty_ly.setVisibility(View.GONE);
                                ymrj_main_list.setVisibility(View.VISIBLE);
                            ymrl_lines_ly.setVisibility(View.VISIBLE);
                       }else{
                                ymrj_empty_ly.setVisibility(View.VISIBLE);
                                ymrj_main_list.setVisibility(View.GONE);
                            ymrl_lines_ly.setVisibility(View.GONE);
                       }

        		adapter.notifyDataSetChanged();
    	}else{
            ymrj_empty_ly.setVisibility(View.VISIBLE);
            ymrj_main_list.setVisibility(View.GONE);
            ymrl_lines_ly.setVisibility(View.GONE);
    	}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onStart() {
            super.onStart();
            // Re-runs the query each time the activity becomes visible, so entries saved in
            // YmrjDetailActivity show up on return; the null check covers a loader that was never
            // created.
            if (mCursorLoader != null) {
                	mCursorLoader.forceLoad();
            }
    }

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume/onPause pair marks when this screen is in the foreground for
		// analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib:
				addTool(100003, ymrj_main_rl);
				break;
			case R.id.ymrj_add_bottom_ib:
				// The NEW action sends no entry, while the item click sends the EDIT action
				// together with the chosen YmrjData.
				Intent intent = new Intent(YmrjMainActivity.this,YmrjDetailActivity.class);
				intent.setAction("com.selvebex.pregnantassistant.YQRJ_ACTION_NEW");
				startActivity(intent);
				break;
			}
		}
	}

	class YmrjMylistAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ymrjDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return ymrjDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the entry object's hashCode, not its database _id.
			return ymrjDatas.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CjrlMylistViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(YmrjMainActivity.this, R.layout.ymrj_list_item, null);
				viewHolder = new CjrlMylistViewHolder();
				viewHolder.time = (TextView) convertView.findViewById(R.id.ymrj_listitem_time_tv);
				viewHolder.dueTime = (TextView) convertView.findViewById(R.id.ymrj_listitem_duedate_tv);
				viewHolder.content = (TextView) convertView.findViewById(R.id.ymrj_listitem_content_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CjrlMylistViewHolder) convertView.getTag();
			}

			if (ymrjDatas != null) {
				String time = ymrjDatas.get(position).getTime();
				// time holds a number as text; Long.valueOf turns it into a long for the yy-MM-dd
				// label and for the due-date text computed against UiConfig.getDueDate(), and a
				// non-numeric value throws NumberFormatException here.
				viewHolder.time.setText(CommonUtil.LongTime2StringTime("yy-MM-dd", Long.valueOf(time)));
				viewHolder.dueTime.setText(CommonUtil.getDueDate(Long.valueOf(time), UiConfig.getDueDate()));
				viewHolder.content.setText(ymrjDatas.get(position).getContent());
			}

			return convertView;
		}
	}

}
