/*
 * Opens two demo screens of the bundled player library directly by class and checks what they play
 * through Robolectric's ShadowMediaPlayer, which prepares only URLs registered with
 * Videos.addMedia. The list test follows a row tap into the info screen, so the media URL is built
 * from the wid of the Video that the tap passed on.
 */
package com.selvebex.pregnantassistant.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvilor.android.framework.player.model.Video;
import com.belvilor.android.iplayer.R;
import com.belvilor.android.iplayer.activity.VideoInfoActivity;
import com.belvilor.android.iplayer.activity.VideoListInfoActivity;
import com.belvilor.android.iplayer.activity.VideoRotatPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The player's demo screens, started by name: list, info (plays the tapped video) and the fixed demo video. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDemoTest {

	@Test
	public void listShowsServerVideosAndRowPlaysTappedVideo() {
		VideoListInfoActivity list = Robolectric.setupActivity(VideoListInfoActivity.class);
		final ListView lv = list.getListView();
		// Videos.waitFor gives up after about 10 s without failing, so a timeout shows up as the
		// next assertion failing.
		Videos.waitFor(() -> lv.getAdapter() != null);
		// tag1 videos, newest first, 10 of them
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("营养视频 33", ((Map<?, ?>) lv.getItemAtPosition(0)).get("title"));
		assertEquals("胎教视频 30", ((Map<?, ?>) lv.getItemAtPosition(1)).get("title"));

		shadowOf(lv).performItemClick(1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoInfoActivity.class.getName(), next.getComponent().getClassName());
		Video video = (Video) next.getSerializableExtra("video");
		// only the tapped video's file can be played: the screen must ask for its info and play its URL
		Videos.addMedia("http://media.ymkk.example/ymkk/video/" + video.wid + ".mp4", 65000);
		Activity info = Robolectric.buildActivity(VideoInfoActivity.class, next).setup().get();
		Videos.waitFor(() -> Videos.playerTime(info).endsWith("/01:05"));
		assertEquals("00:00/01:05", Videos.playerTime(info));
	}

	@Test
	public void rotatPlayPlaysDemoFile() {
		Videos.addMedia("http://media.example/is/v/k/078zwb84lbmazngu", 1000);
		Activity a = Robolectric.setupActivity(VideoRotatPlay.class);
		// The progress bar is hidden once the 1000 ms file is prepared, and 1000 ms reads as
		// 00:01.
		Videos.waitFor(() -> a.findViewById(R.id.probar).getVisibility() == View.GONE);
		assertTrue(Videos.playerTime(a).endsWith("/00:01"));
	}
}
