/*
 * Part of the stand-in for servers that can't be had here (the app's backend, Facebook Graph, Twitter):
 * the SOCKS5 relay the JVM's socksProxyHost/socksProxyPort point at. It accepts CONNECT (no authentication,
 * IPv4 or domain address) and joins the client to the stub server's own HTTPS listener when the port asked for
 * is 443, else to its HTTP listener. It connects nowhere else: the address asked for is only read.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

class Socks implements Runnable {

	private final ServerSocket server;
	private final int httpPort;
	private final int httpsPort;
	private final ExecutorService pool;

	Socks(ServerSocket server, int httpPort, int httpsPort, ExecutorService pool) {
		this.server = server;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		this.pool = pool;
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				pool.execute(new Runnable() {
					public void run() {
						serve(client);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			if (in.read() != 5) {
				client.close();
				return;
			}
			in.readFully(new byte[in.readUnsignedByte()]);
			out.write(new byte[] { 5, 0 });
			out.flush();
			int version = in.read(), command = in.read();
			in.read();
			int addressType = in.read();
			if (addressType == 1) {
				in.readFully(new byte[4]);
			} else if (addressType == 3) {
				in.readFully(new byte[in.readUnsignedByte()]);
			} else {
				reply(out, 8);
				client.close();
				return;
			}
			int port = in.readUnsignedShort();
			if (version != 5 || command != 1) {
				reply(out, 7);
				client.close();
				return;
			}
			Socket target = new Socket(Proxy.NO_PROXY);
			target.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port == 443 ? httpsPort : httpPort));
			reply(out, 0);
			AtomicInteger open = new AtomicInteger(2);
			pool.execute(new Runnable() {
				public void run() {
					pipe(target, client, open);
				}
			});
			pipe(client, target, open);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void reply(OutputStream out, int code) throws IOException {
		out.write(new byte[] { 5, (byte) code, 0, 1, 0, 0, 0, 0, 0, 0 });
		out.flush();
	}

	/** Copies from one socket to the other; the last of the two directions to end closes both. */
	private static void pipe(Socket from, Socket to, AtomicInteger open) {
		byte[] buf = new byte[16384];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(buf)) >= 0;) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			open.set(1);
		}
		if (open.decrementAndGet() <= 0) {
			try {
				from.close();
			} catch (IOException ignored) {
			}
			try {
				to.close();
			} catch (IOException ignored) {
			}
		}
	}
}
