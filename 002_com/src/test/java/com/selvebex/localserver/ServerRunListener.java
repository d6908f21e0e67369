package com.selvebex.localserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the local server (stubs) once before the tests run; surefire registers it. */
public class ServerRunListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		LocalServer.start();
	}
}
