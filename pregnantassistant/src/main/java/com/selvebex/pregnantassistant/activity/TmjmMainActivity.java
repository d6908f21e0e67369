/*
 * Looks up dream readings. The search button passes the trimmed text to read, which scans the
 * whole string array on each search, splitting each entry at its pipe into keyword and reading.
 * Matches run both ways, so "big snake" finds an entry keyed "snake" and "snake" finds one keyed
 * "snake bite". The back and add-to-main buttons share one listener with the search button.
 */
package com.selvebex.pregnantassistant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Dream reading: the keyword typed is looked up in the bundled readings (tmjm_dreams,
 * "keyword|reading"); every entry whose keyword the text holds, or that holds the text, is shown.
 */
public class TmjmMainActivity extends BaseToolsActivity {

	private EditText tmjm_keyword_et;
	private TextView tmjm_result_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmjm_main);
		MobclickAgent.onEvent(this, "taimengjiemeng");
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.tmjm_title_tv));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tools_back_ib:
					onBackPressed();
					break;
				case R.id.tools_addtomain_ib:
					addTool(100019);
					break;
				case R.id.tmjm_search_btn:
					tmjm_result_tv.setText(read(tmjm_keyword_et.getText().toString().trim()));
					break;
				}
			}
		};
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		initTitleButton(100019, tools_addtomain_ib);
		isFirst(100019, tools_addtomain_ib);
		tmjm_keyword_et = (EditText) findViewById(R.id.tmjm_keyword_et);
		tmjm_result_tv = (TextView) findViewById(R.id.tmjm_result_tv);
		findViewById(R.id.tmjm_search_btn).setOnClickListener(listener);
	}

	private String read(String key) {
		if (TextUtils.isEmpty(key)) {
			// Empty text after trimming, including only spaces, gets the prompt string instead of
			// a search.
			return getString(R.string.tmjm_input_tv);
		}
		StringBuilder builder = new StringBuilder();
		for (String item : getResources().getStringArray(R.array.tmjm_dreams)) {
			// The pipe is escaped because split takes a regular expression, where a bare pipe
			// means alternation; dream[0] is taken as the keyword and dream[1] as the reading.
			String[] dream = item.split("\\|");
			if (key.contains(dream[0]) || dream[0].contains(key)) {
				// Each match is keyword, a full-width colon, the reading and a blank line.
				builder.append(dream[0]).append("：").append(dream[1]).append("\n\n");
			}
		}
		// No match gives the none string; otherwise trim drops the blank line after the last
		// match.
		return builder.length() == 0 ? getString(R.string.tmjm_none_tv) : builder.toString().trim();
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
