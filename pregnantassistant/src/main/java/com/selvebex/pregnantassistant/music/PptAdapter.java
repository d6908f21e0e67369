/*
 * Shows the slide items of the music screen in a RecyclerView and loads image items through a
 * shared image loader. Alongside the items it keeps a list of their non-empty data strings. When
 * an item is tapped, its tag is looked up in that list, and the whole list is handed to the detail
 * screen with that position. setData and the list constructor fill both lists, and binding calls
 * updateUI for each row.
 */
package com.selvebex.pregnantassistant.music;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class PptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The loader, options and listener are static, so all adapters share them; images are cached
	 * in memory and on disk, with set drawables for empty URIs and failures.
	 */
	protected static ImageLoader mImageLoader = ImageLoader.getInstance();
	protected static DisplayImageOptions mDisplayOption = new DisplayImageOptions.Builder()
			.considerExifParams(true).showImageForEmptyUri(R.drawable.image_empty)
			.showImageOnFail(R.drawable.image_error).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
	protected static ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	private ArrayList<MessageData> mPpts;
	/**
	 * Holds the non-empty data strings of items of every type, in item order; this is the list
	 * sent to the detail screen.
	 */
	private ArrayList<String> mUrls = new ArrayList<String>();

	/**
	 * Copies the items into the adapter's own list and rebuilds mUrls; it does not notify the
	 * RecyclerView, so the caller has to.
	 */
	public void setData(ArrayList<MessageData> dataset) {
		this.mPpts.clear();
		this.mPpts.addAll(dataset);
		mUrls.clear();
		for (MessageData messageData : mPpts) {
			if (messageData != null) {
				String url = messageData.getData();
				if (!TextUtils.isEmpty(url)) {
					mUrls.add(url);
				}
			}
		}
	}

	public ArrayList<MessageData> getData() {
		return this.mPpts;
	}

	public PptAdapter() {
		mPpts = new ArrayList<MessageData>();
	}

	// Provide a suitable constructor (depends on the kind of dataset)
	public PptAdapter(ArrayList<MessageData> dataset) {
		mPpts = new ArrayList<MessageData>();
		mPpts.clear();
		// Keeps the caller's list itself, not a copy. mUrls is built from it here.
		mPpts = dataset;
		for (MessageData messageData : mPpts) {
			if (messageData != null && !TextUtils.isEmpty(messageData.getData())) {
				mUrls.add(messageData.getData());
			}
		}
	}

	/**
	 * updateUI sets the row's tag. indexOf returns the first match, so two items with the same
	 * data both open at the first one's position.
	 */
	private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View itemView) {
			if (itemView.getTag() instanceof MessageData) {
				MessageData msgData = (MessageData) itemView.getTag();
				if (msgData != null) {
					String url = msgData.getData();
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(itemView.getContext(), MusicPptDetailActivity.class);
						intent.putExtra("position", mUrls.indexOf(url));
						intent.putStringArrayListExtra("urls", mUrls);
						itemView.getContext().startActivity(intent);
					}
				}

			}
		}
	};

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
		// Inflated without a parent, so the inflater does not apply layout params from the item's
		// root.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_ppt_list_item, null);
		return new PptHolder(v);
	}

	public class PptHolder extends RecyclerView.ViewHolder {
		private View itemView;
		private ImageView pptIv;

		public PptHolder(View listItem) {
			super(listItem);
			itemView = listItem;
			pptIv = (ImageView) itemView.findViewById(R.id.ppt_item_iv);
			itemView.setOnClickListener(mOnItemClickListener);
		}

		public void updateUI(MessageData data) {
			itemView.setTag(data);
			// Only type 4 loads an image; other types and null items clear the image view.
			switch (data != null ? data.getType() : 0) {
			// 图片消息
			case 4:
				mImageLoader.displayImage(data.getData(), pptIv, mDisplayOption, mAnimateFirstListener);
				break;
			default:
				mImageLoader.cancelDisplayTask(pptIv);
				pptIv.setImageDrawable(null);
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		return mPpts.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Each row is a PptHolder, since onCreateViewHolder creates only that type.
		PptHolder pptHolder = (PptHolder) holder;
		pptHolder.updateUI(mPpts.get(position));
	}

	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so all adapters share it; URIs are never removed, so each one
		 * fades in only the first time it loads in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms on first display only; later loads of the same URI
					// appear without fading.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
