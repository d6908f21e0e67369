package com.selvebex.localserver;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the local server (stubs) once before the tests run; surefire registers it. The server's ports are
 * the same for every test run on the machine, so a run first waits for any other run's to end (a file lock
 * the JVM holds until it exits).
 */
public class ServerRunListener extends RunListener {
	/** Held here: an unreachable lock's file would be closed by the collector, and the lock with it. */
	private static FileLock lock;

	@Override
	public void testRunStarted(Description description) throws Exception {
		lock = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "localserver.lock"), "rw").getChannel().lock();
		LocalServer.start();
	}
}
