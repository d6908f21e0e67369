package com.selvebex.localserver;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the local server (stubs) once before the tests run; surefire registers it. The server's ports are
 * the same for every test run on the machine, so a run first waits for any other run's to end (a file lock
 * the JVM holds until it exits).
 */
public class ServerRunListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "localserver.lock"), "rw").getChannel().lock();
		LocalServer.start();
	}
}
