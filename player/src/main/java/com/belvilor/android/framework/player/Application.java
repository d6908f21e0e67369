package com.belvilor.android.framework.player;

/**
 * Base Application of the player library: keeps the running instance so the library's LogUtil can ask
 * whether debug logging is on.
 */
public class Application extends android.app.Application {

	private static Application sInstance;

	private boolean mDebug;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static Application getInstance() {
		return sInstance;
	}

	public boolean isDebug() {
		return mDebug;
	}

	public void setDebug() {
		mDebug = true;
	}
}
