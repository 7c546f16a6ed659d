/*
 * Stand-in for servers that can't be had here: the app's backend (203.0.113.10 / .20), the Facebook Graph API
 * (graph.facebook.com) and Twitter (api.twitter.com).
 * This file: one request as the stub server's handlers see it (decoded parameters) and the helpers they share
 * to answer it (JSON text, redirects, generated PNG images).
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

class Web {

	final HttpExchange ex;
	final String scheme;
	final String method;
	final String host;
	final String path;
	/** Query and form parameters, decoded; the first of a name wins. */
	final Map<String, String> params = new LinkedHashMap<String, String>();
	/** The same parameters as name/value pairs, all of them (for OAuth signatures). */
	final List<String[]> pairs = new ArrayList<String[]>();

	Web(HttpExchange ex, String scheme) throws IOException {
		this.ex = ex;
		this.scheme = scheme;
		method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		String h = ex.getRequestHeaders().getFirst("Host");
		h = h == null ? "" : h.trim().toLowerCase(Locale.ROOT);
		if (h.indexOf(':') > 0) {
			h = h.substring(0, h.indexOf(':'));
		}
		host = h;
		path = ex.getRequestURI().getPath();
		addPairs(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))) {
			addPairs(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	private void addPairs(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = decode(eq < 0 ? part : part.substring(0, eq));
			String v = eq < 0 ? "" : decode(part.substring(eq + 1));
			pairs.add(new String[] { k, v });
			if (!params.containsKey(k)) {
				params.put(k, v);
			}
		}
	}

	String p(String name) {
		return params.get(name);
	}

	boolean has(String name) {
		return params.containsKey(name);
	}

	/** The parameter without surrounding blanks; "" when it is missing. */
	String trimmed(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** URL decoding: '+' is a space; the bytes are read as UTF-8, or as ISO-8859-1 when they are no UTF-8. */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				b.write(' ');
			} else if (c == '%' && i + 2 < s.length()) {
				try {
					b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} catch (NumberFormatException e) {
					b.write('%');
				}
			} else if (c < 0x80) {
				b.write(c);
			} else {
				byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				b.write(u, 0, u.length);
			}
		}
		byte[] bytes = b.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	void send(int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	void json(int code, Object value) throws IOException {
		send(code, "application/json; charset=UTF-8", json(value).getBytes(StandardCharsets.UTF_8));
	}

	void text(int code, String s) throws IOException {
		send(code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	void redirect(String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(302, null, new byte[0]);
	}

	void png(int w, int h, String key, boolean round) throws IOException {
		send(200, "image/png", png(w, h, colour(key), round));
	}

	/** An object from name/value pairs, in that order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	/** JSON text of maps, collections, strings, numbers and booleans; non-ASCII is written as \\u escapes. */
	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			quote(sb, o.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	private static final Pattern FLAT_OBJECT = Pattern.compile("\\{([^{}]*)\\}");
	private static final Pattern MEMBER = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-+.0-9eE]+))");

	/** The string and number members of the flat (not nested) objects in a JSON text. */
	static List<Map<String, String>> flatObjects(String text) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Matcher o = FLAT_OBJECT.matcher(text == null ? "" : text);
		while (o.find()) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			Matcher mm = MEMBER.matcher(o.group(1));
			while (mm.find()) {
				m.put(unescape(mm.group(1)), mm.group(2) != null ? unescape(mm.group(2)) : mm.group(3));
			}
			list.add(m);
		}
		return list;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				sb.append(c);
				continue;
			}
			char n = s.charAt(++i);
			if (n == 'u' && i + 4 < s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else if (n == 'n') {
				sb.append('\n');
			} else if (n == 't') {
				sb.append('\t');
			} else {
				sb.append(n);
			}
		}
		return sb.toString();
	}

	/** A colour derived from a key (image path or user id). */
	static int colour(String key) {
		float hue = (key.hashCode() & 0xffff) / 65536f;
		return java.awt.Color.HSBtoRGB(hue, 0.65f, 0.85f) & 0xffffff;
	}

	/** A small PNG: a filled square, or a disc with a white rim on a transparent ground (map markers). */
	static byte[] png(int w, int h, int rgb, boolean round) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		double cx = (w - 1) / 2.0, cy = (h - 1) / 2.0, r = Math.min(w, h) / 2.0 - 1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = 0xff000000 | rgb;
				if (round) {
					double d = Math.hypot(x - cx, y - cy);
					argb = d > r ? 0 : d > r - 3 ? 0xffffffff : argb;
				}
				img.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
