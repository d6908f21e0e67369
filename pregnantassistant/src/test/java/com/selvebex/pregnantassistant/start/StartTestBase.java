package com.selvebex.pregnantassistant.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selvebex.pregnantassistant.util.CommonUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the start tests share: waiting for background work, reading texts, the started screen. */
abstract class StartTestBase {

	/** Runs the main looper (its clock going on with real time) until the condition holds (at most 10 s). */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The next activity the app started (from the activity or the application), waiting for it. */
	static Intent next(Activity activity) throws InterruptedException {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			found[0] = shadowOf(activity).getNextStartedActivity();
			if (found[0] == null) {
				found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** "yyyy-MM-dd" of today plus days. */
	static String dayFromToday(int days) {
		return CommonUtil.LongTime2StringTime("yyyy-MM-dd", CommonUtil.getToadyLongTime() + days * CommonUtil.dayTimeInMillis);
	}
}
