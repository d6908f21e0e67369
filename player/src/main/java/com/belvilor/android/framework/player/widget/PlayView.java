package com.belvilor.android.framework.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belvilor.android.framework.player.model.Video;
import com.belvilor.android.framework.player.utils.CommonUtil;
import com.belvilor.android.framework.player.utils.LogUtil;

/**
 * Plays a Video's first play URL with Android's MediaPlayer on this surface. Playback starts as soon as
 * the player is prepared; the listeners set here are then told, and again when the video completes. The
 * MediaController handed in shows and drives the playback.
 */
public class PlayView extends SurfaceView implements SurfaceHolder.Callback {

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private boolean mPrepared;
	private MediaController mMediaController;
	// the controller view (gestures) this view sits in
	private View mPlayController;
	/** 0: the play controller takes touch gestures; other modes leave touches alone. */
	private int mPlayMode;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	public PlayView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public PlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	/** Plays the video's first URL; a null video (its info could not be fetched) or one without URLs plays nothing. */
	public void play(Video video) {
		if (video == null || CommonUtil.isEmpty(video.urls)) {
			return;
		}
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		try {
			mMediaPlayer.setDataSource(video.urls.get(0).url);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// a URL the player cannot open
			LogUtil.e(e);
		}
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mPrepared = true;
			mp.start();
			if (mMediaController != null) {
				mMediaController.show();
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mMediaController != null) {
				mMediaController.show();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		controller.setPlayView(this);
	}

	public void setPlayController(View playController) {
		mPlayController = playController;
	}

	/** Sets the touch mode (see mPlayMode) and whether the control bar shows. */
	public void setPlayMode(int mode, boolean showController) {
		mPlayMode = mode;
		if (mMediaController != null) {
			mMediaController.setVisibility(showController ? View.VISIBLE : View.GONE);
		}
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	/** Length in milliseconds, 0 until prepared. */
	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	/** Position in milliseconds, 0 until prepared. */
	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
