/*
 * Lists the bundled topic titles and, on a tap, shows the text at the same index of a parallel
 * string array. The title bar's add button uses BaseToolsActivity's initTitleButton, isFirst and
 * addTool, all with the tool id 100014. An analytics event is sent each time the screen is
 * created, and the session is timed in onResume and onPause.
 */
package com.selvebex.pregnantassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Confinement guide: the bundled topics (zyz_titles); tapping one shows its text (zyz_texts, same
 * index) below the list.
 */
public class ZyzMainActivity extends BaseToolsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zyz_main);
		MobclickAgent.onEvent(this, "zuoyuezi");
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.zyz_title_tv));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tools_back_ib:
					onBackPressed();
					break;
				case R.id.tools_addtomain_ib:
					// This is the same id passed to initTitleButton and isFirst below.
					addTool(100014);
					break;
				}
			}
		};
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		initTitleButton(100014, tools_addtomain_ib);
		isFirst(100014, tools_addtomain_ib);
		// Parallel arrays: texts[position] needs zyz_texts to have at least as many entries as
		// zyz_titles.
		final String[] texts = getResources().getStringArray(R.array.zyz_texts);
		final TextView zyz_content_tv = (TextView) findViewById(R.id.zyz_content_tv);
		ListView zyz_list = (ListView) findViewById(R.id.zyz_list);
		zyz_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.zyz_titles)));
		zyz_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping the third title shows texts[2].
				zyz_content_tv.setText(texts[position]);
			}
		});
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
