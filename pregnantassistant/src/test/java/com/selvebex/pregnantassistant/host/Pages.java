package com.selvebex.pregnantassistant.host;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command's stand-in for a web view's script engine (Robolectric's web views run none): the scripts
 * that the app loads into a page (javascript: URLs) run with Rhino against the page's title and elements (read
 * with jsoup from the page's URL) and the web view's JavaScript interfaces. The pages' own scripts don't run, so
 * a script that calls one of their functions fails, as silently as in a page.
 */
class Pages {

	/** Each web view's page (its last loaded URL that is not a script) and the last URL it loaded. */
	private final Map<WebView, String> pages = new HashMap<WebView, String>(), loaded = new HashMap<WebView, String>();

	private final Map<WebView, Integer> reloads = new HashMap<WebView, Integer>();

	/** Runs the script that the web view loaded since the last look, and tells of a reload. */
	void look(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		if (url != null && !url.equals(loaded.put(web, url))) {
			if (url.startsWith("javascript:")) {
				run(web, url.substring("javascript:".length()));
			} else {
				pages.put(web, url);
			}
		}
		int reloaded = shadowOf(web).getReloadInvocations();
		if (reloads.containsKey(web) && reloads.get(web) != reloaded) {
			System.out.println("   -- the page reloads: " + pages.get(web));
		}
		reloads.put(web, reloaded);
	}

	private void run(WebView web, String script) throws Exception {
		Document html;
		try (InputStream in = new URL(pages.get(web)).openStream()) {
			html = Jsoup.parse(in, "UTF-8", pages.get(web));
		} catch (Exception e) {
			html = Jsoup.parse("");
		}
		Context cx = Context.enter();
		try {
			cx.setInterpretedMode(true);
			cx.getWrapFactory().setJavaPrimitiveWrap(false);
			Scriptable window = cx.initStandardObjects();
			ScriptableObject.putProperty(window, "window", window);
			ScriptableObject.putProperty(window, "document", Context.javaToJS(new Page(html), window));
			Map<String, Object> interfaces = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
			for (Map.Entry<String, Object> named : interfaces.entrySet()) {
				ScriptableObject.putProperty(window, named.getKey(), Context.javaToJS(named.getValue(), window));
			}
			cx.evaluateString(window, script, "javascript:", 1, null);
		} catch (RhinoException e) {
			// a page's own function that isn't there, or a script error: the page goes on
		} finally {
			Context.exit();
		}
	}

	/** What a script sees as document. */
	public static class Page {

		private final Document html;

		Page(Document html) {
			this.html = html;
		}

		public String getTitle() {
			return html.title();
		}

		public Tag querySelector(String css) {
			Element found = html.selectFirst(css);
			return found == null ? null : new Tag(found);
		}

		public Tag[] getElementsByTagName(String name) {
			return html.getElementsByTag(name).stream().map(Tag::new).toArray(Tag[]::new);
		}
	}

	/** An element as a script sees it. */
	public static class Tag {

		private final Element element;

		Tag(Element element) {
			this.element = element;
		}

		public String getAttribute(String name) {
			return element.hasAttr(name) ? element.attr(name) : null;
		}

		public String getSrc() {
			return element.absUrl("src");
		}
	}
}
