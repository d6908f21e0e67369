package com.selvebex.pregnantassistant.views;

import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.selvebex.pregnantassistant.R;

/**
 * A date picker with its confirm and cancel buttons (confirm_ib, cancel_ib), laid out in XML around a
 * DatePicker (styled_date_picker_dp).
 */
public class StyledDatePicker extends LinearLayout {

	public StyledDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The picked day, "yyyy-MM-dd". */
	public String getTimeString() {
		DatePicker picker = (DatePicker) findViewById(R.id.styled_date_picker_dp);
		return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
	}
}
