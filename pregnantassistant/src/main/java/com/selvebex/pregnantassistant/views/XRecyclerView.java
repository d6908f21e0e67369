/*
 * Wraps a vertical RecyclerView in a RelativeLayout and adds a pull-down refresh header, a pull-up
 * load-more footer, an empty-state view and scroll-direction callbacks. Touches on the inner list
 * go to onRecyclerViewTouchEvent. While the finger drags, it grows the header or footer. On
 * release, it either triggers IRecyclerViewListener.onRefresh or onLoadMore, or animates the view
 * back through the Scroller, which computeScroll applies frame by frame. Callers end a refresh or
 * load with stopRefresh or stopLoadMore, which also show or hide the empty view from the adapter's
 * item count. When scrolling goes idle, the visible rows of a YmkkListItemAdapter are scanned to
 * report exposure of a GDT ad.
 */
package com.selvebex.pregnantassistant.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.ad.AdUtils;
import com.selvebex.pregnantassistant.ymkk.YmkkFeedData;
import com.selvebex.pregnantassistant.ymkk.YmkkListItemAdapter;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class XRecyclerView extends RelativeLayout {
	
	/**
	 * Pixels of accumulated dy needed before a direction callback fires. Example: two onScrolled
	 * calls with dy 10 each give 20 > 18, so onStartScrollUp fires.
	 */
	private final static int SCROLL_LISTENER_THREATHOLD = 18;
	private final static int SCROLL_STATUS_NONE = 0;
	private final static int SCROLL_STATUS_UP = 1;
	private final static int SCROLL_STATUS_DOWN = 2;
	
	/*GDT 广告相关*/
	private int lastGdtAdPosition = -1;
	private boolean isGdtAdDisappear = false;
	
	/*AdpInfo相关*/
	private int lastAdpPosition = -1;
	private boolean isAdpDisappear = false;
	/*AdInfo相关*/
	private int lastAdPosition = -1;

	private int lasdAdId = -1;
	private boolean isAdDisappear = false;
	
	/**
	 * Running sum of dy since the last direction callback or touch event. It is reset to 0
	 * whenever a callback fires.
	 */
	private int mScrollListenerScrollY = 0;
	/**
	 * Last direction reported to mScrollListener. The same direction is never reported twice in a
	 * row, so the callbacks fire only on a change.
	 */
	private int mLastScrollStatus = SCROLL_STATUS_NONE;
	
	

	private RecyclerView mRecyclerView;
	
	private IRecyclerViewListener mRecyclerViewLisenter;
	
	private XRecyclerViewHeader mHeaderView;
	private View mHeaderViewContent;

	private XRecyclerViewFooter mFooterView;
	private int mHeaderViewHeight;
	private View mFooterViewContent;

	private int mFooterViewHeight;

	private Scroller mScroller;
	/**
	 * Raw screen Y of the previous touch event. -1 means no gesture is being tracked, and the next
	 * event then seeds it.
	 */
	private float mLastY = -1; 
	/**
	 * Finger travel is divided by this before it is added to the header or footer height. A 90px
	 * drag grows the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	
	/**
	 * Item count cached on each onScrolled. The touch handler uses it to locate the last item, so
	 * it is only as current as the last scroll.
	 */
	private int mTotalItemCount;
	
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	
	/**
	 * True from the moment a refresh is triggered until stopRefresh. While set, it blocks a second
	 * trigger and keeps the header from leaving state 2.
	 */
	private boolean mPullRefreshing = false;
	private boolean mPullLoading;

	private static final int SCROLL_DURATION = 400;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	
	private View mEmptyView;
	private ImageView mEmptyViewIcon;
	private TextView mEmptyViewText;

	private LinearLayoutManager mLayoutManager;
	private IRecyclerScrollListener mScrollListener;
	/**
	 * Tells computeScroll whether the running Scroller animation drives the header or the footer
	 * height.
	 */
	private int mScrollBack;
	
	/**
	 * Does nothing unless a listener is set. Otherwise it switches to the loading image, disables
	 * clicks so a second tap can't fire again, starts the animation if the image is one, and then
	 * asks the listener to reload.
	 */
	private OnClickListener mOnEmptyViewClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mRecyclerViewLisenter != null) {
				updateEmptyView(R.drawable.list_loading, getResources().getString(R.string.loading));
				mEmptyView.setClickable(false);
				Drawable emptyViewDrawable = mEmptyViewIcon.getDrawable();
				if (emptyViewDrawable instanceof AnimationDrawable) {
					((AnimationDrawable)emptyViewDrawable).start();
				}
				refreshEmptyView();
				mRecyclerViewLisenter.onEmptyViewClicked();
			}
		}
	};
	
    public XRecyclerView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }
    
    /**
     * Inflates the layout into this view, then wires the views, layout manager, scroller and
     * listeners. Header and footer heights stay 0 until their first layout pass, so a pull before
     * layout reaches state 1 at any height.
     */
    private void initWithContext(Context context) {
    	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.x_recycler_view, this, true);
        mEmptyView = findViewById(R.id.recycler_view_empty);
        mEmptyViewIcon = (ImageView) findViewById(R.id.recycler_view_empty_iv);
        mEmptyView.setOnClickListener(mOnEmptyViewClickListener);
    	// Clicks stay off until updateEmptyView is given a non-blank image.
    	mEmptyView.setClickable(false);
        Drawable emptyViewDrawable = mEmptyViewIcon.getDrawable();
    	if (emptyViewDrawable instanceof AnimationDrawable) {
    		((AnimationDrawable)emptyViewDrawable).start();
    	}
        mEmptyViewText = (TextView) findViewById(R.id.recycler_view_empty_tv);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mHeaderView = (XRecyclerViewHeader)findViewById(R.id.recycler_view_header);
        mHeaderViewContent = (View)mHeaderView.findViewById(R.id.xlistview_header_content);
        // Reads the full header content height once after layout and unregisters itself. That
        // height is the threshold past which a release triggers a refresh.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mHeaderViewHeight = mHeaderViewContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
        
        mFooterView = (XRecyclerViewFooter)findViewById(R.id.recycler_view_footer);
        mFooterViewContent = (View)mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mFooterViewHeight = mFooterViewContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
        
        mScroller = new Scroller(context, new DecelerateInterpolator());
        
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
        	@Override
        	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        		super.onScrolled(recyclerView, dx, dy);
        		// Refreshed here for the touch handler's last-item lookup.
        		mTotalItemCount = mLayoutManager.getItemCount();
        		if (mScrollListener != null) {
        			mScrollListenerScrollY += dy;
					// Positive dy means the content moves up. A sum past the threshold in either
					// direction reports it and restarts the sum.
					if (mScrollListenerScrollY > SCROLL_LISTENER_THREATHOLD && mLastScrollStatus != SCROLL_STATUS_UP) {
						mScrollListenerScrollY = 0;
						mLastScrollStatus = SCROLL_STATUS_UP;
						mScrollListener.onStartScrollUp();
					} else if (-mScrollListenerScrollY > SCROLL_LISTENER_THREATHOLD && mLastScrollStatus != SCROLL_STATUS_DOWN) {
						mScrollListenerScrollY = 0;
						mLastScrollStatus = SCROLL_STATUS_DOWN;
						mScrollListener.onStartScrollDown();
					}
        		}
			}
        	
        	
        	@Override
        	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        		super.onScrollStateChanged(recyclerView, newState);
        		switch (newState) {
        		case RecyclerView.SCROLL_STATE_DRAGGING:
        			
        			break;
        		case RecyclerView.SCROLL_STATE_SETTLING:

        			break;
        		// Ad exposure is checked only once the list stops moving, not on every frame.
        		case RecyclerView.SCROLL_STATE_IDLE:
        			updateGdtAdInfo();
        			break;
        		default:
        			break;
        		}
        	}
		});
        
        // Returning true from the handler consumes the event, so the list itself does not scroll
        // while the header or footer is being pulled.
        mRecyclerView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onRecyclerViewTouchEvent(event);
			}
		});
        
    }
    
    public void setScrollListener(IRecyclerScrollListener listener) {
    	this.mScrollListener = listener;
    }
    
    public IRecyclerScrollListener getScrollListener() {
    	return this.mScrollListener;
    }
    
    /**
     * Aligns item 0's top with the list's top edge, unlike toTopByPosition, which only makes item
     * 0 visible.
     */
    public void toTopByXy() {
    	mLayoutManager.scrollToPositionWithOffset(0, 0);
    }
    
    /**
     * Shifts the header down by topCoverHeight and adds a decoration that pushes the first item
     * down by the same amount. Each call inserts another decoration at index 0.
     */
    public void setTopCoverHeight(int topCoverHeight) {
    	if (mHeaderView != null) {
    		mHeaderView.setTranslationY(topCoverHeight);
    	}
    	if (mRecyclerView != null) {
    		mRecyclerView.addItemDecoration(new EmptyTopDecoration(topCoverHeight), 0);
    	}
    }
    
    private class EmptyTopDecoration extends RecyclerView.ItemDecoration {
    	
    	private int mDecorationHeight = 0;
    	
    	public EmptyTopDecoration(int height) {
    		mDecorationHeight = height;
    	}

    	@Override
    	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
    			RecyclerView.State state) {
    		super.getItemOffsets(outRect, view, parent, state);
    		// Only adapter position 0 (or a view without a position, -1) gets the top inset; every
    		// other item gets none.
    		outRect.top = parent.getChildPosition(view) < 1 ? mDecorationHeight : 0;
    	}
    }
    
    public void toTopByPosition() {
    	mRecyclerView.scrollToPosition(0);
    }
    
    /**
     * Scans the visible range [first, first + childCount), clamped to the item count and the data
     * size. Example: first 5, 4 children, 20 items gives indices 5 to 8. The first pass keeps
     * lastGdtAdPosition only if that ad is still visible (the loop breaks there); otherwise it is
     * cleared to -1. The second pass reports the first visible ad whose index differs from
     * lastGdtAdPosition, then returns, so at most one exposure is reported per call.
     */
    public void updateGdtAdInfo() {
    	if (mRecyclerView.getAdapter() instanceof YmkkListItemAdapter) {
    		final int visibleItemCount = mLayoutManager.getChildCount();
            final int totalItemCount = mLayoutManager.getItemCount();
            int firstVisiblesItemCount = mLayoutManager.findFirstVisibleItemPosition();
            int start = firstVisiblesItemCount;
            int end;
            if (firstVisiblesItemCount + visibleItemCount <= totalItemCount) {
            	end = firstVisiblesItemCount + visibleItemCount;
            } else {
            	end = totalItemCount;
            }
            YmkkListItemAdapter adapter = (YmkkListItemAdapter) mRecyclerView.getAdapter();
            ArrayList<YmkkFeedData> datas = adapter.getData();
            // Stops when the range is inverted or starts past the data, which would make datas.get
            // fail.
            if (end < start || datas.size() < start) {
            	return;
            }
            if (datas.size() < end) {
            	end = datas.size();
            }
            // feed type 8 is a GDT ad
            for (int i = start; i < end; i++) {
            	YmkkFeedData data = datas.get(i);
            	if (data.getFeedType() == YmkkFeedData.FEED_TYPE_AD_TP) {
            		final int tempId = i;
            		if (tempId != lastGdtAdPosition) {
            			this.isGdtAdDisappear = true;
            		} else {
            			this.isGdtAdDisappear = false;
            			break;
            		}
            	} else {
            		isGdtAdDisappear = true;
            	}
            }
            if (isGdtAdDisappear) {
            	lastGdtAdPosition = -1;
            }
            
            for (int i = start; i < end; i++) {
            	YmkkFeedData data = datas.get(i);
            	if (data.getFeedType() == YmkkFeedData.FEED_TYPE_AD_TP) {
            		final int tempId = i;
            		if (tempId != lastGdtAdPosition) {
            			lastGdtAdPosition = tempId;
                		
                		NativeADDataRef adDataRef = data.getNativeADDataRef();
                		if (adDataRef != null) {
                			// Exposure is reported on the UI thread. The AdUtils.adDisplay call
                			// runs on a new background thread and is passed lastAdPosition.
                			data.getNativeADDataRef().onExposured(mRecyclerView);
                			new Thread(new Runnable() {

    							@Override
    							public void run() {
    								AdUtils.adDisplay(getContext(), -1, lastAdPosition, -1);
    							}
    						}).start();
                		}
            			return;
            		}
            		
            	}
            }
    	}
    }
    
    public void updateAdInfo() {
    	
    }
    
    /**
     * INVISIBLE keeps the header's space and measured height. With pull refresh disabled, dragging
     * still changes the header height, but a release never starts a refresh.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) {
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The touch handler grows the footer only while this content is VISIBLE, so disabling also
     * stops the footer from being pulled.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterViewContent.setVisibility(View.INVISIBLE);
        } else {
            mFooterViewContent.setVisibility(View.VISIBLE);
        }
    }
    
    public void setXRecyclerViewListener(IRecyclerViewListener l) {
		this.mRecyclerViewLisenter = l;
	}
    
    public RecyclerView getRecyclerView() {
    	return mRecyclerView;
    }
    
    public LinearLayoutManager getRecyclerViewLayoutManager() {
    	return this.mLayoutManager;
    }
    
    /**
     * Needs an adapter on the list, because refreshEmptyView reads its item count.
     */
    public void stopRefresh() {
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
        refreshEmptyView();
    }

    public void stopLoadMore() {
        if (mPullLoading == true) {
            mPullLoading = false;
            resetFooterHeight();
        }
        refreshEmptyView();
    }
    
    private void refreshEmptyView() {
    	// Shows the empty view only when the adapter has zero items and hides it (GONE) otherwise.
    	int itemCount = mRecyclerView.getAdapter().getItemCount();
    	if (itemCount == 0) {
    		mEmptyView.setVisibility(View.VISIBLE);
    	} else {
    		mEmptyView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * An empty or null text hides the label. The blank drawable means no icon state: it leaves
     * clickability unchanged and uses a blank background. Any other image makes the view
     * clickable, so callers showing a loading image turn clicks back off afterwards.
     */
    public void updateEmptyView(int resourceId, CharSequence text) {
    	mEmptyViewIcon.setImageResource(resourceId);
    	mEmptyViewText.setText(text);
    	if (TextUtils.isEmpty(text)) {
    		mEmptyViewText.setVisibility(View.GONE);
    	} else {
    		mEmptyViewText.setVisibility(View.VISIBLE);
    	}
    	
    	if (resourceId != R.drawable.blank) {
    		mEmptyView.setClickable(true);
    	}
    	if (resourceId == R.drawable.blank) {
    		mEmptyView.setBackgroundResource(R.drawable.blank);
    	} else {
    		mEmptyView.setBackgroundResource(R.drawable.list_fragment_bg);
    	}
    }
    
    // header states: 0 normal, 1 ready, 2 refreshing
    private void updateHeaderHeight(float delta) {
    	mHeaderView.setVisiableHeight((int)delta + mHeaderView.getVisiableHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(1);
            } else {
                mHeaderView.setState(0);
            }
        }
    }
    
    /**
     * Animates the visible height to 0, or to the full height while refreshing. Example:
     * refreshing at 90 with a 60 threshold scrolls by -30 to 60; not refreshing at 40 scrolls by
     * -40 to 0. A refreshing header at or below full height is left in place.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) {
        	if (!mPullRefreshing) {
        		mHeaderView.setVisiableHeight(0);
        	}
            return; // not visible.
        }
        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Starts from the current height with a negative dy, so the Scroller's Y tracks the header
        // height that computeScroll writes back.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }
    
    
    
    // footer states: 0 normal, 1 ready, 2 loading
    private void updateFooterHeight(float delta) {
    	mFooterView.setVisiableHeight((int) delta + mFooterView.getVisiableHeight());
        if (mEnablePullLoad && !mPullLoading) {
            if (mFooterView.getVisiableHeight() > mFooterViewHeight) {
                mFooterView.setState(1);
            } else {
                mFooterView.setState(0);
            }
        }
    }

    /**
     * Animates the footer back to 0, or to its full height while loading, using the same rules as
     * resetHeaderHeight.
     */
    private void resetFooterHeight() {
        int height = mFooterView.getVisiableHeight();
        if (height == 0) return; //not visible.
        // loading and footer isn't shown fully. do nothing.
        if (mPullLoading && height <= mFooterViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss footer.
        // is loading, just scroll back to show all the footer.
        if (mPullLoading && height > mFooterViewHeight) {
            finalHeight = mFooterViewHeight;
        }
        mScrollBack = SCROLLBACK_FOOTER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();        
    }
    
    /**
     * Puts the footer in state 2, notifies the listener and reports an upward scroll. The same
     * check right after it in the touch handler then finds the status already UP and does nothing.
     */
    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(2);
        if (mRecyclerViewLisenter != null) {
        	mRecyclerViewLisenter.onLoadMore();
        }
        if (mScrollListener != null && mLastScrollStatus != SCROLL_STATUS_UP) {
        	mScrollListenerScrollY = 0;
			mLastScrollStatus = SCROLL_STATUS_UP;
			mScrollListener.onStartScrollUp();
		}
    }
    
    /**
     * Clears any load in progress first. With an empty adapter, it only shows the loading empty
     * view and calls onRefresh, without setting mPullRefreshing, so stopRefresh will not animate
     * the header. Otherwise it opens the header to exactly full height: from visible 0 with a
     * height of 60, delta 60 gives 60. The header stays in state 2 because the flag is already
     * set.
     */
    public void startRefresh() {
    	stopLoadMore();
    	if (mRecyclerView.getAdapter().getItemCount() == 0) {
    		updateEmptyView(R.drawable.list_loading, getResources().getString(R.string.loading));
    		mEmptyView.setClickable(false);
    		Drawable emptyViewDrawable = mEmptyViewIcon.getDrawable();
        	if (emptyViewDrawable instanceof AnimationDrawable) {
        		((AnimationDrawable)emptyViewDrawable).start();
        	}
    		refreshEmptyView();
    		if (mRecyclerViewLisenter != null) {
                mRecyclerViewLisenter.onRefresh();
            }
    	} else if (!mPullRefreshing) {
    		mPullRefreshing = true;
            mHeaderView.setState(2);
            updateHeaderHeight(mHeaderViewHeight - mHeaderView.getVisiableHeight());
            if (mLayoutManager.getItemCount() > 0) {
            	mRecyclerView.scrollToPosition(0);
            }
            if (mRecyclerViewLisenter != null) {
                mRecyclerViewLisenter.onRefresh();
            }
            if (mScrollListener != null && mLastScrollStatus != SCROLL_STATUS_DOWN) {
            	mScrollListenerScrollY = 0;
				mLastScrollStatus = SCROLL_STATUS_DOWN;
				mScrollListener.onStartScrollDown();
			}
    	}
    }
    
    /**
     * ACTION_DOWN falls through to MOVE with a deltaY of 0. UP, CANCEL and any other action end
     * the gesture. The header is checked before the footer, so the footer is handled only while
     * the header is fully hidden.
     */
    private boolean onRecyclerViewTouchEvent(MotionEvent ev) {
    	if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
	        case MotionEvent.ACTION_UP:
	        default:
	            mLastY = -1;
	            mScrollListenerScrollY = 0;
	            if (mHeaderView.getVisiableHeight() > 0) {
	                if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight
	                        && !mPullRefreshing) {
	                    mPullRefreshing = true;
	                    mHeaderView.setState(2);
	                    if (mRecyclerViewLisenter != null) {
	                        mRecyclerViewLisenter.onRefresh();
	                    }
	                    if (mScrollListener != null && mLastScrollStatus != SCROLL_STATUS_DOWN) {
	                    	mScrollListenerScrollY = 0;
	            			mLastScrollStatus = SCROLL_STATUS_DOWN;
	            			mScrollListener.onStartScrollDown();
	            		}
	                    
	                }
	                resetHeaderHeight();
	            } else if (mFooterView.getVisibility() == View.VISIBLE && mFooterView.getVisiableHeight() > 0) {
	            	if (mEnablePullLoad && mFooterView.getVisiableHeight() > mFooterViewHeight 
	                        && !mPullLoading) {
	                    startLoadMore();
	                    if (mScrollListener != null && mLastScrollStatus != SCROLL_STATUS_UP) {
	                    	mScrollListenerScrollY = 0;
	        				mLastScrollStatus = SCROLL_STATUS_UP;
	        				mScrollListener.onStartScrollUp();
	        			}
	                }
	                resetFooterHeight();
	            }
                break;
                
	        case MotionEvent.ACTION_DOWN:
	        	mScrollListenerScrollY = 0;
	        	mLastY = ev.getRawY();
	        case MotionEvent.ACTION_MOVE: {
	            // Positive when the finger moves down the screen.
	            final float deltaY = ev.getRawY() - mLastY;
	            mLastY = ev.getRawY();
	            // The header takes the move if it is already partly open (a negative delta shrinks
	            // it) or if item 0 is attached with its top at or below the list's top and the
	            // finger moves down. The list is pinned at position 0 meanwhile.
	            if (mHeaderView.getVisiableHeight() > 0 
	            		|| (mLayoutManager.findViewByPosition(0) != null && mLayoutManager.findViewByPosition(0).getTop() >= 0 && deltaY > 0)) {
	            	updateHeaderHeight(deltaY / OFFSET_RADIO);
	            	mRecyclerView.scrollToPosition(0);
	            	return true;
	            } else if (mFooterView.getVisiableHeight() > 0 
	            		|| (mLayoutManager.findViewByPosition(mTotalItemCount -1) != null
            			&& mLayoutManager.findViewByPosition(mTotalItemCount -1).getBottom() <= XRecyclerView.this.getHeight()
            			&& deltaY < 0)) {
	            	if (mFooterViewContent.getVisibility() == View.VISIBLE) {
	            		updateFooterHeight(-deltaY / OFFSET_RADIO);
		            	mRecyclerView.scrollToPosition(mTotalItemCount -1);
	            	}
	            	// Consumes the move even when the footer content is hidden, so the list does
	            	// not scroll past its end.
	            	return true;
	            }
	            break;
	        }
        }
        return false;
    }
    
    /**
     * Runs during drawing after invalidate. While the Scroller is active, its current Y becomes
     * the header or footer height chosen by mScrollBack, and postInvalidate schedules the next
     * frame until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setVisiableHeight(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }
    
    /**
     * onRefresh and onLoadMore should be followed by stopRefresh and stopLoadMore. Otherwise the
     * refreshing or loading flag stays set, and the header or footer stays open.
     */
    public interface IRecyclerViewListener {
        public void onRefresh();	
        public void onLoadMore();
        public void onEmptyViewClicked();
    }
    
    /**
     * Receives one call per change of scroll direction, from scrolling past the threshold and from
     * programmatic refresh or load-more.
     */
    public interface IRecyclerScrollListener {
    	public void onStartScrollUp();
    	public void onStartScrollDown();
    }
}
