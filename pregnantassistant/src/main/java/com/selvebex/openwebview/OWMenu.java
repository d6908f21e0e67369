/*
 * Shows the same bottom menu as a PopupWindow. init wraps the inflated R.layout.menu in a
 * RelativeLayout, makes it the content and sizes the window to the screen width and height, minus
 * the status bar on API 21 and above. setData receives every menu entry in a map plus two ordered
 * key lists, and builds the share and action rows from the keys present in the map. The blank
 * area, cancel text and each item call dismissPop, which only notifies the OWMenuListener; an item
 * click then reports its entry to that listener.
 */
package com.selvebex.openwebview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class OWMenu extends PopupWindow implements View.OnClickListener {
	private float SCREEN_SIZE_WIDTH;
	private float SCREEN_SIZE_HEIGHT;
	private float BUTTON_H = 49; // 取消按钮的高度
	private float SECTION_H = 120; // 分享和菜单的高度
	private float LINE_H = 1; // 分割线高度
	private float SEPRATOR_H = 5; // 单块菜单之间的分割线高度
	private float ITEM_H = SECTION_H; // 单块菜单的高度（含图标）
	private float ITEM_W = SCREEN_SIZE_WIDTH / 3; // 单块菜单的宽度
	private int colorWithRed = 0xffff0000; // 红色
	private float OW_ACTION_SHEET_TITLE_FONT = 18; // 标题的字号
	private float OW_DEFAULT_ANIMATION_DURATION = 0.3f; // 动画时间
	private float OW_DEFAULT_BACKGROUND_OPACITY = 0.3f; // 背景透明度

	private Context mContext;

	Window backWindow;
	View darkView;
	View bottomView;
	ScrollView shareSectionView;
	ScrollView actionSectionView;

	private DisplayMetrics metrics;

	private LinearLayout mTitleLy;
	private TextView mTitleTv;
	private RelativeLayout mMenuLy;
	private LinearLayout mShareLy;
	private LinearLayout mActionLy;
	private TextView mCancelTv;

	private OWMenuListener mOwMenuListener;

	/**
	 * Hold keys into the map passed to setData, in display order; setData replaces both
	 * references.
	 */
	private ArrayList<String> mMenuShareItems = new ArrayList<String>();
	private ArrayList<String> mMenuActionItems = new ArrayList<String>();

	private ArrayList<Integer> mMenuItemIds = new ArrayList<Integer>();

	public OWMenu(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * The window height trims the status bar on API 21+, e.g. a 1920 px screen with a 72 px bar
	 * gives 1848 px; below 21 the full height is used.
	 */
	public void init() {
		metrics = mContext.getResources().getDisplayMetrics();

		android.widget.RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout relativeLayout = new RelativeLayout(this.mContext);
		relativeLayout.setLayoutParams(frameParams);

		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mRoot = inflate.inflate(R.layout.menu, null);
		relativeLayout.addView(mRoot, frameParams);

		View mEmptyView = mRoot.findViewById(R.id.ow_menu_empty_view);
		mTitleLy = (LinearLayout) mRoot.findViewById(R.id.ow_menu_title_ly);
		mTitleTv = (TextView) mRoot.findViewById(R.id.ow_menu_title_tv);
		mMenuLy = (RelativeLayout) mRoot.findViewById(R.id.ow_menu_main_rl);
		mShareLy = (LinearLayout) mRoot.findViewById(R.id.ow_menu_share_ly);
		mActionLy = (LinearLayout) mRoot.findViewById(R.id.ow_menu_action_ly);
		mCancelTv = (TextView) mRoot.findViewById(R.id.ow_menu_cancel_tv);

		mEmptyView.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
		setContentView(relativeLayout);

		setWidth(metrics.widthPixels);
		if (Build.VERSION.SDK_INT >= 21) {
			setHeight(metrics.heightPixels - getSysBarHeight());
		} else {
			setHeight(metrics.heightPixels);
		}

	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return 状态栏高度，获取失败时为0
	 */
	public int getSysBarHeight() {
		int statusBarHeight = 0;
		// 获取status_bar_height资源的ID
		try {
			// Reads the id from the platform's internal dimen class by reflection; any failure
			// along the way lands in the catch and leaves the result at 0, which makes init use
			// the full screen height.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int statusBarHeightResId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusBarHeight = mContext.getResources().getDimensionPixelSize(statusBarHeightResId);

		} catch (Exception e) {
			Log.e("Jingle.du", "get status bar height fail");
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public void setListener(OWMenuListener listener) {
		mOwMenuListener = listener;
	}

	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			mTitleLy.setVisibility(View.VISIBLE);
			mTitleTv.setText(title);
		}
	}

	public void setCanCelText(String text) {
		if (!TextUtils.isEmpty(text)) {
			mCancelTv.setText(text);
		}
	}

	/**
	 * Entries are matched by key: a key missing from items is skipped, but row width still counts
	 * it, so 3 keys with one missing give two items, each a third of the screen, e.g. 360 px of
	 * 1080. Height is 127 dp, and a null or empty key list hides its row.
	 */
	public void setData(final HashMap<String, OWMenuItemData> items, ArrayList<String> menuShareItems, ArrayList<String> menuActionItems) {
		mMenuShareItems = menuShareItems;
		mMenuActionItems = menuActionItems;

		final int menuHeight = (int) (127 * metrics.density);
		int mMenuShareWidth;
		int mMenuActionWidth;

		if (mMenuShareItems == null || mMenuShareItems.isEmpty()) {
			mShareLy.setVisibility(View.GONE);
		} else {
			mShareLy.setVisibility(View.VISIBLE);
			mShareLy.removeAllViews();

			if (mMenuShareItems.size() > 2) {
				mMenuShareWidth = metrics.widthPixels / 3;
			} else if (mMenuShareItems.size() == 2) {
				mMenuShareWidth = metrics.widthPixels / 2;
			} else {
				mMenuShareWidth = metrics.widthPixels;
			}
			// The order of the key list decides the order in which items are added to the row.
			for (final String temp : mMenuShareItems) {
				if (items.containsKey(temp)) {
					OWMenuItem item = new OWMenuItem(mContext);
					item.setWidth(mMenuShareWidth, menuHeight);
					item.setData(items.get(temp));
					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mOwMenuListener != null) {
								dismissPop();
								// The entry is looked up again from items when the click happens,
								// after dismissPop has sent onDismiss; nothing runs without a
								// listener.
								mOwMenuListener.onItemClicked(items.get(temp));
							}
						}
					});

					mShareLy.addView(item);
				}

			}

		}

		if (mMenuActionItems == null || mMenuActionItems.isEmpty()) {
			mActionLy.setVisibility(View.GONE);
		} else {
			mActionLy.setVisibility(View.VISIBLE);
			mActionLy.removeAllViews();

			if (mMenuActionItems.size() > 2) {
				mMenuActionWidth = metrics.widthPixels / 3;
			} else if (mMenuActionItems.size() == 2) {
				mMenuActionWidth = metrics.widthPixels / 2;
			} else {
				mMenuActionWidth = metrics.widthPixels;
			}
			for (final String temp : mMenuActionItems) {
				if (items.containsKey(temp)) {
					final OWMenuItem item = new OWMenuItem(mContext);
					item.setWidth(mMenuActionWidth, menuHeight);
					item.setData(items.get(temp));
					item.setOnClickListener(this);
					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mOwMenuListener != null) {
								dismissPop();
								mOwMenuListener.onItemClicked(items.get(temp));
							}
						}
					});

					mActionLy.addView(item);
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		// Item views carry their own listeners, so only the blank area and cancel text reach this
		// method.
		if (v.getId() == R.id.ow_menu_empty_view || v.getId() == R.id.ow_menu_cancel_tv) {
			dismissPop();
		}
	}

	/**
	 * Does not close the PopupWindow itself; it only calls onDismiss on the listener when one is
	 * set.
	 */
	public void dismissPop() {
		if (mOwMenuListener != null) {
			mOwMenuListener.onDismiss();
		}
	}

}
