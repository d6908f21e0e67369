/*
 * Sets up an OWWebView for this app. It sets the URL scheme and the session map from
 * ADSessionProvider, turns on cookie and new-link handling, and installs a table that links each
 * action name from OWConstants to the class name of the OWAction that handles it. One shared
 * factory is reached through getInstance.
 */
package com.selvebex.pregnantassistant.owaction;

import com.selvebex.openwebview.OWWebView;

import java.util.HashMap;

/**
 * adco webview
 *
 */
public class ADWebViewFactory {
	
	private static ADWebViewFactory instance = null;
	
	/**
	 * The JVM loads the nested holder, and so builds INSTANCE, only when getInstance first reads
	 * it. This gives one factory without locking.
	 */
	private static class SingletonHolder {  
        static final ADWebViewFactory INSTANCE = new ADWebViewFactory();  
    }
	
	public static ADWebViewFactory getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	private void newWebViewWithFrame(OWWebView webView) {
		webView.setScheme(OWConstants.OW_SCHEME);
		ADSessionProvider provider = new ADSessionProvider();
		// The token is read at this moment. The web view receives the resulting map, not the
		// provider, so a token stored later is not picked up by this call.
		webView.setSessionProvider(provider.provider());
		
		webView.setAutoSetCookie(true);
		webView.setAutoOpenLinkInNewController(true);
		
		// Keys are action names and values are class names as strings. Putting the same action
		// name twice would replace the earlier handler.
		HashMap<String,String> actions = new HashMap<>();
		actions.put(OWConstants.OW_ACTION_SHARE_WB, OWShareWbAction.class.getName());
		actions.put(OWConstants.OW_ACTION_SHARE_WX_F, OWShareWxFriendAction.class.getName());
		actions.put(OWConstants.OW_ACTION_SHARE_WX_T, OWShareWxTimeLineAction.class.getName());
		actions.put(OWConstants.OW_ACTION_SEARCH, OWSearchAction.class.getName());
		actions.put(OWConstants.OW_ACTION_OPEN_CONTENT, OWOpenContentAction.class.getName());
		actions.put(OWConstants.OW_ACTION_OPEN_MEDIA, OWOpenMediaAction.class.getName());
		actions.put(OWConstants.OW_ACTION_OPEN_TOOL, OWOpenToolAction.class.getName());
		actions.put(OWConstants.OW_ACTION_OPEN_COMMENT, OWOpenCommentAction.class.getName());
		actions.put(OWConstants.OW_ACTION_MEDIA_FOLLOW, OWMediaFollowAction.class.getName());
		actions.put(OWConstants.OW_ACTION_MEDIA_FOLLOW_RESULT, OWMediaFollowResultAction.class.getName());
		actions.put(OWConstants.OW_ACTION_OPEN_REPLAY, OWOpenReplayAction.class.getName());
		actions.put(OWConstants.OW_ACTION_LOGIN, OWLoginAction.class.getName());
		actions.put(OWConstants.OW_ACTION_LOGIN_RESULT, OWLoginResultAction.class.getName());
		webView.setActions(actions);
	}
	
}
