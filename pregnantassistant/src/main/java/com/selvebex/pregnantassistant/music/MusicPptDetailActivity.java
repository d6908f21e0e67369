/*
 * Shows a full-screen pager over the intent's image URLs. Each page's ImageView is built when the
 * pager asks for it and loaded through the shared ImageLoader, and tapping any image closes the
 * screen. The label follows onPageSelected and is also set once after the starting page is chosen,
 * so it is correct even when no page change is reported.
 */
package com.selvebex.pregnantassistant.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvebex.pregnantassistant.R;

import java.util.ArrayList;

/**
 * The lesson's slides full screen, one a page, opened at the tapped one (extras "position" and "urls",
 * from PptAdapter); the label shows "n/N".
 */
public class MusicPptDetailActivity extends Activity {

	private ArrayList<String> mUrls;
	private TextView mIndexTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_ppt_detail);
		// A missing extra becomes an empty list, so getCount and the label read a list rather than
		// null.
		mUrls = getIntent().getStringArrayListExtra("urls");
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		// Shows placeholders for an empty URL or a failed load, and keeps loaded images in the
		// memory and disk caches when pages are rebuilt.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_empty).showImageOnFail(R.drawable.image_error)
				.cacheInMemory(true).cacheOnDisk(true).build();
		mIndexTv = (TextView) findViewById(R.id.ppt_detail_index_tv);
		ViewPager pager = (ViewPager) findViewById(R.id.ppt_detail_vp);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(container.getContext());
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				ImageLoader.getInstance().displayImage(mUrls.get(position), image, options);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager drops are removed here. Without this they would stay in the
				// container.
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		// position counts from 0, so page index 2 of 5 reads "3/5".
		mIndexTv.setText((position + 1) + "/" + mUrls.size());
	}
}
