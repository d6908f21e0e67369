package com.selvebex.pregnantassistant.videos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.iplayer.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

/** Shared steps of the video tests. */
final class Videos {

	/** Runs the main looper until the condition holds (network and worker threads answer on it), at most 10 s. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the player open this URL: a file of that length (ms), prepared at once. */
	static void addMedia(String url, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	/** The "played/total" text of the player's control bar. */
	static String playerTime(Activity a) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.video_controller);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof TextView) {
				return ((TextView) bar.getChildAt(i)).getText().toString();
			}
		}
		return "";
	}
}
