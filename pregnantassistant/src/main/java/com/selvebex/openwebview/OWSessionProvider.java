package com.selvebex.openwebview;

import java.util.HashMap;

public class OWSessionProvider {

	private HashMap<String, String> OWSession;

	/**
	 * get session data
	 * 
	 * @return the session data, or an empty map if none was set
	 */
	public HashMap<String, String> provider() {
		// When unset, each call returns a new empty map, so changes to it are not kept. A map set
		// earlier is returned itself, so changes to it alter the session.
		if (OWSession == null) {
			return new HashMap<String, String>();
		}
		return OWSession;
	}

	/**
	 * set session provider
	 * 
	 * @param sessionProvider
	 *            the provider
	 */
	public void setProvider(HashMap<String, String> sessionProvider) {
		OWSession = sessionProvider;
	}

}
