/*
 * An ImageView subclass that adds no behaviour and only passes its context and XML attributes on.
 */
package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The user's avatar badge. */
public class UserBadge extends ImageView {

	public UserBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
