/*
 * Declares a single callback that receives the clicked view.
 */
package com.selvebex.pregnantassistant.music;

import android.view.View;

public interface MyItemClickListener {
	public void onItemClick(View view);
}
