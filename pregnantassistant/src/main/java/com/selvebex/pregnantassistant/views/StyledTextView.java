package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of the pregnancy notice rows (their styled numbers and titles). */
public class StyledTextView extends TextView {

	public StyledTextView(Context context) {
		super(context);
	}

	public StyledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
