/*
 * Shows an advertisement over an article web view, using parameters read from the web view's page
 * provider, and acts only when adAgId is "1". perform() reports onStart, then reports onFailed and
 * onComplete if the web view or context is missing; otherwise it reports onSuccess and onComplete
 * right after starting the ad request, before any ad arrives. adPosType "2" builds a banner at
 * once. adPosType "1" requests one native ad, and MyNativeAdListener later passes it to
 * showNativeAd. The image options built in perform() are shared state read by showNativeAd, so
 * perform() must run before any native ad is shown.
 */
package com.selvebex.pregnantassistant.owaction;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.openwebview.OWAction;
import com.selvebex.openwebview.OWObserver;
import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OWShowContentAdAction implements OWAction {
	/** 信息流广告 */
	public static final int NATIVE_AD_STYLE_FEED = 1;
	/** 横幅大广告 */
	public static final int NATIVE_AD_STYLE_BANNER = 2;
	/** 纵图 */
	public static final int NATIVE_AD_STYLE_BIG = 3;
	/** 左图 */
	public static final int NATIVE_AD_STYLE_SMALL = 4;

	private Context mContext;
	private OWWebView mWebView;
	private OWObserver mObserver;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public OWShowContentAdAction() {
		super();
	}

	/**
	 * Sets all three collaborators in one call; the no-argument constructor instead relies on the
	 * setters below, which must run before perform().
	 */
	public OWShowContentAdAction(OWWebView mWebView, OWObserver mObserver,
                                 Context mContext) {
		super();
		this.mWebView = mWebView;
		this.mObserver = mObserver;
		this.mContext = mContext;
	}

	@Override
	public void perform() {
		if (mObserver != null)
			mObserver.onStart(null);
		if (mWebView == null || mContext == null) {
			if (mObserver != null) {
				mObserver.onFailed(null);
				mObserver.onComplete(null);
			}
			return;
		} else {
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_empty)
					.showImageOnLoading(R.drawable.image_loading)
					.showImageOnFail(R.drawable.image_error).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new SimpleBitmapDisplayer()).build();
			// 展示广告
			String adAgId = mWebView.getPageProvider().get("adAgId");
			String posType = mWebView.getPageProvider().get("adPosType");

			// Any other adAgId, or a missing one, adds nothing to the view but still reaches the
			// onSuccess report below.
			if ("1".equals(adAgId)) {
				String adStyle = mWebView.getPageProvider().get("adStyle");
				String posId = mWebView.getPageProvider().get("adPosId");
				String yString = mWebView.getPageProvider().get("adYPos");
				int adTopMargin = 0;
				if (!TextUtils.isEmpty(yString)) {
					// Page values are in dp and are converted to pixels, truncated by the int
					// cast; for example adYPos "120.5" at density 2.0 gives 241. A missing value
					// leaves 0, and a non-numeric one throws NumberFormatException from
					// Float.valueOf.
					adTopMargin = (int) (Float.valueOf(yString) * mWebView.metrics.density);
				}
				String hString = mWebView.getPageProvider().get("adHeight");
				int h = 0;
				if (!TextUtils.isEmpty(hString)) {
					h = (int) (Float.valueOf(hString) * mWebView.metrics.density);
				}
				String wString = mWebView.getPageProvider().get("adWidth");
				int w = 0;
				if (!TextUtils.isEmpty(wString)) {
					w = (int) (Float.valueOf(wString) * mWebView.metrics.density);
				}
				if ("2".equals(posType)) {
					initBanner(adTopMargin, w, h, posId);
				} else if ("1".equals(posType)) {
					// A missing adStyle falls back to NATIVE_AD_STYLE_BIG; a non-numeric one
					// throws from Integer.valueOf.
					int adStyleI=NATIVE_AD_STYLE_BIG;
					if(!TextUtils.isEmpty(adStyle)){
						adStyleI=Integer.valueOf(adStyle);
					}
					initNtaiveAd(w, h, adTopMargin, adStyleI, posId);
				}

			}
		}

		if (mObserver != null) {
			mObserver.onSuccess(null);
			mObserver.onComplete(null);
		}

	}

	/**
	 * The layout values travel inside the listener, because the ad arrives later in onADLoaded and
	 * not as a return value.
	 */
	private void initNtaiveAd(int w, int h, int adTopMargin, int style,
                              String adId) {
		MyNativeAdListener adListener = new MyNativeAdListener();
		adListener.setStyle(w, h, adTopMargin, style);
		NativeAD nativeAD = new NativeAD(mContext, "YOUR_GDT_APP_ID", adId,
				adListener);
		int count = 1;
		nativeAD.loadAD(count);
	}

	@SuppressWarnings("deprecation")
	private void showNativeAd(int width, int height, int topMargin,
                              int adStyle, NativeADDataRef adItem) {
		FrameLayout frameLayout = new FrameLayout(mContext);

		View adView;
		// Only NATIVE_AD_STYLE_BIG gets the big layout; FEED, BANNER and any other value get the
		// small one.
		switch (adStyle) {
		case NATIVE_AD_STYLE_BIG:
			adView = View.inflate(mContext, R.layout.artical_nativead_big,
					null);
			break;
		case NATIVE_AD_STYLE_SMALL:
			adView = View.inflate(mContext, R.layout.artical_nativead_small,
					null);
			break;
		default:// 默认小图
			adView = View.inflate(mContext, R.layout.artical_nativead_small,
					null);
			break;
		}

		frameLayout.addView(adView);

		FrameLayout ymkk_artical_webview_fl = (FrameLayout) mWebView
				.getParent();
		// The web view's parent must be a FrameLayout. Adding the wrapper first is what gives it
		// FrameLayout.LayoutParams, so the cast below depends on this order.
		ymkk_artical_webview_fl.addView(frameLayout);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout
				.getLayoutParams();

		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// A negative y offset is taken as its absolute value, so the ad is always placed downward
		// from the top.
		params.topMargin = Math.abs(topMargin);
		frameLayout.setLayoutParams(params);

		RelativeLayout native_ad_rl = (RelativeLayout) adView
				.findViewById(R.id.native_ad_rl);
		ImageView native_ad_icon = (ImageView) adView
				.findViewById(R.id.native_ad_icon);
		TextView native_ad_title = (TextView) adView
				.findViewById(R.id.native_ad_title);
		TextView native_ad_description = (TextView) adView
				.findViewById(R.id.native_ad_description);

		// Reports the ad as exposed once its view is attached and the click target is known.
		adItem.onExposured(native_ad_rl);
		MAdClickListener adClickListener = new MAdClickListener();
		adClickListener.setValue(adItem, native_ad_rl);
		native_ad_rl.setOnClickListener(adClickListener);

		imageLoader.displayImage(adItem.getIconUrl(), native_ad_icon, options,
				animateFirstListener);
		native_ad_title.setText(adItem.getTitle());
		native_ad_description.setText(adItem.getDesc());
		// The second switch fills only style-specific views. Styles other than BIG and SMALL use
		// the small layout but leave its button image unset.
		switch (adStyle) {
		case NATIVE_AD_STYLE_BIG:
			ImageView native_ad_iv = (ImageView) adView
					.findViewById(R.id.native_ad_iv);
			imageLoader.displayImage(adItem.getImgUrl(), native_ad_iv, options,
					animateFirstListener);
			break;
		case NATIVE_AD_STYLE_SMALL:
			ImageView native_ad_btn = (ImageView) adView
					.findViewById(R.id.native_ad_btn);
			// The button shows a download image for app ads and a watch image for every other ad.
			if (adItem.isAPP()) {
				native_ad_btn.setImageResource(R.drawable.ad_download);
			} else {
				native_ad_btn.setImageResource(R.drawable.ad_watch);
			}
			break;

		default:
			break;
		}

	}

	private void initBanner(int adTopMargin, int w, int h, String adId) {
		// mContext must be an Activity here, or the cast throws ClassCastException.
		BannerView bv = new BannerView((Activity) mContext, ADSize.BANNER,
				"YOUR_GDT_APP_ID", adId);
		bv.setRefresh(30);
		bv.setShowClose(true);
		// Every callback is empty, so failures and closes are ignored and the wrapper frame stays
		// attached.
		bv.setADListener(new BannerADListener() {

			@Override
			public void onNoAD(int arg0) {
			}

			@Override
			public void onADReceiv() {

			}

			@Override
			public void onADOpenOverlay() {

			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADExposure() {

			}

			@Override
			public void onADClosed() {

			}

			@Override
			public void onADCloseOverlay() {

			}

			@Override
			public void onADClicked() {

			}
		});

		FrameLayout frameLayout = new FrameLayout(mContext);
		frameLayout.addView(bv);
		// bv has layout params only after being added to the frame; they take h, while the outer
		// frame below takes w and wraps its height. A missing adWidth gives a width of 0.
		ViewGroup.LayoutParams layoutParams = bv.getLayoutParams();
		layoutParams.height = h;
		bv.setLayoutParams(layoutParams);

		FrameLayout ymkk_artical_webview_fl = (FrameLayout) mWebView
				.getParent();
		ymkk_artical_webview_fl.addView(frameLayout);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout
				.getLayoutParams();

		params.width = w;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = Math.abs(adTopMargin);
		frameLayout.setLayoutParams(params);

		bv.loadAD();
	}

	@Override
	public void setWebView(OWWebView mWebView) {
		this.mWebView = mWebView;
	}

	@Override
	public void setObserver(OWObserver observer) {
		this.mObserver = observer;
	}

	@Override
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The fields hold -1 until setStyle runs; initNtaiveAd always calls it before the ad is
	 * requested.
	 */
	class MyNativeAdListener implements NativeAD.NativeAdListener {
		private int mWidth = -1;
		private int mHeight = -1;
		private int mTpMargin = -1;
		private int mStyle = -1;

		public void setStyle(int width, int height, int topMargin, int style) {
			mWidth = width;
			mHeight = height;
			mTpMargin = topMargin;
			mStyle = style;
		}

		@Override
		public void onADLoaded(List<NativeADDataRef> adItems) {
			if (adItems == null || (adItems.isEmpty())) {
				return;
			}
			// One view is added per returned item. Only one ad is requested, so this is normally a
			// single view.
			for (int i = 0; i < adItems.size(); i++) {
				NativeADDataRef adItem = adItems.get(i);
				showNativeAd(mWidth, mHeight, mTpMargin, mStyle, adItem);
			}
		}

		@Override
		public void onNoAD(int errorCode) {

		}

		@Override
		public void onADStatusChanged(NativeADDataRef adItem) {

		}
	}

	/**
	 * Forwards a tap on the ad area to the ad item, which handles the click itself.
	 */
	class MAdClickListener implements View.OnClickListener {

		private NativeADDataRef mAdItem;
		@SuppressWarnings("unused")
		private View mView;

		@Override
		public void onClick(View view) {
			mAdItem.onClicked(view);
		}

		private void setValue(NativeADDataRef adItem, View view) {
			mAdItem = adItem;
			mView = view;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so it is shared by all listeners and threads in the
		 * process. It grows by one entry for each distinct URI shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades an image in over 500 ms only the first time its URI loads in this process;
				// later loads of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
