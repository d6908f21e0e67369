/*
 * Custom layout that wraps a PlayView and its MediaController and turns touch gestures into player
 * controls. In play mode 0, touches go to ControllerGestures, whose listener captures baselines at
 * gesture start. A left-side vertical slide then sets window brightness, a right-side one sets
 * music-stream volume, and a horizontal slide sets a seek target applied only at gesture end. Each
 * adjustment shows its own overlay and hides the other two, and a delayed handler message hides
 * the seek overlay. The view must be created with an Activity context.
 */
package com.belvilor.android.iplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.player.utils.StringUtil;
import com.belvilor.android.framework.player.widget.MediaController;
import com.belvilor.android.framework.player.widget.PlayView;
import com.belvilor.android.iplayer.R;

import java.text.NumberFormat;

/**
 * 播放器控制，包括：手势亮度调节，音量调整；手势移动调整播放进度
 * 
 */
public class PlayController extends RelativeLayout {
	private static final int MSG_HIDE_OPERATION_VOLLUM = 3000;
	private static final int MSG_HIDE_OPERATION_TIMING = 3001;
	private static final int MSG_HIDE_OPERATION_BRIGHTNESS = 3002;
	// 手势
	private ControllerGestures mGestures;
	private MediaController mMediaController;
	private TextView tv_drag_time;
	private ImageView iv_drag_forward;
	private ImageView iv_drag_back;
	private TextView tv_brightness_percent;
	private ImageView iv_brightness;
	private TextView tv_volume_percent;
	private ImageView iv_volume;
	private int mVolume = 0;
	private int mMaxVolume;
	/**
	 * Brightness and volume baselines read in onGestureBegin; slide offsets are added to these,
	 * not to the current value.
	 */
	private float mBrightness = 0.01f;
	/**
	 * Seek target from the latest horizontal slide, applied by onGestureEnd only while
	 * mPositionChanged is true.
	 */
	private long mNewPosition;
	private boolean mPositionChanged;
	// 宿主Activity
	private Activity mContext;
	private AudioManager mAM;
	private Handler mHandler;
	private PlayView mPlayView;// 播放
	private LinearLayout ll_timing;
	private LinearLayout ll_brightness;
	private LinearLayout ll_volume_center;
	public PlayController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PlayController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayController(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化控制
	 */
	private void init(Context context) {
		// Throws ClassCastException unless the view is inflated with an Activity context, whose
		// window the brightness changes use.
		mContext = (Activity) context;
		mHandler = new MHandler();
		LayoutInflater.from(context).inflate(R.layout.include_play_controller, this);
		mPlayView = (PlayView) findViewById(R.id.buffer);
		mMediaController = (MediaController) findViewById(R.id.video_controller);
		mPlayView.setMediaController(mMediaController);
		mPlayView.setPlayController(this);
		tv_drag_time = (TextView) findViewById(R.id.tv_drag_time);
		iv_drag_forward = (ImageView) findViewById(R.id.iv_drag_forward);
		iv_drag_back = (ImageView) findViewById(R.id.iv_drag_back);
		ll_timing = (LinearLayout) findViewById(R.id.ll_timing);
		tv_brightness_percent = (TextView) findViewById(R.id.tv_brightness_percent);
		iv_brightness = (ImageView) findViewById(R.id.iv_brightness);
		ll_brightness = (LinearLayout) findViewById(R.id.ll_brightness);
		tv_volume_percent = (TextView) findViewById(R.id.tv_volume_percent);
		iv_volume = (ImageView) findViewById(R.id.iv_volume);
		ll_volume_center = (LinearLayout) findViewById(R.id.ll_volume_center);
		mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Used to scale a slide percent into volume steps.
		mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGestures = new ControllerGestures(mContext);
		mGestures.setTouchListener(mTouchListener);
	}
	
	public PlayView getPlayView() {
		return mPlayView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if(mPlayView.getPlayMode() == 0) {
			// Keeps a parent, such as a scrolling container, from taking over the drag; true is
			// returned so the rest of the gesture's events keep arriving.
			getParent().requestDisallowInterceptTouchEvent(true);
			mGestures.onTouchEvent(event);
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	// 手势处理
	private ControllerGestures.TouchListener mTouchListener = new ControllerGestures.TouchListener() {
		@Override
		public void onSingleTap() {}
		@Override
		public void onMidVertical() {}
		@Override
		public void onDoubleTap() {}
		@Override
		public void onLongPress() {}
		@Override
		public void onScale(float scaleFactor, int stage) {}
		@Override
		public void onGestureBegin() {
			// 计算当前亮度和音量
			mBrightness = mContext.getWindow().getAttributes().screenBrightness;
			mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
			mNewPosition = mPlayView.getDuration();
			// A negative screenBrightness means the window follows the system setting, so the
			// slide starts from 0.5.
			if (mBrightness <= 0.00f) {
				mBrightness = 0.50f;
			} 
			if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			} 
			if (mVolume < 0) {
				mVolume = 0;
			} 
		}
		@Override
		public void onGestureEnd() {
			// The seek happens once, at the end, and the flag is cleared so a later gesture
			// without a horizontal slide does not seek again; the timing overlay is left to its
			// delayed hide message.
			if(mPositionChanged) {
				// 移动播放进度
				mPlayView.seekTo((int) mNewPosition);
			}
			mPositionChanged = false;
			ll_brightness.setVisibility(GONE);
			ll_volume_center.setVisibility(GONE);
		}
		@Override
		public void onLeftSlide(float percent) {
			setBrightness(mBrightness + percent);
			// Reads the window value back, so the overlay shows the clamped brightness: a baseline
			// of 0.5 plus 0.7 becomes 1.0 and shows 100%.
			setBrightnessScale(mContext.getWindow().getAttributes().screenBrightness);
		}
		@Override
		public void onRightSlide(float percent) {
			// Example with 15 volume steps and a baseline of 5: percent 0.3 gives (int)4.5 = 4, so
			// index 9; percent -0.5 gives -7 + 5 = -2, which setVolume clamps to 0.
			int index = (int) (mMaxVolume * percent)
					+ mVolume;
			setVolume(index);
		}
		@Override
		public void onHorizontalSlide(float percent, boolean isFromLeft) {
			setTimlingScale(percent, isFromLeft);
		}
	};

	private void setVolume(int index) {
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}

		// 变更声音
		mAM.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		setVolumeScale((float)index/mMaxVolume);
	}
	
	private void setVolumeScale(float scale) {
		ll_timing.setVisibility(GONE);
		ll_brightness.setVisibility(GONE);
		ll_volume_center.setVisibility(VISIBLE);
		tv_volume_percent.setText(coverPercent(scale));
		// Exactly zero only when the clamped index is 0, which shows the mute icon.
		if(scale == 0) {
			iv_volume.setImageResource(R.drawable.bg_player_mute);
		} else {
			iv_volume.setImageResource(R.drawable.bg_player_volume);
		}
	}
	
	private void setBrightness(float scale) {
		WindowManager.LayoutParams lp = mContext
				.getWindow().getAttributes();
		lp.screenBrightness = scale;
		// Kept within 0.01 to 1.0, so the override never returns to the negative follow-system
		// value.
		if (lp.screenBrightness > 1.0f) {
			lp.screenBrightness = 1.0f;
		} else if (lp.screenBrightness < 0.01f) {
			lp.screenBrightness = 0.01f;
		}

		// 变更亮度
		mContext.getWindow().setAttributes(lp);
	}

	private void setBrightnessScale(float scale) {
		ll_timing.setVisibility(GONE);
		ll_volume_center.setVisibility(GONE);
		ll_brightness.setVisibility(VISIBLE);
		tv_brightness_percent.setText(coverPercent(scale));
		if(scale <= 0.01f) {
			iv_brightness.setImageResource(R.drawable.bg_player_darkness);
		} else {
			iv_brightness.setImageResource(R.drawable.bg_player_brightness);
		}
	}
	
	private void setTimlingScale(float percent, boolean isFromLeft) {
		long duration = mPlayView.getDuration();
		long current = mPlayView.getCurrentPosition();
		// Example: duration 600000 ms, position 120000 ms and percent 0.1 give a target of 180000
		// ms. A target past the end is ignored and leaves the previous target and overlay
		// untouched; a target before the start becomes 0.
		long newPosition = (long) (duration * percent) + current;
		if (newPosition > duration) {// 容错处理
			return;
		}
		if (newPosition < 0) {
			newPosition = 0;
		}
		mNewPosition = newPosition;
		mPositionChanged = true;
		
		ll_brightness.setVisibility(GONE);
		ll_volume_center.setVisibility(GONE);
		ll_timing.setVisibility(VISIBLE);
		// Shows the target time, or zero while playback is still at position 0.
		tv_drag_time.setText(StringUtil.generateTime(Math.abs(current == 0 ? 0 : newPosition)));
		iv_drag_back.setVisibility(isFromLeft ? GONE : VISIBLE);
		iv_drag_forward.setVisibility(isFromLeft ? VISIBLE : GONE);
		
		// Replacing the pending hide message means the overlay disappears 500 ms after the last
		// slide event, not the first.
		mHandler.removeMessages(MSG_HIDE_OPERATION_TIMING);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_TIMING, 500);
	}
	
	private String coverPercent(float brightness) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		// Whole percent only: 0.456 becomes 46%, formatted for the default locale.
		nf.setMaximumFractionDigits(0);
		return nf.format(brightness);
	}

	/**
	 * Handler处理消息
	 * 
	 */
	private class MHandler extends Handler {
		/**
		 * Created in init with no looper argument, so messages are handled on the thread that
		 * built the view.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_OPERATION_VOLLUM:
				ll_volume_center.setVisibility(View.GONE);
				break;
			case MSG_HIDE_OPERATION_BRIGHTNESS:
				ll_brightness.setVisibility(View.GONE);
				break;
			case MSG_HIDE_OPERATION_TIMING:
				ll_timing.setVisibility(View.GONE);
				break;
			}
		}
	}
}
