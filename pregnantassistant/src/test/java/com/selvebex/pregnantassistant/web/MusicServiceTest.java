/*
 * Exercises MusicService directly, without an activity. playable registers media info for the clip
 * URLs the courses may use; waitFor polls a condition while advancing the main looper; button
 * broadcasts a media-button key event. The live-course test binds the service, loads replay
 * 100339, checks the first clip and comments, lets time pass until more clips and comments arrive
 * in ascending message order, then checks that key presses move and pause playback.
 */
package com.selvebex.pregnantassistant.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.selvebex.pregnantassistant.music.MessageData;
import com.selvebex.pregnantassistant.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The course's player: the timeline from the local server, live polling with the cursor, media keys. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	/** Lets every audio clip of the server's courses prepare, each as long as its URL says. */
	static void playable() {
		// Covers 6 message ids by 6 indexes by 4 lengths, 144 URLs; the seconds parameter sets the
		// duration, so seconds=3 gives 3000 ms, and 10 ms is the preparation delay.
		for (long id : new long[] {1001, 1004, 1006, 2001, 2003, 2004}) {
			for (int index = 0; index < 6; index++) {
				for (int seconds = 1; seconds <= 4; seconds++) {
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/robot/replay/audio?messageId=" + id
							+ "&index=" + index + "&seconds=" + seconds), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 10));
				}
			}
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms real sleep plus 20 ms of looper time, about 10 s real and 4
		// s simulated; the sleep lets other threads work, the idle runs what they posted, and the
		// final assert fails if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	/** A headset or media key press, as the system sends it to the app's declared MusicReceiver. */
	static void button(int action, int key) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
		// 100 ms of looper time lets the receiver's posted work run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void liveCoursePollsWithTheCursorAndPlaysEachNewClip() throws Exception {
		playable();
		final MusicService service = Robolectric.buildService(MusicService.class).create().get();
		service.onBind(new Intent());
		service.setReplayId("100339", "", 0);
		service.getPlayList();
		waitFor(() -> service.getPlayState() == MusicService.MPS_PLAYING);
		assertEquals(2, service.getMusicMode());
		assertEquals(1, service.getAudioList().size());
		assertEquals(2, service.getCommentsList().size());
		assertEquals(0, service.getCurPlayIndex());

		// Moving the looper clock 2.1 s ahead lets the next scheduled poll run, after which two
		// more clips and two more comments are expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		waitFor(() -> service.getAudioList().size() == 3 && service.getPlayState() == MusicService.MPS_PLAYING);
		assertEquals(1, service.getCurPlayIndex());
		assertEquals(4, service.getCommentsList().size());
		long last = 0;
		for (MessageData m : service.getAudioList()) {
			// Each id must be larger than the one before, so the merged list has no repeats and
			// keeps server order.
			assertTrue(m.getOriginalMessageId() > last);
			last = m.getOriginalMessageId();
		}

		// Only the down event moves playback: the up press leaves index 1, the down press moves it
		// to 2.
		button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(1, service.getCurPlayIndex());
		button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(2, service.getCurPlayIndex());
		button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertEquals(MusicService.MPS_PAUSE, service.getPlayState());
		service.onUnbind(new Intent());
	}
}
