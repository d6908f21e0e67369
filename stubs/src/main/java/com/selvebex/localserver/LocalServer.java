/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local replacement of the app's servers, on loopback. Requests are matched by path whatever the host:
 * plain http reaches it through the JVM's http proxy setting (http.proxyHost/http.proxyPort), https through
 * jdk.net.hosts.file mapping the app's host names here, on port 443 with the committed self-signed
 * certificate. Each area of the app registers its paths in its own class; every reply is computed from the
 * request and the state the server keeps, seeded from the data files in resources/localserver.
 */
public class LocalServer {

	/** Answers one request. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	private static final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

	private static HttpServer http;

	private static HttpsServer https;

	/** Registers a handler for a path; a path ending in "/" takes every path below it. */
	public static synchronized void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Starts the server once per JVM (http on localserver.port, https on 443 when a keystore is set). */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		registerAll();
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("localserver.port", 18080)), 50);
		http.createContext("/", LocalServer::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		String keystore = System.getProperty("localserver.keystore");
		if (keystore != null) {
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(keystore);
			ks.load(in, "changeit".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			// Loads the JDK's TLS classes now, before Robolectric puts Conscrypt first among the providers
			// (the JDK's TLS setup fails to initialise under Conscrypt's EC parameters).
			ssl.createSSLEngine();
			https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("localserver.httpsPort", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", LocalServer::serve);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
	}

	/** The areas' paths. */
	private static void registerAll() {
		CoreRoutes.register();
		VideoRoutes.register();
		FeedRoutes.register();
		ForumRoutes.register();
		SettingsRoutes.register();
		MusicRoutes.register();
		LoginRoutes.register();
	}

	static Handler find(String path) {
		Handler exact = routes.get(path);
		if (exact != null) {
			return exact;
		}
		String best = null;
		for (String p : routes.keySet()) {
			if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
				best = p;
			}
		}
		return best == null ? null : routes.get(best);
	}

	private static void serve(HttpExchange ex) {
		Reply reply;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			Request request = new Request(ex.getRequestMethod(), ex.getRequestURI(),
					ex.getRequestHeaders().getFirst("Content-Type"), body.toByteArray());
			Handler handler = find(request.path);
			reply = handler == null ? Reply.status(404, "not found: " + request.path) : handler.handle(request);
		} catch (Exception e) {
			reply = Reply.status(500, String.valueOf(e));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} catch (Exception e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	/** Runs the server on its own, for the start command and by hand. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("local server on 127.0.0.1:" + Integer.getInteger("localserver.port", 18080));
	}
}
