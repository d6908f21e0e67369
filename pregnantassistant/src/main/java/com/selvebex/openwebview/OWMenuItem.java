/*
 * A single menu cell: init inflates R.layout.menu_item and keeps its label and icon views,
 * setWidth gives that inflated root a fixed pixel size, and setData shows an OWMenuItemData's name
 * and icon.
 */
package com.selvebex.openwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OWMenuItem extends LinearLayout {
	private LinearLayout.LayoutParams frameParams;
	private float IMAGE_H = 60;
	private float IMAGE_W = 60;
	private float LABEL_H = 20;
	private float LABEL_W = IMAGE_W + 20;
	private TextView mMenuTv;
	private ImageView mMenuIv;

	private View mRoot;
	private Context mContext;

	private OWMenuItemData itemData;

	public OWMenuItem(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public OWMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public OWMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Clearing children first keeps one inflated root per item even if init is called again.
	 */
	public void init() {
		frameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		removeAllViews();

		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = inflate.inflate(R.layout.menu_item, null);
		mMenuTv = (TextView) mRoot.findViewById(R.id.menu_tv);
		mMenuIv = (ImageView) mRoot.findViewById(R.id.menu_iv);
		addView(mRoot, frameParams);
	}

	/**
	 * Sizes the inflated root, not this layout itself; both arguments are in pixels, as the menus
	 * pass them.
	 */
	public void setWidth(int width, int height) {
		frameParams = new LinearLayout.LayoutParams(width, height);
		mRoot.setLayoutParams(frameParams);
	}

	/**
	 * data must be non-null; its name and icon resource are applied exactly as given.
	 */
	public void setData(OWMenuItemData data) {
		mMenuTv.setText(data.getMenuName());
		mMenuIv.setImageResource(data.getIconRes());
	}
}
