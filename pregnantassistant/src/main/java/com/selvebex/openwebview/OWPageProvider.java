package com.selvebex.openwebview;

import java.util.HashMap;

/**
 * The page's own data (putPage writes it, the actions read it): one live map from the start.
 */
public class OWPageProvider {

	private HashMap<String, String> OWPage = new HashMap<String, String>();

	public HashMap<String, String> getProvider() {
		return OWPage;
	}

	public void setProvider(HashMap<String, String> pageProvider) {
		OWPage = pageProvider;
	}
}
