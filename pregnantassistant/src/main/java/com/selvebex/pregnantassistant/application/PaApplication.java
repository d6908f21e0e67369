/*
 * When the class loads, a static block fills two shared maps: actionMap maps 15 bridge action
 * names to OWAction class names, and items holds 3 share menu entries keyed by the same names.
 * onCreate then gives the UiConfig and UserConfig stores the application context. It also
 * initializes the process-wide ImageLoader singleton with its default configuration unless that
 * was already done.
 */
package com.selvebex.pregnantassistant.application;

import com.belvilor.android.iplayer.Waquer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvebex.openwebview.OWMenuItemData;
import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.owaction.OWAdcoInitAction;
import com.selvebex.pregnantassistant.owaction.OWConstants;
import com.selvebex.pregnantassistant.owaction.OWLoginAction;
import com.selvebex.pregnantassistant.owaction.OWLoginResultAction;
import com.selvebex.pregnantassistant.owaction.OWMediaFollowAction;
import com.selvebex.pregnantassistant.owaction.OWMediaFollowResultAction;
import com.selvebex.pregnantassistant.owaction.OWOpenCommentAction;
import com.selvebex.pregnantassistant.owaction.OWOpenContentAction;
import com.selvebex.pregnantassistant.owaction.OWOpenMediaAction;
import com.selvebex.pregnantassistant.owaction.OWOpenReplayAction;
import com.selvebex.pregnantassistant.owaction.OWOpenToolAction;
import com.selvebex.pregnantassistant.owaction.OWSearchAction;
import com.selvebex.pregnantassistant.owaction.OWShareWbAction;
import com.selvebex.pregnantassistant.owaction.OWShareWxFriendAction;
import com.selvebex.pregnantassistant.owaction.OWShareWxTimeLineAction;
import com.selvebex.pregnantassistant.owaction.OWShowContentAdAction;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;

import java.util.HashMap;

/**
 * The app's Application: opens the settings stores, sets up the image loader and holds the web bridge's
 * registry of page actions (JS action name to OWAction class name) and menu items.
 */
public class PaApplication extends Waquer {

	/**
	 * Values are class names from Class.getName(), not instances.
	 */
	public static HashMap<String, String> actionMap = new HashMap<String, String>();

	/**
	 * Keys reuse the action constants, so each menu entry lines up with its action in actionMap.
	 * Each entry carries a label, an icon and the same action class name.
	 */
	public static HashMap<String, OWMenuItemData> items = new HashMap<String, OWMenuItemData>();

	static {
		actionMap.put(OWConstants.OW_ACTION_SHARE_WB, OWShareWbAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_SHARE_WX_F, OWShareWxFriendAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_SHARE_WX_T, OWShareWxTimeLineAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_SEARCH, OWSearchAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_OPEN_CONTENT, OWOpenContentAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_OPEN_MEDIA, OWOpenMediaAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_OPEN_TOOL, OWOpenToolAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_OPEN_COMMENT, OWOpenCommentAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_MEDIA_FOLLOW, OWMediaFollowAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_MEDIA_FOLLOW_RESULT, OWMediaFollowResultAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_OPEN_REPLAY, OWOpenReplayAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_LOGIN, OWLoginAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_LOGIN_RESULT, OWLoginResultAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_ADCOINIT, OWAdcoInitAction.class.getName());
		actionMap.put(OWConstants.OW_ACTION_SHOW_CONTENTAD, OWShowContentAdAction.class.getName());

		items.put(OWConstants.OW_ACTION_SHARE_WB, new OWMenuItemData("新浪微博", R.drawable.weiboshare_small, OWShareWbAction.class.getName()));
		items.put(OWConstants.OW_ACTION_SHARE_WX_F, new OWMenuItemData("微信好友", R.drawable.weixinshare_small, OWShareWxFriendAction.class.getName()));
		items.put(OWConstants.OW_ACTION_SHARE_WX_T, new OWMenuItemData("朋友圈", R.drawable.freindshare_small, OWShareWxTimeLineAction.class.getName()));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both settings stores are set up here, at process start, with the application context.
		UiConfig.init(this);
		UserConfig.init(this);
		// The guard skips init when the ImageLoader singleton has already been configured.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}
}
