/*
 * Callbacks for music playback events: UI, playlist, play mode, progress, position and unbinding.
 */
package com.selvebex.pregnantassistant.music;

public interface MusicListener {
	void onUiChange();
	void onPlayListChange();
	void onPlayModeChange(int playmode);
	void onProgress();
	void onPositionChange(long pos);
	void onUnBind();
}
