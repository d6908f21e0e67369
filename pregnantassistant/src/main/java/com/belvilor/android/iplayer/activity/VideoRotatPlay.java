/*
 * Plays one fixed online stream. A Video holding a single PlayUrl is built by hand and played in
 * the PlayView of the layout's PlayController, with a progress bar shown until the player reports
 * it is prepared.
 */
package com.belvilor.android.iplayer.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.belvilor.android.framework.player.model.PlayUrl;
import com.belvilor.android.framework.player.model.Video;
import com.belvilor.android.framework.player.widget.PlayView;
import com.belvilor.android.iplayer.R;
import com.belvilor.android.iplayer.controller.PlayController;

import java.util.ArrayList;

/**
 * 播放在线视频
 *
 */
public class VideoRotatPlay extends Activity{
	private PlayController mPlayController;
	private ProgressBar pb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_video_rotatplay);
		pb = (ProgressBar) findViewById(R.id.probar);
		mPlayController = (PlayController) this.findViewById(R.id.play_controller);
		PlayView playview = mPlayController.getPlayView();
		// Set before play() so the callback is in place when preparation completes.
		playview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pb.setVisibility(View.GONE);
			}
		});
		Video video = new Video();
		PlayUrl playUrl = new PlayUrl();
		playUrl.url = "http://media.example/is/v/k/078zwb84lbmazngu";
		video.title = "demo sdk test";
		video.urls = new ArrayList<PlayUrl>(1);
		video.urls.add(playUrl);
		
		playview.play(video);
		// Mode 1 leaves touches to PlayController's default handling rather than its brightness,
		// volume and seek gestures.
		playview.setPlayMode(1, true);
	}
	
}
