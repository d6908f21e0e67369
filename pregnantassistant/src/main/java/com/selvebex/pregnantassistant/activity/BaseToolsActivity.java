package com.selvebex.pregnantassistant.activity;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;

/**
 * Base of the tool screens: the "add to home" button of the title bar, which puts the tool on one of
 * the home screen's seven tool slots (UiConfig.getTools(), {"0":id,...,"6":id}, -1 or 0 an empty slot),
 * the first-visit tip, and the cloud-sync hooks. The app has no sync service, so the hooks report "not
 * bound" and the tools' data stays local.
 */
public class BaseToolsActivity extends Activity {

	private static final String TAG = "BaseToolsActivity";
	/** The number of tool slots of the home screen. */
	private static final int SLOTS = 7;

	private ImageButton mAddToMainButton;
	private int mToolId = -1;

	/** Shows on the "add to home" button whether the tool is on the home screen already. */
	protected void initTitleButton(int toolId, ImageButton button) {
		mToolId = toolId;
		mAddToMainButton = button;
		refreshAddToMainButton();
	}

	protected void initAddToMainButton(int toolId, ImageButton button) {
		initTitleButton(toolId, button);
	}

	private void refreshAddToMainButton() {
		if (mAddToMainButton != null) {
			mAddToMainButton.setEnabled(mToolId != -1 && !isOnMain(mToolId));
		}
	}

	private static JSONObject getTools() {
		try {
			return new JSONObject(UiConfig.getTools());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static boolean isOnMain(int toolId) {
		JSONObject tools = getTools();
		for (int i = 0; i < SLOTS; i++) {
			if (tools.optInt(String.valueOf(i), -1) == toolId) {
				return true;
			}
		}
		return false;
	}

	/** Puts the tool on the first empty slot of the home screen and tells the user. */
	protected void addTool(int toolId) {
		if (toolId == -1) {
			return;
		}
		if (isOnMain(toolId)) {
			Toast.makeText(this, R.string.tools_addtomain_already, Toast.LENGTH_SHORT).show();
			refreshAddToMainButton();
			return;
		}
		JSONObject tools = getTools();
		try {
			for (int i = 0; i < SLOTS; i++) {
				int id = tools.optInt(String.valueOf(i), -1);
				if (id == -1 || id == 0) {
					tools.put(String.valueOf(i), toolId);
					UiConfig.setTools(tools.toString());
					Toast.makeText(this, R.string.tools_addtomain_done, Toast.LENGTH_SHORT).show();
					refreshAddToMainButton();
					return;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "addTool", e);
		}
		Toast.makeText(this, R.string.tools_addtomain_full, Toast.LENGTH_SHORT).show();
	}

	/** The same; parent is the screen the tool's views sit in. */
	protected void addTool(int toolId, View parent) {
		addTool(toolId);
	}

	/** On the first visit of a tool that is not on the home screen, tells the user it can be added. */
	protected void isFirst(int toolId, View parent) {
		SharedPreferences sp = getSharedPreferences("tools_first", Context.MODE_PRIVATE);
		String key = String.valueOf(toolId);
		if (toolId == -1 || sp.getBoolean(key, false)) {
			return;
		}
		sp.edit().putBoolean(key, true).apply();
		if (!isOnMain(toolId)) {
			Toast.makeText(this, R.string.tools_first_tip, Toast.LENGTH_LONG).show();
		}
	}

	// ------------ cloud sync ------------

	/** Whether the cloud-sync service is bound: the app has none. */
	protected boolean isServiceBind() {
		return false;
	}

	/** Asks the sync service to sync this screen's data set (getCloudSyncId()). */
	protected void onDataOutOfSync() {
		if (!isServiceBind()) {
			Log.i(TAG, "sync " + getCloudSyncId() + ": not bound");
		}
	}

	/** The data set this screen syncs; -1 for none. */
	protected int getCloudSyncId() {
		return -1;
	}

	protected boolean isLocalDataLaterThanCloud() {
		return false;
	}

	/** Called when the sync service finished syncing a data set. */
	protected void onCloudSyncFinished(int cloudSyncId) {
	}
}
