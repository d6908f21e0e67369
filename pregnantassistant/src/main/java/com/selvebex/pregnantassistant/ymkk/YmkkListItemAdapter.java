/*
 * Feeds a RecyclerView with feed items in several row layouts, choosing a view holder per item
 * from its layout type, and turns taps on those rows into article, web, tool, channel or ad
 * screens. The adapter keeps the full list and a keyword-filtered copy; item count, view type,
 * binding and getData all read the filtered copy whenever keywords are set, so data should change
 * only through setData, appendData and setFilterKeyWords. Holders load images through one shared
 * loader with animate-once listeners and put the bound item in the tag of each clickable view. The
 * click listeners read the item back from that tag, report the tap on a new thread and start the
 * matching activity, storing the last tap's position and ids in shared fields.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.ad.AdUtils;
import com.selvebex.pregnantassistant.pregnanttools.BellyBgView;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.SlideInBitmapDisplayer;
import com.selvebex.pregnantassistant.views.StyledTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Three methods must agree on how a layout type maps to a holder: getItemViewType reports the
 * item's layout type, onCreateViewHolder builds the holder for that type and onBindViewHolder
 * casts to the same holder class. Any type not listed falls to the pure-text holder in both
 * switches, so a new layout type needs a case in each of them.
 */
public class YmkkListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Channel id passed to click reporting and to the article and web screens; it stays -1 until
	 * setCid is called.
	 */
	private int mCid = -1;
	/**
	 * Screen width in pixels given by init; 0 means the big-picture holders keep the thumbnail
	 * size from their layout.
	 */
	private int mWindowWidth;
	/**
	 * Current filter text; empty means no filter, and then mData is shown directly instead of
	 * mFilteredData. setFilterKeyWords stores null as empty, so this field stays non-null.
	 */
	private String mFilterKeyWords = "";

	/**
	 * One process-wide loader shared by all holders; cancelDisplayTask on a view stops its pending
	 * load, so a recycled view is not filled later with an older row's image.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Fade-in listener used for avatars, ad logos and the simple small-picture thumbnails.
	 */
	private ImageLoadingListener mAvatarImageLoadListener = new AnimateFadeInDisplayListener();
	/**
	 * Slide-in listener used for the remaining thumbnails and ad images.
	 */
	private ImageLoadingListener mThumbnailImageLoadListener = new AnimateSlideInDisplayListener();
	/**
	 * Options shared by every load in this adapter: images are cached in memory and on disk and
	 * stretched to the target view size, and the displayer sets the bitmap with no animation,
	 * leaving animation to the listeners above.
	 */
	private DisplayImageOptions mTumbnailDisplayOption = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true)
		.build();

	/**
	 * Full list. After setData this is the caller's own list object, so appendData adds into that
	 * same object.
	 */
	ArrayList<YmkkFeedData> mData = new ArrayList<YmkkFeedData>(); // data source
	/**
	 * Subset of mData matching all keywords; rebuilt from scratch by setFilterKeyWords and read
	 * only while keywords are non-empty.
	 */
	ArrayList<YmkkFeedData> mFilteredData = new ArrayList<YmkkFeedData>(); // filtered data source

	/**
	 * Should be set before rows are tapped, since every listener reads mCid when it reports or
	 * opens a screen.
	 */
	public void setCid(int cid) {
		mCid = cid;
	}
	/**
	 * A non-empty label is shown with the recommend background color; an empty or null label hides
	 * the view, which matters on a recycled row that showed a label before.
	 */
	private void showLable(TextView textView, YmkkFeedData data) {
		String lable = data.getLabel();
		if(!TextUtils.isEmpty(lable)) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(data.getLabel());
			textView.setBackgroundResource(R.color.ymkk_feed_type_bg_color_recommend);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the source list, then re-applies the current keywords so the filtered copy reflects
	 * the new items. The extra notify covers the case where setFilterKeyWords saw no change in
	 * size or keywords and so did not notify.
	 */
	public void setData(ArrayList<YmkkFeedData> data) {
		mData = data;
		setFilterKeyWords(mFilterKeyWords);
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing items; as with setData, the filter is recomputed over the whole
	 * list, not only the new part.
	 */
	public void appendData(ArrayList<YmkkFeedData> data) {
		mData.addAll(data);
		setFilterKeyWords(mFilterKeyWords);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the list currently on screen, not a copy, so indexes in it match adapter positions.
	 */
	public ArrayList<YmkkFeedData> getData() {
		return TextUtils.isEmpty(mFilterKeyWords) ? mData : mFilteredData;
	}
	
	public int getCid() {
		return mCid;
	}

	/**
	 * Count, view type and binding all switch lists on the same emptiness test, which keeps
	 * positions consistent between them.
	 */
	@Override
	public int getItemCount() {
		return TextUtils.isEmpty(mFilterKeyWords) ? mData.size() : mFilteredData.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return TextUtils.isEmpty(mFilterKeyWords) ? mData.get(position).getLayoutType() : mFilteredData.get(position).getLayoutType();
	}

	/**
	 * Reads the item from the list on screen and casts the holder by the item's layout type; the
	 * cast holds because RecyclerView only hands back holders created for the same view type.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		YmkkFeedData data;
		if (TextUtils.isEmpty(mFilterKeyWords)) {
			data = mData.get(position);
		} else {
			data = mFilteredData.get(position);
		}

		switch (getItemViewType(position)) {
		case YmkkFeedData.LAYOUT_TYPE_SINGLE_SMALL_PICTURE:
			((ListItemSingleSmallPictrueHoler) holder).updateUI(data);
			break;
		case YmkkFeedData.LAYOUT_TYPE_SIMPLE_SINGLE_SMALL_PICTURE:
			((ListItemSimpleSingleSmallPictrueHoler) holder).updateUI(data);
			break;
		case YmkkFeedData.LAYOUT_TYPE_SINGLE_BIG_PICTURE:
			((ListItemSingleBigPictrueHoler) holder).updateUI(data);
			break;
		case YmkkFeedData.LAYOUT_TYPE_SINGLE_BIG_PICTURE_AD:
			((ListItemSingleBigPictrueAdHoler) holder).updateUI(data);
			break;
		case YmkkFeedData.LAYOUT_TYPE_MULTI_PICTURE:
			((ListItemMultiPictrueHoler) holder).updateUI(data);
			break;
		case YmkkFeedData.LAYOUT_TYPE_PREGNANCY_UTILS:
			((ListItemPregmamcyUtilHoler) holder).updateUI(data);
			break;
		case YmkkFeedData.LAYOUT_TYPE_PREGNANCY_NOTIFICATION:
			((ListItemPregnancyHoler) holder).updateUI(data);
			break;
		default:
			((ListItemPureTextHoler) holder).updateUI(data);
			break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
		View v;
		RecyclerView.ViewHolder holer;
		switch (viewtype) {
		case YmkkFeedData.LAYOUT_TYPE_SINGLE_SMALL_PICTURE:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_listitem_single_small_picture, null);
			holer = new ListItemSingleSmallPictrueHoler(v);
			break;
		case YmkkFeedData.LAYOUT_TYPE_SIMPLE_SINGLE_SMALL_PICTURE:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_listitem_single_small_picture_simple, null);
			holer = new ListItemSimpleSingleSmallPictrueHoler(v);
			break;
		case YmkkFeedData.LAYOUT_TYPE_SINGLE_BIG_PICTURE:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_listitem_single_big_picture, null);
			holer = new ListItemSingleBigPictrueHoler(v);
			break;
		case YmkkFeedData.LAYOUT_TYPE_SINGLE_BIG_PICTURE_AD:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_listitem_single_big_picture_ad, null);
			holer = new ListItemSingleBigPictrueAdHoler(v);
			break;
		case YmkkFeedData.LAYOUT_TYPE_MULTI_PICTURE:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_listitem_multi_pictures, null);
			holer = new ListItemMultiPictrueHoler(v);
			break;
		case YmkkFeedData.LAYOUT_TYPE_PREGNANCY_UTILS:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_listitem_pregnancy_util, null);
			holer = new ListItemPregmamcyUtilHoler(v);
			break;
		case YmkkFeedData.LAYOUT_TYPE_PREGNANCY_NOTIFICATION:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_listitem_pregnancy, null);
			holer = new ListItemPregnancyHoler(v);
			break;
		default:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_listitem_pure_text, null);
			holer = new ListItemPureTextHoler(v);
			break;
		}
		return holer;
	}
	
	/**
	 * Keywords are split on single spaces and an item is kept only when each word occurs in its
	 * description or its title, case sensitive. Example: "baby sleep" keeps an item titled "baby
	 * sleep tips" and one with "baby" in its title and "sleep" in its description, but drops one
	 * containing only "baby". Two spaces in a row produce an empty word, which every string
	 * contains.
	 */
	public void setFilterKeyWords(String keywords) {
		// Measured before clear(), so this holds the size of the previous result.
		int originalFilteredSize = mFilteredData.size();
		mFilteredData.clear();
		if (!TextUtils.isEmpty(keywords)) {
			String[] keyWords = keywords.split(" "); // a list key words separate
														// by space
			for (YmkkFeedData data : mData) {
				// Start from a match and drop the item at the first word found in neither field.
				boolean isAllKeyWordsMatch = true;
				for (int index = 0; index < keyWords.length; index++) {
					if (data.getDescription().contains(keyWords[index])
							|| data.getTitle().contains(keyWords[index])) {
						continue;
					} else {
						isAllKeyWordsMatch = false;
						break;
					}
				}
				if (isAllKeyWordsMatch) {
					mFilteredData.add(data);
				}
			}
		}
		
		// Notifies only when the result size changed or the keyword text differs ignoring case;
		// null keywords are stored as empty, which turns filtering off.
		if (originalFilteredSize != mFilteredData.size() || !mFilterKeyWords.equalsIgnoreCase(keywords)) {
			mFilterKeyWords = keywords == null ? "" : keywords;
			notifyDataSetChanged();
		}
	}

	/**
	 * Animates an image only the first time its URI finishes loading in this adapter; later loads
	 * of the same URI, such as rebinds served from cache, appear at once. The URI list is
	 * synchronized and only ever grows.
	 */
	private class AnimateFadeInDisplayListener extends SimpleImageLoadingListener {

		private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves nothing to animate; the view is cast to ImageView, so this
			// listener is only passed with image views.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Same once-per-URI rule as the fade-in listener but with a 500 ms slide-in and its own URI
	 * list, so a URI shown as an avatar is tracked apart from the same URI shown as a thumbnail.
	 */
	private class AnimateSlideInDisplayListener extends SimpleImageLoadingListener {

		private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					SlideInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holder for text-only rows: title, trimmed description, source avatar and name, date, read
	 * time, comment and like counts, and for union articles a list of related items.
	 */
	public class ListItemPureTextHoler extends RecyclerView.ViewHolder {

		private View itemView;

		private TextView titleView;

		private RelativeLayout ymkk_title_rl;
		private RelativeLayout ymkk_content_rl;
		
		private TextView ymkk_pubDate_tv;
		private TextView ymkk_readtime_tv;
		private ImageView ymkk_head_iv;
		
		private TextView ymkk_content_tv;
		private TextView ymkk_nickname_tv;
		
		private TextView feedTypeView;
		private int titleColorRead;
		private int titleColorUnread;
		
		private TextView ymkk_comments_count_tv;
		private TextView ymkk_collect_count_tv;
		
		// others article summary
		private LinearLayout othersSummaryContainer;
		private TextView summaryCount;

		/**
		 * The title area opens the source's channel list and the content area opens the item; both
		 * listeners find the item through the view tags set in updateUI.
		 */
		public ListItemPureTextHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			ymkk_title_rl = (RelativeLayout) itemView.findViewById(R.id.ymkk_title_rl);
			ymkk_title_rl.setOnClickListener(mOnItemTitleClickListener);
			ymkk_content_rl = (RelativeLayout) itemView.findViewById(R.id.ymkk_content_rl);
			ymkk_content_rl.setOnClickListener(mOnItemContentClickListener);
			
			ymkk_readtime_tv = (TextView) itemView.findViewById(R.id.ymkk_readtime_tv);
			ymkk_nickname_tv = (TextView) itemView.findViewById(R.id.ymkk_nickname_tv);
			ymkk_head_iv = (ImageView) itemView.findViewById(R.id.ymkk_head_iv);
			
			ymkk_pubDate_tv = (TextView) itemView.findViewById(R.id.ymkk_pubdate_tv);
			titleView = (TextView) itemView.findViewById(R.id.ymkk_title_tv);
			
			ymkk_content_tv = (TextView) itemView.findViewById(R.id.ymkk_content_tv);
			// Padding values are in pixels, larger on API 21 and above.
			if (Build.VERSION.SDK_INT >= 21) {
				ymkk_content_tv.setPadding(0, 40, 0, 50);
			} else {
				ymkk_content_tv.setPadding(0, 10, 0, 20);
			}
			feedTypeView = (TextView) itemView.findViewById(R.id.ymkk_feed_type_tv);
			
			// Colors are resolved once per holder so each bind only picks between them.
			titleColorRead = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_read);
			titleColorUnread = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_unread);
			ymkk_comments_count_tv = (TextView) itemView.findViewById(R.id.ymkk_comments_count_tv);
			ymkk_collect_count_tv = (TextView) itemView.findViewById(R.id.ymkk_liked_count_tv);
			
			othersSummaryContainer = (LinearLayout) itemView.findViewById(R.id.ymkk_other_article_summary_ly);
			summaryCount = (TextView) itemView.findViewById(R.id.ymkk_other_article_summary_count);
		}

		/**
		 * Each bind sets both the shown and the hidden state of every optional view, because the
		 * holder may still carry the previous row's state.
		 */
		public void updateUI(YmkkFeedData data) {
			ymkk_title_rl.setTag(data);
			ymkk_content_rl.setTag(data);
			
			// The publish time is handed to the formatter as its decimal string.
			String time = CommonUtil.getYmkkTime(String.valueOf(data.getPublishTime()));
			ymkk_pubDate_tv.setText(time);
			
			setLabelText(titleView, data.getTitle());
			// A null or whitespace-only description hides the content text; otherwise the trimmed
			// text is shown.
			if (data.getDescription()!=null && !TextUtils.isEmpty(data.getDescription().trim())) {
				ymkk_content_tv.setVisibility(View.VISIBLE);
				ymkk_content_tv.setText(data.getDescription().trim()); //去掉俩边的空格
			} else {
				ymkk_content_tv.setVisibility(View.GONE);
			}
			
			ymkk_nickname_tv.setText(data.getMediaSourceName());
			// The loading drawable is set first so the avatar does not show the prior row's image
			// while the new one loads.
			ymkk_head_iv.setImageResource(R.drawable.ymkk_image_loading);
			mImageLoader.displayImage(data.getMediaLogoUrl(), ymkk_head_iv, mTumbnailDisplayOption,
										mAvatarImageLoadListener);
			
			ymkk_readtime_tv.setText(CommonUtil.getReadTime(data.getTimeCost(), data.getFeedType()));
			
			// Counts of zero or less hide their views; positive counts are formatted by
			// CommonUtil.
			if (data.getCommentsCount() > 0) {
				ymkk_comments_count_tv.setVisibility(View.VISIBLE);
				CommonUtil.seCountText(ymkk_comments_count_tv, data.getCommentsCount());
			} else {
				ymkk_comments_count_tv.setVisibility(View.GONE);
			}
			
			if (data.getLikedCount() > 0) {
				ymkk_collect_count_tv.setVisibility(View.VISIBLE);
				CommonUtil.seCountText(ymkk_collect_count_tv, data.getLikedCount());
			} else {
				ymkk_collect_count_tv.setVisibility(View.GONE);
			}
			
			// Only ads hide the publish date; every other feed type shows it.
			switch (data.getFeedType()) {
			case YmkkFeedData.FEED_TYPE_VIDEO:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_ARTICAL:
			case YmkkFeedData.FEED_TYPE_ARTICAL_UNION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_NOTIFICATION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_AD:
				ymkk_pubDate_tv.setVisibility(View.GONE);
				break;
			default:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			}
			
			// Items whose action command is in the recently read set get the read title color.
			if (UiConfig.isItemRecentlyRead(data.getActionCommand())) {
				titleView.setTextColor(titleColorRead);
			} else {
				titleView.setTextColor(titleColorUnread);
			}

			// others article summary
			if (data.getFeedType() == YmkkFeedData.FEED_TYPE_ARTICAL_UNION) {
				othersSummaryContainer.setVisibility(View.VISIBLE);
				summaryCount.setVisibility(View.VISIBLE);
				if (othersSummaryContainer.getChildCount() > 0) {
					othersSummaryContainer.removeAllViews();
				}
				if (null != data.getRelatedFeedData() && data.getRelatedFeedData().size() > 0) {
					// The count text is a string resource formatted with the number of related
					// items.
					summaryCount.setText(itemView.getContext().getResources().getString(R.string.ymkk_list_item_related_count, data.getRelatedFeedData().size()));
					for (YmkkFeedData relatedData : data.getRelatedFeedData()) {
						View relatedView = LayoutInflater.from(itemView.getContext())
								.inflate(R.layout.ymkk_listitem_other_summary, null);
						// Title
						TextView title = (TextView) relatedView.findViewById(R.id.ymkk_title_tv);
						setLabelText(title, relatedData.getTitle());
						// nick name
						TextView nickname = (TextView) relatedView.findViewById(R.id.ymkk_nickname_tv);
						nickname.setText(relatedData.getMediaSourceName());

						relatedView.setTag(relatedData);
						relatedView.setOnClickListener(mOnItemClickListener);
						othersSummaryContainer.addView(relatedView);
					}
					othersSummaryContainer.invalidate();
				} else {
					summaryCount.setVisibility(View.GONE);
				}
				
			} else {
				othersSummaryContainer.setVisibility(View.GONE);
				summaryCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holder for rows with one small thumbnail: the pure-text fields plus a thumbnail, a video
	 * mark and a subscription marker.
	 */
	public class ListItemSingleSmallPictrueHoler extends RecyclerView.ViewHolder 
	{

		private View itemView;

		private RelativeLayout ymkk_title_rl;
		private RelativeLayout ymkk_content_rl;
		private TextView ymkk_nickname_tv;
		
		private TextView ymkk_pubDate_tv;
		private TextView ymkk_readtime_tv;
		private ImageView ymkk_head_iv;
		
		private TextView titleView;
		private ImageView thumbnailView;
		private ImageView thumbnailVideoMark;
		
		private TextView ymkk_content_tv;
		private TextView feedTypeView;
		private int titleColorRead;
		private int titleColorUnread;
		
		private TextView ymkk_comments_count_tv;
		private TextView ymkk_collect_count_tv;
		
		// others article summary
		private LinearLayout othersSummaryContainer;
		private TextView summaryCount;
		
		private TextView ymkk_isRssed_tv;

		public ListItemSingleSmallPictrueHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			ymkk_title_rl = (RelativeLayout) itemView.findViewById(R.id.ymkk_title_rl);
			ymkk_title_rl.setOnClickListener(mOnItemTitleClickListener);
			ymkk_content_rl = (RelativeLayout) itemView.findViewById(R.id.ymkk_content_rl);
			ymkk_content_rl.setOnClickListener(mOnItemContentClickListener);
			
			ymkk_head_iv = (ImageView) itemView.findViewById(R.id.ymkk_head_iv);
			ymkk_nickname_tv = (TextView) itemView.findViewById(R.id.ymkk_nickname_tv);
			ymkk_pubDate_tv = (TextView) itemView.findViewById(R.id.ymkk_pubdate_tv);
			
			thumbnailView = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv);
			thumbnailVideoMark = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_video_iv);
			
			feedTypeView = (TextView) itemView.findViewById(R.id.ymkk_feed_type_tv);
			titleView = (TextView) itemView.findViewById(R.id.ymkk_title_tv);
			
			ymkk_content_tv = (TextView) itemView.findViewById(R.id.ymkk_content_tv);
			if (Build.VERSION.SDK_INT >= 21) {
				ymkk_content_tv.setPadding(0, 40, 0, 50);
			} else {
				ymkk_content_tv.setPadding(0, 10, 0, 20);
			}
			ymkk_readtime_tv = (TextView) itemView.findViewById(R.id.ymkk_readtime_tv);

			ymkk_comments_count_tv = (TextView) itemView.findViewById(R.id.ymkk_comments_count_tv);
			ymkk_collect_count_tv = (TextView) itemView.findViewById(R.id.ymkk_liked_count_tv);
			titleColorRead = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_read);
			titleColorUnread = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_unread);
			
			// others article summary
			othersSummaryContainer = (LinearLayout) itemView.findViewById(R.id.ymkk_other_article_summary_ly);
			summaryCount = (TextView) itemView.findViewById(R.id.ymkk_other_article_summary_count);
			
			ymkk_isRssed_tv = (TextView) itemView.findViewById(R.id.ymkk_isRssed_tv);
		}

		/**
		 * The pending thumbnail load is cancelled and the image cleared before anything else, so a
		 * recycled row neither shows nor later receives the image of the row it held before. With
		 * no image URLs the thumbnail stays empty and the video mark hidden.
		 */
		public void updateUI(YmkkFeedData data) {
			itemView.setTag(data);
			mImageLoader.cancelDisplayTask(thumbnailView);
			thumbnailView.setImageDrawable(null);
			thumbnailVideoMark.setVisibility(View.GONE);
			ymkk_title_rl.setTag(data);
			ymkk_content_rl.setTag(data);
			
			String time = CommonUtil.getYmkkTime(String.valueOf(data.getPublishTime()));
			ymkk_pubDate_tv.setText(time);
			
			setLabelText(titleView, data.getTitle());
			if (data.getDescription()!=null && !TextUtils.isEmpty(data.getDescription().trim())) {
				ymkk_content_tv.setVisibility(View.VISIBLE);
				ymkk_content_tv.setText(data.getDescription().trim());
			} else {
				ymkk_content_tv.setVisibility(View.GONE);
			}
			
			ymkk_nickname_tv.setText(data.getMediaSourceName());
			ymkk_head_iv.setImageResource(R.drawable.ymkk_image_loading);
			mImageLoader.displayImage(data.getMediaLogoUrl(), ymkk_head_iv, mTumbnailDisplayOption,
										mAvatarImageLoadListener);
			
			ymkk_readtime_tv.setText(CommonUtil.getReadTime(data.getTimeCost(), data.getFeedType()));
			
			if (data.getCommentsCount() > 0) {
				ymkk_comments_count_tv.setVisibility(View.VISIBLE);
				CommonUtil.seCountText(ymkk_comments_count_tv, data.getCommentsCount());
			} else {
				ymkk_comments_count_tv.setVisibility(View.GONE);
			}
			
			if (data.getLikedCount() > 0) {
				ymkk_collect_count_tv.setVisibility(View.VISIBLE);
				CommonUtil.seCountText(ymkk_collect_count_tv, data.getLikedCount());
			} else {
				ymkk_collect_count_tv.setVisibility(View.GONE);
			}
			
			// Only the first URL is used; the video mark shows for video feeds.
			if (data.getImageUrls().size() > 0) {
				String url = data.getImageUrls().get(0);
				thumbnailView.setImageResource(R.drawable.ymkk_image_loading);
				mImageLoader.displayImage(url, thumbnailView, mTumbnailDisplayOption, mThumbnailImageLoadListener);
				if (data.getFeedType() == YmkkFeedData.FEED_TYPE_VIDEO) {
					thumbnailVideoMark.setVisibility(View.VISIBLE);
				} else {
					thumbnailVideoMark.setVisibility(View.GONE);
				}
			}
			
			switch (data.getFeedType()) {
			case YmkkFeedData.FEED_TYPE_VIDEO:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_ARTICAL:
			case YmkkFeedData.FEED_TYPE_ARTICAL_UNION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_NOTIFICATION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_AD:
				ymkk_pubDate_tv.setVisibility(View.GONE);
				break;
			default:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			}
			
			if (UiConfig.isItemRecentlyRead(data.getActionCommand())) {
				titleView.setTextColor(titleColorRead);
			} else {
				titleView.setTextColor(titleColorUnread);
			}

			// others article summary
			if (data.getFeedType() == YmkkFeedData.FEED_TYPE_ARTICAL_UNION) {
				othersSummaryContainer.setVisibility(View.VISIBLE);
				summaryCount.setVisibility(View.VISIBLE);
				if (othersSummaryContainer.getChildCount() > 0) {
					othersSummaryContainer.removeAllViews();
				}
				if (null != data.getRelatedFeedData() && data.getRelatedFeedData().size() > 0) {
					summaryCount.setText(itemView.getContext().getResources().getString(R.string.ymkk_list_item_related_count, data.getRelatedFeedData().size()));
					for (YmkkFeedData relatedData : data.getRelatedFeedData()) {
						View relatedView = LayoutInflater.from(itemView.getContext())
								.inflate(R.layout.ymkk_listitem_other_summary, null);
						// Title
						TextView title = (TextView) relatedView.findViewById(R.id.ymkk_title_tv);
						setLabelText(title, relatedData.getTitle());
						// nick name
						TextView nickname = (TextView) relatedView.findViewById(R.id.ymkk_nickname_tv);
						nickname.setText(relatedData.getMediaSourceName());

						relatedView.setTag(relatedData);
						relatedView.setOnClickListener(mOnItemClickListener);
						othersSummaryContainer.addView(relatedView);
					}
					othersSummaryContainer.invalidate();
				} else {
					summaryCount.setVisibility(View.GONE);
				}
				
			} else {
				othersSummaryContainer.setVisibility(View.GONE);
				summaryCount.setVisibility(View.GONE);
			}
			
			// A source value of 2 shows the subscription marker; any other value hides it.
			if (data.getSource() == 2) {
				ymkk_isRssed_tv.setVisibility(View.VISIBLE);
			}else {
				ymkk_isRssed_tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Compact holder: the whole row is clickable and shows title, source name, date and one
	 * thumbnail with a bundled fallback picture.
	 */
	public class ListItemSimpleSingleSmallPictrueHoler extends RecyclerView.ViewHolder {

		private View itemView;

		private TextView titleView;
		private ImageView thumbnailView;
		private ImageView thumbnailVideoMark;
		private TextView ymkk_pubDate_tv;
		private int titleColorRead;
		private int titleColorUnread;
		private TextView nickName;

		public ListItemSimpleSingleSmallPictrueHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			// The whole row opens the item; updateUI tags the row view itself with its data.
			itemView.setOnClickListener(mOnItemClickListener);

			ymkk_pubDate_tv = (TextView) itemView.findViewById(R.id.ymkk_pubdate_tv);
			thumbnailView = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv);
			thumbnailVideoMark = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_video_iv);
			titleView = (TextView) itemView.findViewById(R.id.ymkk_title_tv);

			titleColorRead = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_read);
			titleColorUnread = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_unread);

			nickName = (TextView) itemView.findViewById(R.id.ymkk_nickname_tv);
		}

		public void updateUI(YmkkFeedData data) {
			itemView.setTag(data);
			// A publish time of 0 skips setting the date text.
			if(data.getPublishTime() != 0) {
				String time = CommonUtil.getYmkkTime(String.valueOf(data.getPublishTime()));
				ymkk_pubDate_tv.setText(time);
			}
			nickName.setText(data.getMediaSourceName());
			setLabelText(titleView, data.getTitle());

			// This holder always shows a thumbnail: the first URL when present, else the bundled
			// default picture; the video mark follows the feed type in both cases.
			if (data.getImageUrls().size() > 0) {
				String url = data.getImageUrls().get(0);
				thumbnailView.setVisibility(View.VISIBLE);
				thumbnailView.setImageResource(R.drawable.ymkk_image_loading);
				mImageLoader.displayImage(url, thumbnailView, mTumbnailDisplayOption, mAvatarImageLoadListener);

				if (data.getFeedType() == YmkkFeedData.FEED_TYPE_VIDEO) {
					thumbnailVideoMark.setVisibility(View.VISIBLE);
				} else {
					thumbnailVideoMark.setVisibility(View.GONE);
				}
			} else {
				thumbnailView.setVisibility(View.VISIBLE);
				thumbnailView.setImageResource(R.drawable.default_single_small_picture_simple_iv);
				if (data.getFeedType() == YmkkFeedData.FEED_TYPE_VIDEO) {
					thumbnailVideoMark.setVisibility(View.VISIBLE);
				} else {
					thumbnailVideoMark.setVisibility(View.GONE);
				}
			}

			switch (data.getFeedType()) {
			case YmkkFeedData.FEED_TYPE_VIDEO:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_ARTICAL:
			case YmkkFeedData.FEED_TYPE_ARTICAL_UNION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_NOTIFICATION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_AD:
				ymkk_pubDate_tv.setVisibility(View.GONE);
				break;
			default:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			}

			if (UiConfig.isItemRecentlyRead(data.getActionCommand())) {
				titleView.setTextColor(titleColorRead);
			} else {
				titleView.setTextColor(titleColorUnread);
			}
		}
	}

	/**
	 * Holder for rows with one wide image sized from the screen width.
	 */
	public class ListItemSingleBigPictrueHoler extends RecyclerView.ViewHolder {
		/**
		 * Height as a fraction of width: a 1020-pixel-wide image gets (int)(1020 * 0.42) = 428
		 * pixels.
		 */
		private static final float THUMBNAIL_WIDTH_HEIGHT_RATIO = 0.42F;

		protected View itemView;

		private RelativeLayout ymkk_title_rl;
		private RelativeLayout ymkk_content_rl;
		private TextView ymkk_nickname_tv;

		private TextView ymkk_pubDate_tv;
		private TextView ymkk_readtime_tv;
		private ImageView ymkk_head_iv;

		private TextView titleView;

		private ImageView thumbnailView;
		private ImageView thumbnailVideoMark;

		private TextView ymkk_content_tv;
		private TextView feedTypeView;
		private int titleColorRead;
		private int titleColorUnread;

		private TextView ymkk_comments_count_tv;
		private TextView ymkk_collect_count_tv;

		// others article summary
		private LinearLayout othersSummaryContainer;
		private TextView summaryCount;
		private TextView ymkk_isRssed_tv;

		public ListItemSingleBigPictrueHoler(View listItem) {
			super(listItem);
			itemView = listItem;

			ymkk_title_rl = (RelativeLayout) itemView.findViewById(R.id.ymkk_title_rl);
			ymkk_title_rl.setOnClickListener(mOnItemTitleClickListener);
			ymkk_content_rl = (RelativeLayout) itemView.findViewById(R.id.ymkk_content_rl);
			ymkk_content_rl.setOnClickListener(mOnItemContentClickListener);

			ymkk_head_iv = (ImageView) itemView.findViewById(R.id.ymkk_head_iv);
			ymkk_nickname_tv = (TextView) itemView.findViewById(R.id.ymkk_nickname_tv);

			ymkk_pubDate_tv = (TextView) itemView.findViewById(R.id.ymkk_pubdate_tv);

			thumbnailView = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv);
			thumbnailVideoMark = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_video_iv);

			feedTypeView = (TextView) itemView.findViewById(R.id.ymkk_feed_type_tv);
			titleView = (TextView) itemView.findViewById(R.id.ymkk_title_tv);

			ymkk_content_tv = (TextView) itemView.findViewById(R.id.ymkk_content_tv);
			if (Build.VERSION.SDK_INT >= 21) {
				ymkk_content_tv.setPadding(0, 40, 0, 50);
			} else {
				ymkk_content_tv.setPadding(0, 10, 0, 20);
			}

			ymkk_readtime_tv = (TextView) itemView.findViewById(R.id.ymkk_readtime_tv);
			ymkk_comments_count_tv = (TextView) itemView.findViewById(R.id.ymkk_comments_count_tv);
			ymkk_collect_count_tv = (TextView) itemView.findViewById(R.id.ymkk_liked_count_tv);

			titleColorRead = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_read);
			titleColorUnread = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_unread);

			// others article summary
			othersSummaryContainer = (LinearLayout) itemView.findViewById(R.id.ymkk_other_article_summary_ly);
			summaryCount = (TextView) itemView.findViewById(R.id.ymkk_other_article_summary_count);
			
			ymkk_isRssed_tv = (TextView) itemView.findViewById(R.id.ymkk_isRssed_tv);
		}

		/**
		 * Binds like the small-picture holder, plus resizing the thumbnail to the screen width
		 * before its image loads.
		 */
		public void updateUI(YmkkFeedData data) {
			ymkk_title_rl.setTag(data);
			ymkk_content_rl.setTag(data);
			mImageLoader.cancelDisplayTask(thumbnailView);
			thumbnailView.setImageDrawable(null);
			thumbnailVideoMark.setVisibility(View.GONE);
			String time = CommonUtil.getYmkkTime(String.valueOf(data.getPublishTime()));
			ymkk_pubDate_tv.setText(time);

			setLabelText(titleView, data.getTitle());

			if (data.getDescription()!=null && !TextUtils.isEmpty(data.getDescription().trim())) {
				ymkk_content_tv.setVisibility(View.VISIBLE);
				ymkk_content_tv.setText(data.getDescription().trim());
			} else {
				ymkk_content_tv.setVisibility(View.GONE);
			}

			ymkk_nickname_tv.setText(data.getMediaSourceName());
			ymkk_head_iv.setImageResource(R.drawable.ymkk_image_loading);
			mImageLoader.displayImage(data.getMediaLogoUrl(), ymkk_head_iv, mTumbnailDisplayOption,
					mAvatarImageLoadListener);

			ymkk_readtime_tv.setText(CommonUtil.getReadTime(data.getTimeCost(), data.getFeedType()));

			if (data.getCommentsCount() > 0) {
				ymkk_comments_count_tv.setVisibility(View.VISIBLE);
				CommonUtil.seCountText(ymkk_comments_count_tv, data.getCommentsCount());
			} else {
				ymkk_comments_count_tv.setVisibility(View.GONE);
			}

			if (data.getLikedCount() > 0) {
				ymkk_collect_count_tv.setVisibility(View.VISIBLE);
				CommonUtil.seCountText(ymkk_collect_count_tv, data.getLikedCount());
			} else {
				ymkk_collect_count_tv.setVisibility(View.GONE);
			}

			// Width is the screen width less the content area's side padding; for example 1080
			// with 30 pixels each side gives 1020 wide and 428 high. Layout params are reassigned
			// only when a size differs, which avoids a layout request on every bind. Until init is
			// called the width is 0 and the layout's own size is kept.
			if (mWindowWidth != 0) {
				int alterWidth = mWindowWidth - ymkk_content_rl.getPaddingLeft() - ymkk_content_rl.getPaddingRight();
				int alterHeight = (int) (alterWidth * THUMBNAIL_WIDTH_HEIGHT_RATIO);

				ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
				if (alterWidth != lp.width || alterHeight != lp.height) {
					lp.width = alterWidth;
					lp.height = alterHeight;
					thumbnailView.setLayoutParams(lp);
				}
			}

			if (data.getImageUrls().size() > 0) {
				String url = data.getImageUrls().get(0);
				thumbnailView.setImageResource(R.drawable.ymkk_image_loading);
				mImageLoader.displayImage(url, thumbnailView, mTumbnailDisplayOption, mThumbnailImageLoadListener);
				if (data.getFeedType() == YmkkFeedData.FEED_TYPE_VIDEO) {
					thumbnailVideoMark.setVisibility(View.VISIBLE);
				} else {
					thumbnailVideoMark.setVisibility(View.GONE);
				}
			}

			switch (data.getFeedType()) {
			case YmkkFeedData.FEED_TYPE_VIDEO:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_ARTICAL:
			case YmkkFeedData.FEED_TYPE_ARTICAL_UNION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_NOTIFICATION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			case YmkkFeedData.FEED_TYPE_AD:
				ymkk_pubDate_tv.setVisibility(View.GONE);
				break;
			// Besides ads, pregnancy-utility items also hide the date in this holder.
			case YmkkFeedData.FEED_TYPE_PRENGNANCY_UTILS:
				ymkk_pubDate_tv.setVisibility(View.GONE);
				break;
			default:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				break;
			}

			if (UiConfig.isItemRecentlyRead(data.getActionCommand())) {
				titleView.setTextColor(titleColorRead);
			} else {
				titleView.setTextColor(titleColorUnread);
			}

			// others article summary
			if (data.getFeedType() == YmkkFeedData.FEED_TYPE_ARTICAL_UNION) {
				othersSummaryContainer.setVisibility(View.VISIBLE);
				summaryCount.setVisibility(View.VISIBLE);
				if (othersSummaryContainer.getChildCount() > 0) {
					othersSummaryContainer.removeAllViews();
				}
				if (null != data.getRelatedFeedData() && data.getRelatedFeedData().size() > 0) {
					summaryCount.setText(itemView.getContext().getResources().getString(R.string.ymkk_list_item_related_count, data.getRelatedFeedData().size()));
					for (YmkkFeedData relatedData : data.getRelatedFeedData()) {
						View relatedView = LayoutInflater.from(itemView.getContext())
								.inflate(R.layout.ymkk_listitem_other_summary, null);
						// Title
						TextView title = (TextView) relatedView.findViewById(R.id.ymkk_title_tv);
						setLabelText(title, relatedData.getTitle());
						// nick name
						TextView nickname = (TextView) relatedView.findViewById(R.id.ymkk_nickname_tv);
						nickname.setText(relatedData.getMediaSourceName());

						relatedView.setTag(relatedData);
						relatedView.setOnClickListener(mOnItemClickListener);
						othersSummaryContainer.addView(relatedView);
					}
					othersSummaryContainer.invalidate();
				} else {
					summaryCount.setVisibility(View.GONE);
				}

			} else {
				othersSummaryContainer.setVisibility(View.GONE);
				summaryCount.setVisibility(View.GONE);
			}
			
			if (data.getSource() == 2) {
				ymkk_isRssed_tv.setVisibility(View.VISIBLE);
			}else {
				ymkk_isRssed_tv.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Holder for a big-picture ad row, filled either from a native ad object or from the feed
	 * item's own fields.
	 */
	public class ListItemSingleBigPictrueAdHoler extends RecyclerView.ViewHolder {
		/**
		 * 360/640 = 0.5625, so a 1020-pixel width gives a height of (int)573.75 = 573.
		 */
		private static final float THUMBNAIL_WIDTH_HEIGHT_RATIO = (float) (360.0 / 640.0);

		protected View itemView;

		private LinearLayout main_ly;
		private RelativeLayout ymkk_content_rl;

		private RatingBar ymkk_rb;
		private ImageView ymkk_head_iv;
		private TextView ymkk_title_tv;
		private TextView ymkk_content_tv;
		private ImageView thumbnailView;

		public ListItemSingleBigPictrueAdHoler(View listItem) {
			super(listItem);
			itemView = listItem;

			main_ly = (LinearLayout) itemView.findViewById(R.id.main_ly);
			// Taps anywhere in the main layout go to the ad listener, which reads the item from
			// this layout's tag.
			main_ly.setOnClickListener(mOnAdItemClickListener);
			ymkk_content_rl = (RelativeLayout) itemView.findViewById(R.id.ymkk_content_rl);

			ymkk_head_iv = (ImageView) itemView.findViewById(R.id.ymkk_head_iv);
			ymkk_title_tv = (TextView) itemView.findViewById(R.id.ymkk_title_tv);

			ymkk_rb = (RatingBar) itemView.findViewById(R.id.ymkk_rb);

			thumbnailView = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv);

			ymkk_content_tv = (TextView) itemView.findViewById(R.id.ymkk_content_tv);
			if (Build.VERSION.SDK_INT >= 21) {
				ymkk_content_tv.setPadding(0, 40, 0, 50);
			} else {
				ymkk_content_tv.setPadding(0, 10, 0, 20);
			}
		}

		/**
		 * Picks logo, image, title and description from one of two sources, then fills the views
		 * the same way for both.
		 */
		public void updateUI(YmkkFeedData data) {
			main_ly.setTag(data);
			String logoUrl;
			String imgUrl;
			String title;
			String desc;
			// An ad agent id of "1" takes the native ad object; any other id uses the feed fields.
			if (data.getAdAgId().equals("1")) {
				NativeADDataRef adDataRef = data.getNativeADDataRef();
				// Without a loaded native ad the row is shrunk to 1 by 1 pixel and the bind stops
				// there, leaving the other views as they were; once the ad is loaded the size goes
				// back to wrap content.
				if (null == adDataRef) {
					// hide the item while the native ad is not loaded
					main_ly.setLayoutParams(new ViewGroup.LayoutParams(1,1));
					return;
				}else {
					main_ly.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				logoUrl = adDataRef.getIconUrl();
				imgUrl = adDataRef.getImgUrl();

				title = adDataRef.getTitle();
				desc = adDataRef.getDesc();
				
				// Reports an exposure of the ad for the main layout on each bind that reaches this
				// point.
				adDataRef.onExposured(main_ly);
			} else {
				logoUrl = data.getMediaLogoUrl();
				// The feed path needs at least one image URL, since the first is read without a
				// size check.
				imgUrl = data.getImageUrls().get(0);

				title = data.getTitle();
				desc = data.getDescription();
			}

			// The rating bar is always set to 5.
			ymkk_rb.setRating(5);
			ymkk_head_iv.setImageResource(R.drawable.ymkk_image_loading);
			mImageLoader.displayImage(logoUrl, ymkk_head_iv, mTumbnailDisplayOption, mAvatarImageLoadListener);

			if (!TextUtils.isEmpty(title)) {
				ymkk_title_tv.setVisibility(View.VISIBLE);
				ymkk_title_tv.setText(title);
			} else {
				ymkk_title_tv.setVisibility(View.GONE);
			}
			// Emptiness is checked on the trimmed description, but the untrimmed text is what is
			// shown.
			if (desc!=null && !TextUtils.isEmpty(desc.trim())) {
				ymkk_content_tv.setVisibility(View.VISIBLE);
				ymkk_content_tv.setText(desc);
			} else {
				ymkk_content_tv.setVisibility(View.GONE);
			}

			// Same sizing rule as the big-picture holder, using the ad ratio.
			if (mWindowWidth != 0) {
				int alterWidth = mWindowWidth - ymkk_content_rl.getPaddingLeft() - ymkk_content_rl.getPaddingRight();
				int alterHeight = (int) (alterWidth * THUMBNAIL_WIDTH_HEIGHT_RATIO);

				ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
				if (alterWidth != lp.width || alterHeight != lp.height) {
					lp.width = alterWidth;
					lp.height = alterHeight;
					thumbnailView.setLayoutParams(lp);
				}
			}

			thumbnailView.setImageResource(R.drawable.ymkk_image_loading);
			mImageLoader.displayImage(imgUrl, thumbnailView, mTumbnailDisplayOption, mThumbnailImageLoadListener);

		}

	}

	/**
	 * Holder for rows with up to three thumbnails and a feed-type label.
	 */
	public class ListItemMultiPictrueHoler extends RecyclerView.ViewHolder {

		private View itemView;

		private TextView titleView;
		private TextView ymkk_pubDate_tv;
		private TextView mediaSourceView;
		private ImageView thumbnailView1;
		private ImageView thumbnailView2;
		private ImageView thumbnailView3;
		private TextView feedTypeView;
		private int titleColorRead;
		private int titleColorUnread;

		public ListItemMultiPictrueHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			itemView.setOnClickListener(mOnItemClickListener);
			// The whole row opens the item through mOnItemClickListener.
			ymkk_pubDate_tv = (TextView) itemView.findViewById(R.id.ymkk_pubdate_tv);
			titleView = (TextView) itemView.findViewById(R.id.ymkk_title_tv);
			mediaSourceView = (TextView) itemView.findViewById(R.id.ymkk_mediasource_tv);
			feedTypeView = (TextView) itemView.findViewById(R.id.ymkk_feed_type_tv);
			thumbnailView1 = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv1);
			thumbnailView2 = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv2);
			thumbnailView3 = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv3);
			titleColorRead = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_read);
			titleColorUnread = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_unread);
		}

		/**
		 * Date, title and source are set first, then the three image slots are cleared and
		 * refilled, then the label and title color.
		 */
		public void updateUI(YmkkFeedData data) {
			itemView.setTag(data);

			String time = CommonUtil.getYmkkTime(String.valueOf(data.getPublishTime()));
			ymkk_pubDate_tv.setText(time);

			setLabelText(titleView, data.getTitle());
			mediaSourceView.setText(data.getMediaSourceName());
			// Up to three images are shown. Slots beyond the list size are left empty on this
			// bind.
			mImageLoader.cancelDisplayTask(thumbnailView1);
			thumbnailView1.setImageDrawable(null);
			mImageLoader.cancelDisplayTask(thumbnailView2);
			thumbnailView2.setImageDrawable(null);
			mImageLoader.cancelDisplayTask(thumbnailView3);
			thumbnailView3.setImageDrawable(null);
			// Each slot gets the loading drawable and then its URL in list order; URLs past the
			// third are ignored.
			if (data.getImageUrls().size() > 0) {
				String url = data.getImageUrls().get(0);
				thumbnailView1.setImageResource(R.drawable.ymkk_image_loading);
				mImageLoader.displayImage(url, thumbnailView1, mTumbnailDisplayOption, mThumbnailImageLoadListener);
			}
			if (data.getImageUrls().size() > 1) {
				String url = data.getImageUrls().get(1);
				thumbnailView2.setImageResource(R.drawable.ymkk_image_loading);
				mImageLoader.displayImage(url, thumbnailView2, mTumbnailDisplayOption, mThumbnailImageLoadListener);
			}
			if (data.getImageUrls().size() > 2) {
				String url = data.getImageUrls().get(2);
				thumbnailView3.setImageResource(R.drawable.ymkk_image_loading);
				mImageLoader.displayImage(url, thumbnailView3, mTumbnailDisplayOption, mThumbnailImageLoadListener);
			}

			// Video and article rows show the item's label when it has one; ads always show the ad
			// label on the ad background; notifications and other types hide the label.
			switch (data.getFeedType()) {
			case YmkkFeedData.FEED_TYPE_VIDEO:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				showLable(feedTypeView, data);;
				break;
			case YmkkFeedData.FEED_TYPE_ARTICAL:
			case YmkkFeedData.FEED_TYPE_ARTICAL_UNION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				showLable(feedTypeView, data);
				break;
			case YmkkFeedData.FEED_TYPE_NOTIFICATION:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				feedTypeView.setVisibility(View.GONE);
				break;
			case YmkkFeedData.FEED_TYPE_AD:
				ymkk_pubDate_tv.setVisibility(View.GONE);
				feedTypeView.setVisibility(View.VISIBLE);
				feedTypeView.setText(R.string.ymkk_feed_type_ad);
				feedTypeView.setBackgroundResource(R.color.ymkk_feed_type_bg_color_ad);
				break;
			default:
				ymkk_pubDate_tv.setVisibility(View.VISIBLE);
				feedTypeView.setVisibility(View.GONE);
				break;
			}

			if (UiConfig.isItemRecentlyRead(data.getActionCommand())) {
				titleView.setTextColor(titleColorRead);
			} else {
				titleView.setTextColor(titleColorUnread);
			}
		}
	}

	/**
	 * Holder for the pregnancy progress card; it casts the bound item to YmkkPregnancyData, so
	 * only items of that class may carry this layout type.
	 */
	public class ListItemPregnancyHoler extends RecyclerView.ViewHolder {

		private View itemView;

		private BellyBgView mainmenu_header_pregnant_bg;
		private StyledTextView mainmenu_header_title;
		private StyledTextView mainmenu_header_subtitle1;
		private StyledTextView mainmenu_header_subtitle2;
		private StyledTextView mainmenu_header_subtitle3;

		public ListItemPregnancyHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			// The card opens through mOnItemClickListener like a regular row.
			itemView.setOnClickListener(mOnItemClickListener);
			mainmenu_header_pregnant_bg = (BellyBgView) itemView.findViewById(R.id.mainmenu_header_pregnant_bg);
			mainmenu_header_title = (StyledTextView) itemView.findViewById(R.id.mainmenu_header_title);
			mainmenu_header_subtitle1 = (StyledTextView) itemView.findViewById(R.id.mainmenu_header_subtitle1);
			mainmenu_header_subtitle2 = (StyledTextView) itemView.findViewById(R.id.mainmenu_header_subtitle2);
			mainmenu_header_subtitle3 = (StyledTextView) itemView.findViewById(R.id.mainmenu_header_subtitle3);
		}

		public void updateUI(YmkkFeedData data) {
			itemView.setTag(data);

			// Builds text such as "12周3天 剩187天" for week 12, day 3 and 187 days left: week, day,
			// then days remaining.
			String dayString = ((YmkkPregnancyData) data).getWeek() + "周" + ((YmkkPregnancyData) data).getDay() + "天" + " 剩"
					+ ((YmkkPregnancyData) data).getLastDay() + "天";

			mainmenu_header_pregnant_bg.setWeek(1, ((YmkkPregnancyData) data).getWeek());
			mainmenu_header_title.setText(dayString);
			// Length, weight and description are turned into strings and passed through
			// CommonUtil.subZeroAndDot before display.
			mainmenu_header_subtitle1.setText(CommonUtil.subZeroAndDot(String.valueOf(((YmkkPregnancyData) data).getLength())));
			mainmenu_header_subtitle2.setText(CommonUtil.subZeroAndDot(String.valueOf(((YmkkPregnancyData) data).getWeight())));
			mainmenu_header_subtitle3.setText(CommonUtil.subZeroAndDot(String.valueOf(((YmkkPregnancyData) data).getDescription())));

		}
	}

	/**
	 * Holder for pregnancy tool rows: title, source name, one thumbnail and a feed-type label.
	 */
	public class ListItemPregmamcyUtilHoler extends RecyclerView.ViewHolder {

		private View itemView;

		private TextView titleView;
		private TextView mediaSourceView;
		private ImageView thumbnailView;
		private ImageView thumbnailVideoMark;
		private TextView feedTypeView;
		private int titleColorRead;
		private int titleColorUnread;

		public ListItemPregmamcyUtilHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			itemView.setOnClickListener(mOnItemClickListener);

			titleView = (TextView) itemView.findViewById(R.id.ymkk_title_tv);
			mediaSourceView = (TextView) itemView.findViewById(R.id.ymkk_mediasource_tv);
			thumbnailView = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv);
			thumbnailVideoMark = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_video_iv);
			feedTypeView = (TextView) itemView.findViewById(R.id.ymkk_feed_type_tv);
			titleColorRead = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_read);
			titleColorUnread = itemView.getResources().getColor(R.color.ymkk_listitem_title_color_unread);
		}

		public void updateUI(YmkkFeedData data) {
			itemView.setTag(data);
			// Same cancel-and-clear step as the other thumbnail holders, so a recycled row starts
			// without an image.
			mImageLoader.cancelDisplayTask(thumbnailView);
			thumbnailView.setImageDrawable(null);
			thumbnailVideoMark.setVisibility(View.GONE);

			setLabelText(titleView, data.getTitle());
			mediaSourceView.setText(data.getMediaSourceName());

			if (data.getImageUrls().size() > 0) {
				String url = data.getImageUrls().get(0);
				thumbnailView.setImageResource(R.drawable.ymkk_image_loading);
				mImageLoader.displayImage(url, thumbnailView, mTumbnailDisplayOption, mThumbnailImageLoadListener);

				if (data.getFeedType() == YmkkFeedData.FEED_TYPE_VIDEO) {
					thumbnailVideoMark.setVisibility(View.VISIBLE);
				} else {
					thumbnailVideoMark.setVisibility(View.GONE);
				}
			}
			
			// Label rule as in the multi-picture holder; pregnancy-utility items hide it.
			switch (data.getFeedType()) {
			case YmkkFeedData.FEED_TYPE_VIDEO:
				showLable(feedTypeView, data);;
				break;
			case YmkkFeedData.FEED_TYPE_ARTICAL:
			case YmkkFeedData.FEED_TYPE_ARTICAL_UNION:
				showLable(feedTypeView, data);
				break;
			case YmkkFeedData.FEED_TYPE_NOTIFICATION:
				feedTypeView.setVisibility(View.GONE);
				break;
			case YmkkFeedData.FEED_TYPE_AD:
				feedTypeView.setVisibility(View.VISIBLE);
				feedTypeView.setText(R.string.ymkk_feed_type_ad);
				feedTypeView.setBackgroundResource(R.color.ymkk_feed_type_bg_color_ad);
				break;
			case YmkkFeedData.FEED_TYPE_PRENGNANCY_UTILS:
				feedTypeView.setVisibility(View.GONE);
				break;
			default:
				feedTypeView.setVisibility(View.GONE);
				break;
			}

			if (UiConfig.isItemRecentlyRead(data.getActionCommand())) {
				titleView.setTextColor(titleColorRead);
			} else {
				titleView.setTextColor(titleColorUnread);
			}
		}
	}

	/**
	 * Shared by the simple small-picture, multi-picture, pregnancy and tool holders and by
	 * related-item rows. It finds the item's index in the list on screen, which is -1 when the
	 * item is not in that list, marks the item read and refreshes all rows, then reports the tap
	 * and opens the target named by the action command.
	 */
	private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			YmkkFeedData data = (YmkkFeedData) v.getTag();
			if(TextUtils.isEmpty(mFilterKeyWords)) {
				mPositionIndex = mData.indexOf(data);
			} else {
				mPositionIndex = mFilteredData.indexOf(data);
			}
			final Context context = v.getContext();
			mContext = context;
			String actionCommad = data.getActionCommand();
			UiConfig.addRecentlyRead(actionCommad);
			// Refreshing every row is what recolors the tapped title as read.
			notifyDataSetChanged();
			// An empty action command still marks the item read and refreshes, but reports nothing
			// and opens nothing.
			if (!TextUtils.isEmpty(actionCommad)) {
				String contentId = actionCommad.substring(actionCommad.indexOf("contentId=")+10);
				long contentIdLong = data.getContentId();
				// For content links the parsed id replaces the item's stored content id and is
				// written back to the item; other links keep the stored id.
				if (actionCommad.startsWith("adding://adco/content")) {
					if (!TextUtils.isEmpty(contentId)) {
						contentIdLong = Integer.valueOf(contentId);
						data.setContentId(contentIdLong); // update content id
					}
				}
				mContentId = contentIdLong;
				mAdId = data.getAdID();
				final int clickPositionIndex = mPositionIndex;
				final long clickContentId = mContentId;
				final int clickAdId = mAdId;
				
				// Video and article taps are reported as content clicks with the content id, ads
				// as ad clicks with the ad id; other feed types are not reported. Each report runs
				// on its own new thread, off the main thread.
				switch (data.getFeedType()) {
				case YmkkFeedData.FEED_TYPE_VIDEO:
				case YmkkFeedData.FEED_TYPE_ARTICAL:
				case YmkkFeedData.FEED_TYPE_ARTICAL_UNION:
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The thread reports the values captured at this click, not the shared
							// fields, which a later click may have overwritten.
							AdUtils.contentClick(context, mCid, clickPositionIndex, clickContentId);
						}
					}).start();
					break;
				case YmkkFeedData.FEED_TYPE_AD:
					new Thread(new Runnable() {
						@Override
						public void run() {
							AdUtils.adClick(context, mCid, clickPositionIndex, clickAdId);
						}
					}).start();
					break;

				default:
					break;
				}
				
				// The prefix of the action command picks the screen: content links open the
				// article screen, webview links the web screen and adTool links a tool; any other
				// command opens nothing.
				if (actionCommad.startsWith("adding://adco/content")) {
					Intent articalIntent = YmkkArticalActivity.getOpenArticalIntent(data, mCid, mPositionIndex, mAdId, context);
					context.startActivity(articalIntent);
				} else if (actionCommad.startsWith("adding://adco/webview")) {
					try {
						Intent intent = new Intent();
						intent.setClass(context, YmkkWebViewActivity.class);
						// The URL is everything after the first "url=", decoded as UTF-8; a
						// malformed escape makes decode throw IllegalArgumentException, which is
						// caught, so the tap then opens nothing.
						String url = actionCommad.substring(actionCommad.indexOf("url=")+4);
						
						url = URLDecoder.decode(url, "utf-8");
						intent.putExtra("url", url);
						intent.putExtra("artical_content_id", contentIdLong);
						intent.putExtra("artical_feed_type", data.getFeedType());
						intent.putExtra("artical_channel_id", mCid);
						intent.putExtra("artical_postion_index", mPositionIndex);
						// Only ad items carry the ad id extra.
						if (data.getFeedType() == YmkkFeedData.FEED_TYPE_AD) {
							intent.putExtra("artical_ad_id", mAdId);
						}
						context.startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				} else if (actionCommad.startsWith("adding://adco/adTool")) {
					//adding://adco/adTool?toolId=
					String contentIdStr = actionCommad.substring(actionCommad.indexOf("toolId=")+7);
					int toolId = TextUtils.isEmpty(contentIdStr) ? 0 : Integer.valueOf(contentIdStr);
					if(toolId != 0){
						CommonUtil.toolsClick(context, toolId);
					}
					
				}
			}
			
		}
	};

	/**
	 * Used for the content area of the pure-text, small-picture and big-picture rows; same flow as
	 * mOnItemClickListener, except that the content id is parsed only for a non-empty command, and
	 * reporting runs even when the command is empty while routing then matches no prefix.
	 */
	private View.OnClickListener mOnItemContentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			YmkkFeedData data = (YmkkFeedData) v.getTag();
			
			// retrieve correct position index by check whether is filtered mode enable.
			if(TextUtils.isEmpty(mFilterKeyWords)) {
				mPositionIndex = mData.indexOf(data);
			} else {
				mPositionIndex = mFilteredData.indexOf(data);
			}
			final Context context = v.getContext();
			mContext = context;
			String actionCommad = data.getActionCommand();
			UiConfig.addRecentlyRead(actionCommad);
			// As in the item listener, refreshing every row updates the read color of the tapped
			// title.
			notifyDataSetChanged();
			String contentId = "";
			if (!TextUtils.isEmpty(actionCommad)) {
				contentId = actionCommad.substring(actionCommad.indexOf("contentId=")+10);
			}
			long contentIdLong = data.getContentId();
			// Only content links take the parsed id and write it back to the item.
			if (actionCommad.startsWith("adding://adco/content")) {
				if (!TextUtils.isEmpty(contentId)) {
					contentIdLong = Integer.valueOf(contentId);
					data.setContentId(contentIdLong); // update content id
				}
			}
			mContentId = contentIdLong;
			mAdId = data.getAdID();
			final int clickPositionIndex = mPositionIndex;
			final long clickContentId = mContentId;
			final int clickAdId = mAdId;
			
			switch (data.getFeedType()) {
			case YmkkFeedData.FEED_TYPE_VIDEO:
			case YmkkFeedData.FEED_TYPE_ARTICAL:
			case YmkkFeedData.FEED_TYPE_ARTICAL_UNION:
				new Thread(new Runnable() {
					@Override
					public void run() {
						AdUtils.contentClick(context, mCid, clickPositionIndex, clickContentId);
					}
				}).start();
				break;
			case YmkkFeedData.FEED_TYPE_AD:
				new Thread(new Runnable() {
					@Override
					public void run() {
						AdUtils.adClick(context, mCid, clickPositionIndex, clickAdId);
					}
				}).start();
				break;

			default:
				break;
			}

			// Routing by prefix matches mOnItemClickListener, including the position and ad id
			// passed to the article screen.
			if (actionCommad.startsWith("adding://adco/content")) {
				Intent articalIntent = YmkkArticalActivity.getOpenArticalIntent(data, mCid, mPositionIndex, mAdId, context);
				context.startActivity(articalIntent);
			} else if (actionCommad.startsWith("adding://adco/webview")) {
				try {
					Intent intent = new Intent();
					intent.setClass(context, YmkkWebViewActivity.class);
                    String url = actionCommad.substring(actionCommad.indexOf("url=")+4);
					
                    url = URLDecoder.decode(url, "utf-8");
                    intent.putExtra("url", url);
                    intent.putExtra("artical_content_id", contentIdLong);
        			intent.putExtra("artical_feed_type", data.getFeedType());
        			intent.putExtra("artical_channel_id", mCid);
        			intent.putExtra("artical_postion_index", mPositionIndex);
                    if (data.getFeedType() == YmkkFeedData.FEED_TYPE_AD) {
                    	intent.putExtra("artical_ad_id", mAdId);
    				}
                    context.startActivity(intent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} else if (actionCommad.startsWith("adding://adco/adTool")) {
				//adding://adco/adTool?toolId=
				String contentIdStr = actionCommad.substring(actionCommad.indexOf("toolId=")+7);
				int toolId = TextUtils.isEmpty(contentIdStr) ? 0 : Integer.valueOf(contentIdStr);
				if(toolId != 0){
					CommonUtil.toolsClick(context, toolId);
				}
				
			}
		}
	};
	
	/**
	 * Taps on a row's title area open the channel list of the item's media source, passing its
	 * media id; the item is neither marked read nor reported.
	 */
	private View.OnClickListener mOnItemTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			YmkkFeedData data = (YmkkFeedData) v.getTag();
			long mediaId = data.getMediaId();
			final Context context = v.getContext();
			mContext = context;
			Intent intent = new Intent(context, SubscribeChannelArticleListActivity.class);
			intent.putExtra("mediaId", mediaId);
			context.startActivity(intent);

		}
	};

	/**
	 * Reports every ad tap as an ad click on a new thread, then either lets the native ad object
	 * handle the tap or opens a content link itself.
	 */
	private View.OnClickListener mOnAdItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final YmkkFeedData data = (YmkkFeedData) v.getTag();

			if (TextUtils.isEmpty(mFilterKeyWords)) {
				mPositionIndex = mData.indexOf(data);
			} else {
				mPositionIndex = mFilteredData.indexOf(data);
			}
			final Context context = v.getContext();
			mContext = context;
			long contentIdLong = data.getContentId();
			mContentId = contentIdLong;
			mAdId = data.getAdID();
			final int clickPositionIndex = mPositionIndex;
			final int clickAdId = mAdId;
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					AdUtils.adClick(context, mCid, clickPositionIndex, clickAdId);
				}
			}).start();
			
			// For agent id "1" the native object handles the click; when none is loaded the tap is
			// only reported.
			if (data.getAdAgId().equals("1")) {
				NativeADDataRef adDataRef = data.getNativeADDataRef();
				if (null != adDataRef) {
					adDataRef.onClicked(v);
				}
			} else {
				// Other ads open only content links; any other command is reported but opens
				// nothing.
				if (data.getActionCommand().startsWith("adding://adco/content")) {
					Intent articalIntent = YmkkArticalActivity.getOpenArticalIntent(data, mCid, mPositionIndex, mAdId, context);
					context.startActivity(articalIntent);
				}
			}

		}
	};
	/**
	 * Last-tap state written by the click listeners; the reporting threads use their own copies
	 * taken at tap time.
	 */
	private Context mContext;
	private int mPositionIndex;
	private long mContentId;
	private int mAdId;

	/**
	 * All title text goes through CommonUtil.setLabelText.
	 */
	private void setLabelText(TextView textView, String text) {
		CommonUtil.setLabelText(textView, text);
	}

	/**
	 * Should be called with the screen width before big-picture and ad rows are bound, so their
	 * images are sized from it; otherwise they keep their layout size.
	 */
	public void init(int windowWidth) {
		mWindowWidth = windowWidth;
	}
}
