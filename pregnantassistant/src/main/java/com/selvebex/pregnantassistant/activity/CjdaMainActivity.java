/*
 * Enters check-up values into the cjda table through ProviderUtil and lists the table through a
 * CursorLoader whose cursor feeds CjdaAdapter. The spinner position is both the stored type and
 * the index into cjda_types used to label each row, so the array's order must stay the same once
 * records exist. The second value field is shown only for blood pressure, and it is required then.
 * Tool id 100021 keys the title-bar button and the first-visit tip.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Check archive: the results of each check-up (weight, blood pressure, fundal height, belly girth,
 * fetal heart rate), one record a value, kept in the cjda table (type = index in cjda_types, VALUE,
 * and value1 for the second value of blood pressure). The list shows them newest first.
 */
public class CjdaMainActivity extends BaseToolsActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/** The type measured as two values (systolic/diastolic). */
	private static final int TYPE_XUEYA = 1;
	private Spinner cjda_type_sp;
	private EditText cjda_value_et, cjda_value1_et;
	private CursorAdapter adapter;
	private String[] types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cjda_main);
		MobclickAgent.onEvent(this, "chanjiandangan");
		((TextView) findViewById(R.id.tools_title_tv)).setText(getString(R.string.cjda_title_tv));
		MyClickListener listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		initTitleButton(100021, tools_addtomain_ib);
		isFirst(100021, tools_addtomain_ib);
		types = getResources().getStringArray(R.array.cjda_types);
		cjda_value_et = (EditText) findViewById(R.id.cjda_value_et);
		cjda_value1_et = (EditText) findViewById(R.id.cjda_value1_et);
		cjda_type_sp = (Spinner) findViewById(R.id.cjda_type_sp);
		cjda_type_sp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types));
		cjda_type_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This also runs for the initial selection, so the second field starts hidden
				// unless that selection is blood pressure.
				cjda_value1_et.setVisibility(position == TYPE_XUEYA ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.cjda_add_btn).setOnClickListener(listener);
		adapter = new CjdaAdapter(this);
		((ListView) findViewById(R.id.cjda_list)).setAdapter(adapter);
		// Loader 0 calls onCreateLoader and then onLoadFinished, which hands the cursor to the
		// adapter.
		getLoaderManager().initLoader(0, null, this);
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib:
				addTool(100021);
				break;
			case R.id.cjda_add_btn:
				int type = cjda_type_sp.getSelectedItemPosition();
				String value = cjda_value_et.getText().toString().trim();
				// Other types store an empty second value, which bindView reads as a single value.
				String value1 = type == TYPE_XUEYA ? cjda_value1_et.getText().toString().trim() : "";
				// For example, blood pressure with "120" and no second value is refused with a
				// toast, and nothing is stored.
				if (TextUtils.isEmpty(value) || (type == TYPE_XUEYA && TextUtils.isEmpty(value1))) {
					ToastUtils.showMytoast(CjdaMainActivity.this, getString(R.string.cjda_error_null));
					return;
				}
				// The time is stored in milliseconds since the epoch and is later shown by day.
				ProviderUtil.addCjda(getContentResolver(), (int) UserConfig.getUserData().getAddingId(),
						System.currentTimeMillis(), type, value, value1);
				// The fields are cleared only after the check passes, so a refused entry keeps the
				// typed text.
				cjda_value_et.setText("");
				cjda_value1_et.setText("");
				break;
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No projection, selection or sort order is set, so the list holds whatever the provider
		// returns for the bare URI.
		CursorLoader loader = new CursorLoader(getApplicationContext());
		loader.setUri(Provider.CjdaColumns.CONTENT_URI);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter lets go of the cursor before the loader closes it.
		adapter.swapCursor(null);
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

	class CjdaAdapter extends CursorAdapter {
		CjdaAdapter(Context context) {
			// There is no cursor until the first load finishes, and flag 0 leaves refreshing to
			// the loader.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return View.inflate(context, R.layout.cjda_list_item, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The time is read as text and parsed to a long before being formatted as yyyy-MM-dd.
			long time = Long.valueOf(cursor.getString(cursor.getColumnIndex(Provider.CjdaColumns.TIME)));
			int type = cursor.getInt(cursor.getColumnIndex(Provider.CjdaColumns.TYPE));
			String value = cursor.getString(cursor.getColumnIndex(Provider.CjdaColumns.VALUE));
			// Blood pressure shows as "120/80", and a row with an empty value1 shows its value
			// alone. types[type] needs every stored type to be a valid index of cjda_types.
			String value1 = cursor.getString(cursor.getColumnIndex(Provider.CjdaColumns.VALUE1));
			((TextView) view.findViewById(R.id.cjda_item_time_tv)).setText(CommonUtil.LongTime2StringTime("yyyy-MM-dd", time));
			((TextView) view.findViewById(R.id.cjda_item_type_tv)).setText(types[type]);
			((TextView) view.findViewById(R.id.cjda_item_value_tv)).setText(TextUtils.isEmpty(value1) ? value : value + "/" + value1);
		}
	}
}
