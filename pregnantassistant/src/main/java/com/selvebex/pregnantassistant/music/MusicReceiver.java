/*
 * Turns headset and media-button presses into the app's own music-control broadcasts. Only
 * key-down events are translated, so one press and release yields one broadcast. Play/pause toggle
 * and the headset hook both map to the PLAY_OLD action. Becoming-noisy and Bluetooth
 * connection-state intents are accepted but send nothing; any other action is logged at error
 * level.
 */
package com.selvebex.pregnantassistant.music;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.selvebex.pregnantassistant.util.LogUtil;

public class MusicReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// One outgoing intent is reused by every branch; only its action is set before it is sent.
		Intent bIntent = new Intent();
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
        	
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
        	// A media-button intent carries the pressed key as a KeyEvent in EXTRA_KEY_EVENT.
        	KeyEvent key = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Filtering on ACTION_DOWN keeps the matching key-up event from sending a second
			// broadcast.
			if (key.getAction() == KeyEvent.ACTION_DOWN) {

				switch (key.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					bIntent.setAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_PREV");
					context.sendBroadcast(bIntent);
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					bIntent.setAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_NEXT");
					context.sendBroadcast(bIntent);
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					bIntent.setAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY");
					context.sendBroadcast(bIntent);
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					bIntent.setAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PAUSE");
					context.sendBroadcast(bIntent);
					break;
				// The toggle key and the headset hook below send the same action, so both behave
				// as a single play/pause switch.
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					bIntent.setAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_OLD");
					context.sendBroadcast(bIntent);
					break;
				case KeyEvent.KEYCODE_HEADSETHOOK:
					bIntent.setAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_OLD");
					context.sendBroadcast(bIntent);
					break;
				default:
					break;
				}
			}
		} else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
			// Falls back to 0 when the intent has no connection-state extra.
			int headsetState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
			if (headsetState == BluetoothAdapter.STATE_CONNECTED) {
			} else {
			}
		} else {
			// Reached for any action not handled above.
			LogUtil.log("MUSIC RECEIVER", "OTHER ACTION", LogUtil.LOGE);
		}

	}

}
