package br.com.obnelia.carnauol.webservices;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts a form and parses the answer as a JSON object.
 */
public class JSONParser {

	/**
	 * Returns the parsed body, or null when the request or the parsing fails.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			return new JSONObject(json);
		} catch (Exception e) {
			Log.e("JSONParser", "POST failed: " + url, e);
			return null;
		}
	}
}
