/*
 * Shows a list of MessageData items in a RecyclerView, picking one of three row layouts from each
 * item's getType() value: 6 gives an audio row, 4 an image row and 2 a text row. Each holder
 * writes its item into the row view's tag and shares one click listener, so a registered
 * MyItemClickListener can read the clicked item back from the view. setCurrPosition moves a single
 * highlight between rows by toggling the items' selected flags, and the audio row colours its
 * bubble from that flag. Images load through the shared ImageLoader singleton, which fades in only
 * the first display of each URI.
 */
package com.selvebex.pregnantassistant.music;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<ViewHolder> {

	/**
	 * Owned by the adapter: setData and the constructor copy into it, but getData hands out this
	 * same list, so changes made through it reach the rows directly.
	 */
	private ArrayList<MessageData> mComments = new ArrayList<MessageData>();
	/**
	 * Static, so every adapter instance shares one loader and one option set: empty URIs show
	 * image_empty, failed loads show image_error, and results are cached in memory and on disk.
	 */
	protected static ImageLoader mImageLoader = ImageLoader.getInstance();
	protected static DisplayImageOptions mDisplayOption = new DisplayImageOptions.Builder()
			.considerExifParams(true).showImageForEmptyUri(R.drawable.image_empty)
			.showImageOnFail(R.drawable.image_error).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Also static, so its record of already-shown URIs is shared by all adapters.
	 */
	protected static ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Highlight colour for the selected audio row, parsed with Color.parseColor when bound; an
	 * empty value leaves the bubble colour unchanged.
	 */
	private String mColor = "#216997";
	private MyItemClickListener mItemClickListener;
	/**
	 * Index of the highlighted row, or -1 when none is highlighted.
	 */
	private int mCurrPosition = -1;

	public CommentsAdapter() {
	}

	/**
	 * Copies the elements, so later changes to the passed list do not reach the adapter.
	 */
	public CommentsAdapter(ArrayList<MessageData> dataset) {
		mComments.clear();
		mComments.addAll(dataset);
	}

	public void setData(ArrayList<MessageData> dataset) {
		mComments.clear();
		mComments.addAll(dataset);
	}

	public void setColor(String color) {
		mColor = color;
	}

	/**
	 * Finds the first item whose originalMessageId equals id, unselects the old row, selects the
	 * new one and redraws only those two rows. With ids [10, 20, 30], a current position of 0 and
	 * id 30, row 0 is cleared, row 2 is set and mCurrPosition becomes 2; an id that is not found
	 * only clears the old row and leaves mCurrPosition at -1.
	 */
	public void setCurrPosition(long id) {
		int newPosition = -1;

		for (int i = 0; i < mComments.size(); i++) {
			long mId = mComments.get(i).getOriginalMessageId();
			if (id == mId) {
				newPosition = i;
				break;
			}
		}

		// The size check guards a position that went stale after setData shrank the list.
		if (mComments.size() > mCurrPosition && mCurrPosition != -1) {
			mComments.get(mCurrPosition).setSelected(false);
			notifyItemChanged(mCurrPosition);
		}
		if (mComments.size() > newPosition && newPosition != -1) {
			mComments.get(newPosition).setSelected(true);
			notifyItemChanged(newPosition);
		}
		mCurrPosition = newPosition;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<MessageData> getData() {
		return mComments;
	}

	/**
	 * The view type is the message's own type, so both switches below key on the same values 6, 4
	 * and 2.
	 */
	@Override
	public int getItemViewType(int position) {
		return mComments.get(position).getType();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

		View view = null;
		ViewHolder holer = null;
		switch (viewtype) {
		case 6:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_comments_list_item_audio, null);
			holer = new AudioHolder(view);
			break;
		case 4:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_comments_list_item_ppt, null);
			holer = new PptHolder(view);
			break;
		case 2:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_comments_list_item_comments, null);
			holer = new CommentsHolder(view);
			break;
		}
		return holer;
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * One listener for all rows; the row's tag holds its MessageData, set in each updateUI, so the
	 * callback can reach the item through v.getTag().
	 */
	private OnClickListener mOnItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(v);
			}
		}
	};

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
		case 6:
			((AudioHolder) holder).updateUI(position);
			break;
		case 4:
			((PptHolder) holder).updateUI(mComments.get(position));
			break;
		case 2:
			((CommentsHolder) holder).updateUI(mComments.get(position));
			break;
		}
	}

	@Override
	public int getItemCount() {
		return mComments.size();
	}

	public class AudioHolder extends ViewHolder {

		private View itemView;
		private TextView fromTv;
		private TextView commentsTv;

		public AudioHolder(View listItem) {
			super(listItem);
			this.itemView = listItem;
			this.fromTv = (TextView) itemView.findViewById(R.id.comment_item_fromname_tv);
			this.commentsTv = (TextView) itemView.findViewById(R.id.comment_item_content_tv);
			itemView.setOnClickListener(mOnItemClickListener);
		}

		/**
		 * Takes a position rather than an item and reads mComments itself, so it binds whatever is
		 * at that index when called.
		 */
		public void updateUI(int position) {
			MessageData data = mComments.get(position);
			itemView.setTag(data);
			// mutate() gives this row its own drawable state; without it, recolouring could spread
			// to other views that share the same background.
			GradientDrawable gradientDrawable = (GradientDrawable) commentsTv.getBackground().mutate();
			if (data.isSelected()) {
				// A selected row with an empty mColor keeps whatever colour its drawable already
				// had.
				if (!TextUtils.isEmpty(mColor)) {
					gradientDrawable.setColor(Color.parseColor(mColor));
				}
			} else {
				gradientDrawable.setColor(Color.parseColor("#98999a"));
			}
			commentsTv.setBackgroundDrawable(gradientDrawable);

			// Empty or null nicknames fall back to "from", and a colon is always appended, so
			// "Anna" becomes "Anna:".
			String fromNickName = data.getFromNickname();
			if (TextUtils.isEmpty(fromNickName)) {
				fromNickName = "from";
			}
			fromNickName = fromNickName + ":";
			fromTv.setText(fromNickName);
			// The content duration is shown with an "S" suffix, so a durationC of 12 reads "12S".
			String time = data.getDurationC() + "S";
			commentsTv.setText(time);
		}
	}

	public class PptHolder extends ViewHolder {

		private View itemView;
		private TextView fromTv;
		private ImageView pptIv;

		public PptHolder(View listItem) {
			super(listItem);
			this.itemView = listItem;
			this.fromTv = (TextView) itemView.findViewById(R.id.comment_item_fromname_tv);
			this.pptIv = (ImageView) itemView.findViewById(R.id.comment_item_iv);
			itemView.setOnClickListener(mOnItemClickListener);
		}

		public void updateUI(MessageData data) {
			itemView.setTag(data);
			String fromNickName = data.getFromNickname();
			if (TextUtils.isEmpty(fromNickName)) {
				fromNickName = "from";
			}
			fromNickName = fromNickName + ":";
			fromTv.setText(fromNickName);
			// getData() holds the image URI for this row; the animate listener fades the image in
			// only on its first load.
			mImageLoader.displayImage(data.getData(), pptIv, mDisplayOption, mAnimateFirstListener);
		}
	}

	public class CommentsHolder extends ViewHolder {

		private View itemView;
		private TextView fromTv;
		private TextView commentsTv;

		public CommentsHolder(View listItem) {
			super(listItem);
			this.itemView = listItem;
			this.fromTv = (TextView) itemView.findViewById(R.id.comment_item_fromname_tv);
			this.commentsTv = (TextView) itemView.findViewById(R.id.comment_item_content_tv);
			itemView.setOnClickListener(mOnItemClickListener);
		}

		public void updateUI(MessageData data) {
			itemView.setTag(data);
			String fromNickName = data.getFromNickname();
			if (TextUtils.isEmpty(fromNickName)) {
				fromNickName = "from";
			}
			fromNickName = fromNickName + ":";
			fromTv.setText(fromNickName);
			String content = data.getData();
			if (TextUtils.isEmpty(content)) {
				content = "content";
			}
			// The text is parsed as HTML, so markup in the message is rendered instead of shown;
			// empty content shows the word "content".
			commentsTv.setText(Html.fromHtml(content));
		}
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading in this process; later
	 * loads of the same URI appear at once.
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because loader callbacks and the UI may touch it; it only grows, holding
		 * each URI once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
}
