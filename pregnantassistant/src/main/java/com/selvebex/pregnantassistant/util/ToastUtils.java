/*
 * Shows short toasts, either plain or in a centered custom layout with an optional icon. All three
 * methods share one static Toast and cancel the one still showing before creating a new one, so
 * rapid calls replace each other instead of queuing.
 */
package com.selvebex.pregnantassistant.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvebex.pregnantassistant.R;

public class ToastUtils {
	/**
	 * Holds the last toast shown by any method here. It stays set after the toast disappears and
	 * changes only on the next call.
	 */
	private static Toast toast;

	/** A plain toast at the default position; like the centered ones it replaces the previous toast. */
	public static void showMytoast(Context context, String toastString) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showMyToastCenter(Context context, String toastString) {
		View mToastTopView = LayoutInflater.from(context).inflate(
				R.layout.toast_layout_center, null);
		View toastView = (View) mToastTopView.findViewById(R.id.toast_layout);
		TextView toastText = (TextView) toastView
				.findViewById(R.id.toast_text);
		// A null or empty string leaves the layout's own text in place.
		if (!TextUtils.isEmpty(toastString)) {
			toastText.setText(toastString);
		}
		ImageView toastImageView = (ImageView) toastView
				.findViewById(R.id.toast_icon);
		// This overload never shows the icon.
		toastImageView.setVisibility(View.GONE);
		if (toast != null)
			toast.cancel();
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(mToastTopView);
		toast.show();
	}

	public static void showMyToastCenter(Context context, String toastString, int toastIcon) {
		View mToastTopView = LayoutInflater.from(context).inflate(
				R.layout.toast_layout_center, null);
		View toastView = (View) mToastTopView.findViewById(R.id.toast_layout);
		TextView toastText = (TextView) toastView
				.findViewById(R.id.toast_text);
		if (!TextUtils.isEmpty(toastString)) {
			toastText.setText(toastString);
		}
		ImageView toastImageView = (ImageView) toastView
				.findViewById(R.id.toast_icon);
		// 0 is never a valid resource ID, so it stands for "no icon".
		if (toastIcon != 0) {
			toastImageView.setVisibility(View.VISIBLE);
			toastImageView.setImageResource(toastIcon);
		} else {
			toastImageView.setVisibility(View.GONE);
		}
		if (toast != null)
			toast.cancel();
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(mToastTopView);
		toast.show();
	}
}
