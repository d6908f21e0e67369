package com.selvebex.pregnantassistant.ymkk;

import android.support.v4.app.Fragment;

import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;

/**
 * The feed tab of the main menu, as the channel lists find it among the host's fragments: clearing a
 * channel's unread count clears the tab's badge. YmkkNewMainFragment is this tab.
 */
public class YmkkMainFragment extends Fragment {

	public void clearCount(int channelId) {
		if (getActivity() instanceof MainMenuActivity) {
			((MainMenuActivity) getActivity()).clearYmkkCount();
		}
	}
}
