/*
 * Keeps a horizontal control bar in step with a PlayView. A refresh loop on a handler redraws
 * progress and time once a second while playing. The loop stops when playback stops or a drag
 * begins, and show() restarts it after each user action or player event. setPlayView must come
 * before any of this, because every path reads mPlayView.
 */
package com.belvilor.android.framework.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.player.utils.StringUtil;

/**
 * The player's control bar: play/pause, a seek bar and "played/total" time of the PlayView it is handed
 * to. Controls given in the layout (e.g. previous and next buttons) stay in the bar after these.
 */
public class MediaController extends LinearLayout {

	private static final int SHOW_PROGRESS = 1;

	private PlayView mPlayView;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mTime;
	private boolean mDragging;

	public MediaController(Context context) {
		super(context);
		init(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mPauseButton = new ImageButton(context);
		mPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayView.isPlaying()) {
					mPlayView.pause();
				} else {
					mPlayView.start();
				}
				show();
			}
		});
		addView(mPauseButton);
		mProgress = new SeekBar(context);
		// Progress is in thousandths of the duration: 30 s played of 120 s gives 250.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		addView(mProgress, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		mTime = new TextView(context);
		addView(mTime);
	}

	void setPlayView(PlayView playView) {
		mPlayView = playView;
	}

	/** Brings the buttons and the progress up to date, and keeps the progress moving while playing. */
	void show() {
		mPauseButton.setImageResource(mPlayView.isPlaying() ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
		// Removing first keeps a single loop alive; without it each show() would start another
		// once-a-second chain.
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	private void setProgress() {
		int position = mPlayView.getCurrentPosition();
		int duration = mPlayView.getDuration();
		// Duration is 0 until the player is prepared, so the bar is left where it is instead of
		// dividing by zero.
		if (duration > 0) {
			// The long factor keeps 1000 * position from overflowing int once the position passes
			// about 35 minutes.
			mProgress.setProgress((int) (1000L * position / duration));
		}
		mTime.setText(StringUtil.generateTime(position) + "/" + StringUtil.generateTime(duration));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While the thumb is held, updates are skipped so they don't move it, and the chain
			// ends; onStopTrackingTouch calls show() to resume it.
			if (msg.what == SHOW_PROGRESS && !mDragging) {
				setProgress();
				if (mPlayView.isPlaying()) {
					sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
				}
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (fromUser) {
				// Only moves made by the user seek: progress 500 on a 120000 ms video seeks to
				// 60000 ms.
				mPlayView.seekTo((int) ((long) mPlayView.getDuration() * progress / 1000));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			show();
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops any pending refresh so the loop ends once the bar leaves the window.
		mHandler.removeMessages(SHOW_PROGRESS);
	}
}
