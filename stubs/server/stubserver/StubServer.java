/*
 * Stand-in for the servers the app talks to that can't be had here: the app's own backend
 * (http://203.0.113.10 and http://203.0.113.20), the Facebook Graph API (graph.facebook.com) and Twitter
 * (api.twitter.com). Started by the tests (ensureStarted) or on its own (main).
 *
 * The JVM that runs the app gets -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=18180 (and the hosts file and trust
 * store in stubs/). This server listens there as a SOCKS5 relay (port from -Dstub.socks.port, default 18180) and
 * hands each connection to its HTTPS listener (port 443 asked for) or its HTTP listener (any other port), both
 * on 127.0.0.1 with ephemeral ports; those tell the hosts apart by the Host header. Answers are computed from
 * <stub.dir>/server/data.txt (stub.dir defaults to "stubs", relative to the working directory) and the request;
 * what requests change is kept in memory until reset().
 * Test aid: /stub/echo... on any host answers what it received (method, path, query, content type, body).
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	private static boolean started;
	/** The state, when this class (in this class loader) runs the server; null when another one does. */
	private static volatile Store store;

	private static String dir() {
		return System.getProperty("stub.dir", "stubs");
	}

	private static int socksPort() {
		return Integer.getInteger("stub.socks.port", 18180);
	}

	/** Starts the server once per JVM; if the SOCKS port is already taken, a server already runs and this returns. */
	public static synchronized void ensureStarted() {
		if (started) {
			return;
		}
		ServerSocket socks;
		try {
			socks = new ServerSocket();
			socks.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), socksPort()));
		} catch (IOException e) {
			started = true;
			return;
		}
		try {
			System.setProperty("java.awt.headless", "true");
			store = Store.load(dir());
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			InetSocketAddress loopback = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0);
			HttpServer http = HttpServer.create(loopback, 50);
			http.createContext("/", ex -> handle(ex, "http"));
			http.setExecutor(pool);
			HttpsServer https = HttpsServer.create(loopback, 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", ex -> handle(ex, "https"));
			https.setExecutor(pool);
			// started from a daemon thread, so their dispatcher threads are daemons too and don't keep a JVM alive
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			Thread relay = new Thread(new Socks(socks, http.getAddress().getPort(), https.getAddress().getPort(), pool), "stub-socks");
			relay.setDaemon(true);
			relay.start();
		} catch (Exception e) {
			store = null;
			try {
				socks.close();
			} catch (IOException ignored) {
			}
			throw new IllegalStateException("stub server did not start", e);
		}
		started = true;
	}

	/** Back to the state of the data file (favourites, follows, feed, registrations, posts, tweets). */
	public static void reset() {
		synchronized (StubServer.class) {
			if (store != null) {
				store = Store.load(dir());
				return;
			}
		}
		// the server runs in another class loader or process: ask it through its SOCKS relay
		try {
			Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getByName("127.0.0.1"), socksPort()));
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/stub/reset").openConnection(proxy);
			int code = c.getResponseCode();
			c.getInputStream().close();
			if (code != 200) {
				throw new IOException("reset answered " + code);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot be reset", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		if (store == null) {
			System.out.println("A stub server already listens on 127.0.0.1:" + socksPort());
			return;
		}
		System.out.println("Stub server: SOCKS5 relay on 127.0.0.1:" + socksPort() + ", data " + Paths.get(dir(), "server", "data.txt"));
		Thread.currentThread().join();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(Paths.get(dir(), "stub-keystore.p12").toFile())) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void handle(HttpExchange ex, String scheme) {
		try {
			if (ex.getRequestURI().getPath().startsWith("/stub/echo")) {
				echo(ex);
				return;
			}
			Web w = new Web(ex, scheme);
			Store s = store;
			synchronized (s) {
				if (w.host.equals("203.0.113.10") || w.host.equals("203.0.113.20")) {
					Backend.handle(w, s);
				} else if (w.host.equals("graph.facebook.com")) {
					Graph.handle(w, s);
				} else if (w.host.equals("api.twitter.com")) {
					Twitter.handle(w, s);
				} else if ((w.host.equals("127.0.0.1") || w.host.equals("localhost")) && w.path.equals("/stub/reset")) {
					reset();
					w.text(200, "reset");
				} else {
					w.text(404, "Unknown host " + w.host);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void echo(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
		byte[] out = Web.json(Web.obj("method", ex.getRequestMethod(), "path", ex.getRequestURI().getRawPath(),
				"query", ex.getRequestURI().getRawQuery(), "type", ex.getRequestHeaders().getFirst("Content-Type"), "body", body))
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
	}
}
