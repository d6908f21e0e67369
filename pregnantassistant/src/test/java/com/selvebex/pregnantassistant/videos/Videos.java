package com.selvebex.pregnantassistant.videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmkkMainActivity;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	/** The video section as the home's tool 100023 opens it. */
	static Activity openFromHome() {
		CommonUtil.toolsClick(RuntimeEnvironment.getApplication(), 100023);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(YmkkMainActivity.class.getName(), it.getComponent().getClassName());
		return start(it);
	}

	static Activity start(Intent it) {
		try {
			Class<? extends Activity> c = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the player open this URL: a file of that length (ms), prepared at once. */
	static void addMedia(String url, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	/** The "played/total" text of the player's control bar. */
	static String playerTime(Activity a) {
		ViewGroup bar = (ViewGroup) a.findViewById(com.belvilor.android.iplayer.R.id.video_controller);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof TextView) {
				return ((TextView) bar.getChildAt(i)).getText().toString();
			}
		}
		return "";
	}

	/** Video rows of a pull-to-refresh list (its header and footer left out). */
	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i as the list shows it. */
	static View row(ListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	static String text(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	static String title(ListView list, int i) {
		return text(list, i, R.id.ymkk_viedo_title_tv);
	}

	/** Taps the list's "more" footer. */
	static void loadMore(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** The server's play count of a video (the player's info API, at its fixed address). */
	static int playCount(String wid) {
		try {
			return new JSONObject(HttpUtils.httpGetS("http://203.0.113.10:7082/v3/partner/video/info.json?wid=" + wid,
					RuntimeEnvironment.getApplication())).getInt("watchCount");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
