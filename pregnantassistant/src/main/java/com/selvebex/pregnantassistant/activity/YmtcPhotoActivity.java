/*
 * Parses the urls extra into a list of strings and pages through them with a ViewPager. Each page
 * is an ImageView loaded by Universal Image Loader. A page-change listener keeps an "n/total"
 * label in step with the pager. The start index is clamped to the list before it is applied, and
 * tapping any page closes the activity.
 */
package com.selvebex.pregnantassistant.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvebex.pregnantassistant.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * A post's photos full screen, one at a time (swipe for the next), starting at the one tapped. Extras: type
 * TYPE_VIEW, ID (the photo's index) and urls (the post's JSON array of photo URLs). A tap closes it.
 */
public class YmtcPhotoActivity extends FragmentActivity {
	public static final int TYPE_VIEW = 580914;
	private ArrayList<String> urls = new ArrayList<String>();
	private TextView ymtc_photo_index_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_photo);
		// A missing urls extra (null passed to JSONArray) or malformed JSON is caught. Entries
		// parsed before the failure stay in the list, and with none the pager has no pages.
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra("urls"));
			for (int i = 0; i < array.length(); i++) {
				urls.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		ymtc_photo_index_tv = (TextView) findViewById(R.id.ymtc_photo_index_tv);
		ViewPager pager = (ViewPager) findViewById(R.id.ymtc_photo_vp);
		pager.setAdapter(new PhotoPagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Clamps the index. For example, ID 7 with 3 urls gives 2 and a negative ID gives 0. With
		// an empty list, min yields -1 and max lifts it to 0.
		int index = Math.max(0, Math.min(getIntent().getIntExtra("ID", 0), urls.size() - 1));
		pager.setCurrentItem(index);
		// Selecting the page that is already current, such as 0, reports no selection, so the
		// label is also set here.
		showIndex(index);
	}

	private void showIndex(int position) {
		// The position is zero-based but shown one-based, so position 0 of 3 reads "1/3". An empty
		// list shows nothing.
		ymtc_photo_index_tv.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
	}

	private class PhotoPagerAdapter extends PagerAdapter {
		/**
		 * Shared by all pages. It shows placeholders while loading, for an empty URL and on
		 * failure, and caches in memory and on disk so swiping back does not download again.
		 */
		private final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading).showImageForEmptyUri(R.drawable.image_empty)
				.showImageOnFail(R.drawable.image_error).cacheInMemory(true).cacheOnDisk(true).build();

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(YmtcPhotoActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(urls.get(position), image, options);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added when the pager lets the page go.
			container.removeView((View) object);
		}
	}
}
