/*
 * Screen that plays one video. It takes the Video passed in the "video" extra and fetches its full
 * info on a worker thread while a modal progress dialog shows. A main-thread Handler then closes
 * the dialog and starts playback in the PlayView held by the layout's PlayController. The prepared
 * and completion callbacks only log.
 */
package com.belvilor.android.iplayer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.belvilor.android.framework.player.lib.ParamBuilder;
import com.belvilor.android.framework.player.lib.WaquVideoLib;
import com.belvilor.android.framework.player.model.Video;
import com.belvilor.android.framework.player.utils.LogUtil;
import com.belvilor.android.framework.player.widget.PlayView;
import com.belvilor.android.iplayer.R;
import com.belvilor.android.iplayer.controller.PlayController;

public class VideoInfoActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		View.OnClickListener{
	private PlayView mPlayview;
	private ProgressDialog mDialog;
	private PlayController mPlayController;
	private ImageButton mPreBtn;
	private ImageButton mNextBtn;
	private Video mVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_video_desc);
		// Must run before requestData, whose worker thread reads mVideo.
		initExtra();
		mPlayController = (PlayController) findViewById(R.id.play_controller);
		mPlayview = mPlayController.getPlayView();
		mPreBtn = (ImageButton) findViewById(R.id.mediacontroller_play_pre);
		mNextBtn = (ImageButton) findViewById(R.id.mediacontroller_play_next);
		requestData();
		// Listeners are attached within onCreate, before the handler's message can be processed,
		// so they are in place when playback starts.
		requestListener();
	}

	private void initExtra() {
		mVideo = (Video) getIntent().getSerializableExtra("video");
	}

	private void requestListener() {
		mPlayview.setOnPreparedListener(this);
		mPlayview.setOnCompletionListener(this);
		mPreBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
	}

	private void requestData() {
		// Indeterminate and not cancelable, so only the handler closes it.
		mDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ParamBuilder pb = new ParamBuilder();
				// The tapped video's wid; started without a "video" extra, the fixed demo wid.
				pb.append("wid", mVideo == null ? "sgq0abykyu9ate9t" : mVideo.wid);
				Video video = WaquVideoLib.getInstance().getVideoInfo(pb);
				mHandler.sendMessage(mHandler.obtainMessage(1000, video));
			}
		}).start();
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there; the
	 * message's what code, 1000, is not checked.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mDialog != null)
				mDialog.dismiss();
			mVideo = (Video) msg.obj;
			mPlayview.play(mVideo);// 设置数据源
			// Mode 1 makes PlayController.onTouchEvent skip its brightness, volume and seek
			// gestures and fall back to default handling.
			mPlayview.setPlayMode(1, true);
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.d("----------------onCompletion: " + mp);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.d("----------------onPrepared: " + mp);
	}

	@Override
	public void onClick(View v) {
		if(v == mPreBtn) {
		}
	}
	
}
