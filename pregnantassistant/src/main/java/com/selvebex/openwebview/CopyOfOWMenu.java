/*
 * Builds a full-screen bottom menu as a RelativeLayout. init inflates R.layout.menu into this view
 * and caches its parts, and setData fills a share row and an action row with OWMenuItem views
 * sized from the screen width. The blank area, the cancel text and every item route to dismiss,
 * which only tells the OWMenuListener. Item clicks call onDismiss before onItemClicked, and do
 * nothing at all until setListener has been called. Title and cancel text are optional and are
 * ignored when empty.
 */
package com.selvebex.openwebview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class CopyOfOWMenu extends RelativeLayout implements View.OnClickListener {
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

	/**
	 * Set through setListener; while it is null, every click path in this view does nothing.
	 */
	private OWMenuListener mOwMenuListener;

	private ArrayList<OWMenuItemData> mMenuShareItems = new ArrayList<OWMenuItemData>();
	private ArrayList<OWMenuItemData> mMenuActionItems = new ArrayList<OWMenuItemData>();

	private ArrayList<Integer> mMenuItemIds = new ArrayList<Integer>();

	public CopyOfOWMenu(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CopyOfOWMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CopyOfOWMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Clears any children first, so a repeat call leaves exactly one inflated menu. The title and
	 * cancel views are looked up on this layout rather than on mRoot, which works only because
	 * mRoot has already been added as a child by then.
	 */
	public void init() {
		metrics = getResources().getDisplayMetrics();

		android.widget.RelativeLayout.LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		removeAllViews();
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mRoot = inflate.inflate(R.layout.menu, null);
		addView(mRoot, frameParams);

		View mEmptyView = mRoot.findViewById(R.id.ow_menu_empty_view);
		mTitleLy = (LinearLayout) mRoot.findViewById(R.id.ow_menu_title_ly);
		mTitleTv = (TextView) findViewById(R.id.ow_menu_title_tv);
		mMenuLy = (RelativeLayout) mRoot.findViewById(R.id.ow_menu_main_rl);
		mShareLy = (LinearLayout) mRoot.findViewById(R.id.ow_menu_share_ly);
		mActionLy = (LinearLayout) mRoot.findViewById(R.id.ow_menu_action_ly);
		mCancelTv = (TextView) findViewById(R.id.ow_menu_cancel_tv);

		mEmptyView.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
	}

	public void setListener(OWMenuListener listener) {
		mOwMenuListener = listener;
	}

	/**
	 * A null or empty title changes nothing, so the title row keeps whatever visibility and text
	 * it already had.
	 */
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
	 * Each row is rebuilt from scratch: a null or empty list hides the row, otherwise old items
	 * are removed and one OWMenuItem is added per entry, all 127 dp tall. Item width depends on
	 * list size, e.g. on a 1080 px wide screen 1 item gets 1080, 2 get 540 each, and 3 or more get
	 * 360 each; at density 3.0 the height is 381 px.
	 */
	public void setData(ArrayList<OWMenuItemData> menuShareItems, ArrayList<OWMenuItemData> menuActionItems) {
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
			for (final OWMenuItemData owMenuItemData : mMenuShareItems) {
				OWMenuItem item = new OWMenuItem(mContext);
				item.setWidth(mMenuShareWidth, menuHeight);
				item.setData(owMenuItemData);
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOwMenuListener != null) {
							// dismiss runs before onItemClicked, so the listener sees onDismiss
							// first; both are skipped when no listener is set.
							dismiss();
							mOwMenuListener.onItemClicked(owMenuItemData);
						}
					}
				});

				mShareLy.addView(item);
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
			for (final OWMenuItemData owMenuItemData : mMenuActionItems) {
				final OWMenuItem item = new OWMenuItem(mContext);
				item.setWidth(mMenuActionWidth, menuHeight);
				item.setData(owMenuItemData);
				item.setOnClickListener(this);
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOwMenuListener != null) {
							dismiss();
							mOwMenuListener.onItemClicked(owMenuItemData);
						}
					}
				});

				mActionLy.addView(item);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the blank area and the cancel text are handled here, because item views carry their
		// own listeners.
		if (v.getId() == R.id.ow_menu_empty_view || v.getId() == R.id.ow_menu_cancel_tv) {
			dismiss();
		}
	}

	private void show() {
		mMenuLy.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides nothing itself; it only forwards to onDismiss on the listener, if one is set.
	 */
	public void dismiss() {
		if (mOwMenuListener != null) {
			mOwMenuListener.onDismiss();
		}
	}

}
