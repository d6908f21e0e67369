/*
 * Loads the food list once from resources into rows of fields. search then refilters the shown
 * list on every edit of the search box, and the adapter draws the rows. The title-bar buttons and
 * the first-visit tip come from BaseToolsActivity and are all keyed by tool id 100007.
 */
package com.selvebex.pregnantassistant.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * "Can I eat it": the bundled food list (bnc_foods, "name|verdict|note"), narrowed to the foods whose
 * name holds the text typed in the search box.
 */
public class BncMainActivity extends BaseToolsActivity {

	private String[][] foods;
	private ArrayList<String[]> shown = new ArrayList<String[]>();
	private BncAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bnc_main);
		MobclickAgent.onEvent(this, "bunengchi");
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.bnc_title_tv));
		MyClickListener listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		// The same id must be passed to initTitleButton, isFirst and addTool, or the button state
		// and the home slot will disagree.
		initTitleButton(100007, tools_addtomain_ib);
		isFirst(100007, tools_addtomain_ib);
		String[] items = getResources().getStringArray(R.array.bnc_foods);
		foods = new String[items.length][];
		for (int i = 0; i < items.length; i++) {
			// split takes a regex, so the bar is escaped. Each entry needs at least three fields,
			// because getView reads indexes 0 to 2.
			foods[i] = items[i].split("\\|");
		}
		// The adapter is created before search first runs, since search notifies it.
		adapter = new BncAdapter();
		((ListView) findViewById(R.id.bnc_list)).setAdapter(adapter);
		((EditText) findViewById(R.id.bnc_search_et)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		// An empty key matches every name, so the full list shows at first.
		search("");
	}

	private void search(String key) {
		shown.clear();
		for (String[] food : foods) {
			// A case-sensitive substring test on the name only: typing "ap" keeps a food named
			// "apple" but not "Apple".
			if (food[0].contains(key)) {
				shown.add(food);
			}
		}
		adapter.notifyDataSetChanged();
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib:
				addTool(100007);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The paired onResume and onPause calls tell the analytics library when this screen is
		// shown and hidden.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class BncAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so all three texts are set on every call.
				convertView = View.inflate(BncMainActivity.this, R.layout.bnc_list_item, null);
			}
			String[] food = shown.get(position);
			((TextView) convertView.findViewById(R.id.bnc_item_name_tv)).setText(food[0]);
			((TextView) convertView.findViewById(R.id.bnc_item_verdict_tv)).setText(food[1]);
			((TextView) convertView.findViewById(R.id.bnc_item_note_tv)).setText(food[2]);
			return convertView;
		}
	}
}
