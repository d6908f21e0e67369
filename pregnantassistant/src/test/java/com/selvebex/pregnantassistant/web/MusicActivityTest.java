/*
 * Runs a course from a web page command to the player. openReplayFromPage builds an
 * OWWebViewActivity with the app's action map, sends putPage and then performActivity through the
 * web view client and returns the intent that was started; serviceForNextBind registers a freshly
 * created MusicService as the answer to the next bind. The test makes the clips preparable, starts
 * MusicActivity with that intent, steps through playing, next, pause, the slide grid and its
 * detail screen, then destroys the activity and binds a new service to check that playback resumes
 * at the clip it had reached.
 */
package com.selvebex.pregnantassistant.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selvebex.openwebview.OWWebView;
import com.selvebex.openwebview.activity.OWWebViewActivity;
import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.application.PaApplication;
import com.selvebex.pregnantassistant.music.MusicActivity;
import com.selvebex.pregnantassistant.music.MusicPptDetailActivity;
import com.selvebex.pregnantassistant.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** openReplay from a page opens the course; it plays clip after clip and resumes where it was left. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

	/** A fresh service answers the next bind, as the system would. */
	static MusicService serviceForNextBind() {
		// Created but never bound by the system; onBind supplies the binder that Robolectric
		// returns to a later bindService for this component name.
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(new Intent()));
		return service;
	}

	/** The page of a web view set up like the app's: it asks for replay 100338 and openReplay. */
	static Intent openReplayFromPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OWWebViewActivity.class)
				.putExtra("url", "http://www.app-site.example/course").putExtra("scheme", "adding")
				.putExtra("actions", PaApplication.actionMap);
		// The intent carries the same extras a host would pass: start URL, the adding scheme and
		// the app's action map, without which performActivity would find no openReplay.
		OWWebViewActivity page = Robolectric.buildActivity(OWWebViewActivity.class, intent).setup().get();
		OWWebView web = page.mWebView;
		// putPage has to come first: it stores targetReplayId in the page's values, and the intent
		// started by openReplay carries that id as replayId.
		OWWebViewTest.go(web, "adding://putPage?value=%7B%22targetReplayId%22%3A%22100338%22%7D&callback=null");
		OWWebViewTest.go(web, "adding://performActivity?name=openReplay&callback=null");
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void openReplayPlaysTheCourseAndResumesWhereLeft() throws Exception {
		// Without registered media info the shadow media player cannot prepare the clip URLs, so
		// the state would never reach playing.
		MusicServiceTest.playable();
		Intent intent = openReplayFromPage();
		assertEquals("100338", intent.getStringExtra("replayId"));
		final MusicService service = serviceForNextBind();
		// The service is registered before setup, so any bind made while the activity is set up
		// gets this service object.
		ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class, intent).setup();
		final Activity activity = controller.get();
		// Both conditions are awaited because the topic text is filled separately from the start
		// of playback.
		MusicServiceTest.waitFor(() -> service.getPlayState() == MusicService.MPS_PLAYING
				&& ((TextView) activity.findViewById(R.id.topic_tv)).getText().length() > 0);
		assertEquals(0, service.getCurPlayIndex());
		assertEquals("孕期营养第一课", ((TextView) activity.findViewById(R.id.topic_tv)).getText().toString());
		assertEquals("王医生 2015-12-13", ((TextView) activity.findViewById(R.id.speakerName_tv)).getText().toString());
		assertEquals("00:00:09", ((TextView) activity.findViewById(R.id.totleTime)).getText().toString());

		activity.findViewById(R.id.next).performClick();
		MusicServiceTest.waitFor(() -> service.getCurPlayIndex() == 1 && service.getPlayState() == MusicService.MPS_PLAYING);
		// The play button toggles: while a clip plays, a click pauses it.
		activity.findViewById(R.id.play).performClick();
		assertEquals(MusicService.MPS_PAUSE, service.getPlayState());

		activity.findViewById(R.id.pptBt).performClick();
		assertEquals("(共2张图片)", ((TextView) activity.findViewById(R.id.ppt_number_tv)).getText().toString());
		RecyclerView grid = activity.findViewById(R.id.ppt_list);
		// The slide grid needs a measure and layout pass before it has a second child to click.
		grid.measure(1080, 1920);
		grid.layout(0, 0, 1080, 1920);
		// Clicking the second cell starts the detail screen with position 1, which the detail
		// shows as 2/2 of the two slides.
		grid.getChildAt(1).performClick();
		Intent slides = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicPptDetailActivity.class.getName(), slides.getComponent().getClassName());
		assertEquals(1, slides.getIntExtra("position", -1));
		Activity detail = Robolectric.buildActivity(MusicPptDetailActivity.class, slides).setup().get();
		assertEquals("2/2", ((TextView) detail.findViewById(R.id.ppt_detail_index_tv)).getText().toString());

		// The second service is a new object with its own state, so getting index 1 back after the
		// activity is rebuilt with the same intent shows the reached clip was kept outside the
		// destroyed activity and service.
		controller.pause().stop().destroy();
		final MusicService again = serviceForNextBind();
		Robolectric.buildActivity(MusicActivity.class, intent).setup();
		MusicServiceTest.waitFor(() -> again.getPlayState() == MusicService.MPS_PLAYING);
		assertEquals(1, again.getCurPlayIndex());
	}
}
