package com.selvebex.pregnantassistant.views;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** A focusable PopupWindow that a touch outside or back dismisses, on every platform version. */
public class PopupWindowCompact extends PopupWindow {

	public PopupWindowCompact(View contentView, int width, int height) {
		super(contentView, width, height, true);
		// Without a background older platforms ignore outside touches and back.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setOutsideTouchable(true);
	}
}
