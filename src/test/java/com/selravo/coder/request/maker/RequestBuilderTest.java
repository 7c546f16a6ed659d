/*
 * Sends the name/value pairs of RequestBuilder's GET, POST, DELETE and multipart upload, and of
 * the MethodsPut and MethodMultiPart helpers, to an echo endpoint. Its JSON reply reports the
 * method, path, query, content type and body it received. The entity type decides where the pairs
 * go: a form body by default, or path segments joined by the separator with
 * ENTITY_TYPE_USING_SEPRATOR. GET puts them in the path in every case shown. A port with nothing
 * listening is used to check that failures come back as the empty string.
 */
package com.selravo.coder.request.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.obnelia.carnauol.AppTest;

import com.selravo.coder.request.maker.RequestBuilder.IRequestType;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

/** J31: RequestBuilder's requests as the stub server's echo endpoint receives them. */
public class RequestBuilderTest extends AppTest {
	private static final String ECHO = "http://203.0.113.10/stub/echo/";

	/**
	 * Takes keys and values in turn. An odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	private static List<NameValuePair> pairs(String... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return list;
	}

	private static File photo() throws Exception {
		// Plain text bytes under a .png name are enough, as only the file name and the raw content
		// are checked in the echoed body.
		File f = File.createTempFile("foto", ".png");
		FileWriter w = new FileWriter(f);
		w.write("PNGDATA");
		w.close();
		return f;
	}

	/** Uploads the photo with the field caption=Bloco. */
	private static JSONObject uploadPhoto(RequestBuilder rb, File photo) throws Exception {
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("photo", photo);
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("caption", "Bloco");
		// The reply is parsed as JSON, so an upload that failed and returned the empty string
		// throws JSONException here.
		return new JSONObject(rb.upload(ECHO, files, fields));
	}

	@Test
	public void getPostDeleteAndUploadReachTheServer() throws Exception {
		RequestBuilder rb = new RequestBuilder();
		JSONObject get = new JSONObject(rb.request(ECHO, pairs("city", "RJ", "day", "1"), IRequestType.GET));
		assertEquals("GET", get.getString("method"));
		// GET appends each pair as key/value path segments after the base and ends with a slash.
		// For example, city=RJ and day=1 give /stub/echo/city/RJ/day/1/.
		assertEquals("/stub/echo/city/RJ/day/1/", get.getString("path"));

		JSONObject post = new JSONObject(rb.request(ECHO, pairs("userid", "1001", "name", "Ana Souza"), IRequestType.POST));
		assertEquals("POST", post.getString("method"));
		assertTrue(post.getString("type").startsWith("application/x-www-form-urlencoded"));
		// Form encoding turns the space into '+', unlike separator mode, where it becomes %20.
		assertEquals("userid=1001&name=Ana+Souza", post.getString("body"));

		JSONObject delete = new JSONObject(rb.delete(ECHO + "?id=7"));
		assertEquals("DELETE", delete.getString("method"));
		assertEquals("id=7", delete.getString("query"));

		File photo = photo();
		JSONObject upload = uploadPhoto(rb, photo);
		assertEquals("POST", upload.getString("method"));
		assertTrue(upload.getString("type").startsWith("multipart/form-data; boundary="));
		String body = upload.getString("body");
		assertTrue(body, body.contains("name=\"photo\"; filename=\"" + photo.getName() + "\""));
		assertTrue(body, body.contains("PNGDATA"));
		// (?s) lets .* cross the CRLF line breaks. The field value sits between the blank line
		// that ends its part headers and the next CRLF.
		assertTrue(body, body.matches("(?s).*name=\"caption\".*\r\n\r\nBloco\r\n.*"));
		rb.onPostExecute();

		// an upload helper made on its own takes a list of pairs too
		JSONObject own = new JSONObject(new MethodMultiPart().upload(ECHO, null, pairs("caption", "Bloco")));
		assertTrue(own.getString("body"), own.getString("body").matches("(?s).*name=\"caption\".*\r\n\r\nBloco\r\n.*"));
	}

