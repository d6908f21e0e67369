package com.selvebex.pregnantassistant.application;

import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.TestLifecycleApplication;

/**
 * The app as the tests run it (Robolectric takes Test + the manifest's application class): at the end of
 * each test, the app's work still running on other threads (its tasks, loaders and threads) ends before
 * Robolectric clears the test's state. Work that went on could open the content provider again in between,
 * under no context, and the next test's database would fail.
 */
public class TestPaApplication extends PaApplication implements TestLifecycleApplication {
	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		long end = System.currentTimeMillis() + 10000;
		while (working("com.selvebex.pregnantassistant.") && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * True while another thread still runs code whose class name starts so (a package, or a class and its
	 * inner classes), e.g. a screen's request not yet answered.
	 */
	public static boolean working(String name) {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(name)) {
					return true;
				}
			}
		}
		return false;
	}
}
