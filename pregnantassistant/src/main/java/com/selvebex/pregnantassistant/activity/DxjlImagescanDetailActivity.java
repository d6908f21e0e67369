/*
 * Shows the passed file paths as a grid of thumbnails with checkboxes and hands the ticked ones on
 * as file URIs. Taps change the selected list and then redraw the grid, and the adapter reads both
 * paths and selected on every redraw, so the checkboxes follow the list. output walks paths in
 * order, so the URIs come out in list order rather than tap order.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Shown when there are more belly photos than one picture takes (the "path" extra, file paths): the
 * user ticks up to MAX of them, and the right button composes the ticked ones in DxjlOutputActivity.
 */
public class DxjlImagescanDetailActivity extends Activity {

	/**
	 * Caps the size of selected. With 40 ticked, tapping an unticked cell only shows a toast,
	 * while tapping a ticked one still unticks it.
	 */
	static final int MAX = 40;
	private ArrayList<String> paths;
	/** Ticked positions, in paths order. */
	private ArrayList<Integer> selected = new ArrayList<Integer>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dxjl_imagescan);
		// The extra is null when the intent lacks it. An empty list then gives the grid zero
		// cells.
		paths = getIntent().getStringArrayListExtra("path");
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.dxjl_choose_tv));
		TextView tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		tools_right_tv.setText(getString(R.string.dxjl_output_tv));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tools_back_ib:
					onBackPressed();
					break;
				case R.id.tools_right_tv:
					output();
					break;
				}
			}
		};
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		tools_right_tv.setOnClickListener(listener);
		GridView grid = (GridView) findViewById(R.id.dxjl_imagescan_gv);
		adapter = new ScanAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a ticked cell unticks it. Otherwise the cell is ticked only while fewer
				// than MAX are ticked.
				if (selected.contains(position)) {
					// Boxed, so the list drops the matching value; remove(int) would instead drop
					// whatever sits at that index.
					selected.remove(Integer.valueOf(position));
				} else if (selected.size() < MAX) {
					selected.add(position);
				} else {
					ToastUtils.showMytoast(DxjlImagescanDetailActivity.this, getString(R.string.dxjl_choose_max_tv));
				}
				// Runs even when the cap blocked the tap, which leaves the checkboxes unchanged.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void output() {
		// With nothing ticked, the prompt is repeated and no screen opens.
		if (selected.isEmpty()) {
			ToastUtils.showMytoast(this, getString(R.string.dxjl_choose_tv));
			return;
		}
		ArrayList<String> uris = new ArrayList<String>();
		// Ticking 5 and then 2 still sends paths 2 and 5 in that order.
		for (int i = 0; i < paths.size(); i++) {
			if (selected.contains(i)) {
				uris.add(Uri.fromFile(new File(paths.get(i))).toString());
			}
		}
		Intent intent = new Intent(this, DxjlOutputActivity.class);
		intent.putStringArrayListExtra("uri", uris);
		startActivity(intent);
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

	class ScanAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(DxjlImagescanDetailActivity.this, R.layout.dxjl_imagescan_item, null);
			}
			// Recycled views keep the last image and tick, so both are set again on every call.
			ImageLoader.getInstance().displayImage(Uri.fromFile(new File(paths.get(position))).toString(),
					(ImageView) convertView.findViewById(R.id.dxjl_imagescan_iv));
			((CheckBox) convertView.findViewById(R.id.dxjl_imagescan_cb)).setChecked(selected.contains(position));
			return convertView;
		}
	}
}