	@Test
	public void putSendsThePairsAsPutInTheBodyOrEncodedInTheUrl() throws Exception {
		MethodsPut put = new MethodsPut(new DefaultHttpClient());
		JSONObject form = new JSONObject(put.post(ECHO, pairs("userid", "1001", "name", "Ana Souza")));
		assertEquals("PUT", form.getString("method"));
		// By default PUT sends the pairs form-encoded in the body, the same as POST.
		assertEquals("userid=1001&name=Ana+Souza", form.getString("body"));

		put.setEntityType(IEntityType.ENTITY_TYPE_USING_SEPRATOR);
		JSONObject url = new JSONObject(put.post(ECHO, pairs("name", "Ana Souza")));
		assertEquals("PUT", url.getString("method"));
		// In separator mode the separator is '/' unless set, and a space in a value is
		// percent-encoded as %20.
		assertEquals("/stub/echo/name/Ana%20Souza/", url.getString("path"));
	}

	@Test
	public void separatorsAndEntityTypesPlaceThePairs() throws Exception {
		// the constructor's separator reaches the GET helper only
		RequestBuilder rb = new RequestBuilder("-");
		// With '-', the pair city=RJ becomes city-RJ- right after the base, which already ends in
		// '/'.
		assertEquals("/stub/echo/city-RJ-", new JSONObject(rb.request(ECHO, pairs("city", "RJ"), IRequestType.GET)).getString("path"));
		rb.setEntityType(IEntityType.ENTITY_TYPE_USING_SEPRATOR);
		JSONObject post = new JSONObject(rb.request(ECHO, pairs("city", "RJ"), IRequestType.POST));
		assertEquals("/stub/echo/city/RJ/", post.getString("path"));
		// The POST in separator mode still uses '/' and sends an empty body, which shows the
		// constructor's '-' did not reach it.
		assertEquals("", post.getString("body"));

		// setSeprator changes every helper; a single value goes after one separator, with no body
		rb.setSeprator(":");
		// A single string value gives the base, one separator and then the value: 42 with ':'
		// gives /stub/echo/:42.
		assertEquals("/stub/echo/:42", new JSONObject(rb.request(ECHO, "42", IRequestType.POST)).getString("path"));
		JSONObject upload = uploadPhoto(rb, photo());
		// The upload's fields go into the path as caption:Bloco: while the file stays in the body,
		// so the multipart body has no caption part.
		assertEquals("/stub/echo/caption:Bloco:", upload.getString("path"));
		assertTrue(upload.getString("body").contains("PNGDATA"));
		assertTrue(!upload.getString("body").contains("caption"));

		// a request type other than GET or POST sends nothing
		assertEquals("", rb.request(ECHO, 2));
	}

	@Test
	public void failuresGiveTheEmptyString() throws Exception {
		int port;
		// Binding port 0 gets a free port from the OS. Closing it at once leaves nothing listening
		// there, so every call below fails to connect.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		port = s.getLocalPort();
		s.close();
		String closed = "http://127.0.0.1:" + port + "/";
		RequestBuilder rb = new RequestBuilder();
		assertEquals("", rb.request(closed, pairs("a", "1"), IRequestType.POST));
		assertEquals("", rb.delete(closed));
		assertEquals("", new MethodsPut(new DefaultHttpClient()).post(closed, pairs("a", "1")));
		assertEquals("", rb.request(closed, IRequestType.GET));
		// The upload overload that takes one field name and one file also gives the empty string
		// on failure.
		assertEquals("", rb.upload(closed, "photo", photo()));

		// separator mode: a value with a space is sent encoded
		rb.setEntityType(IEntityType.ENTITY_TYPE_USING_SEPRATOR);
		JSONObject spaced = new JSONObject(rb.request(ECHO, pairs("name", "Ana Souza"), IRequestType.POST));
		// The echo comes from a reachable server, so the path shows how the space was encoded.
		assertEquals("/stub/echo/name/Ana%20Souza/", spaced.getString("path"));
	}
}
