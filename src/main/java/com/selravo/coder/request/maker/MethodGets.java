/*
 * Issues HTTP GET requests on a caller-supplied client and returns the response body as text. Each
 * overload that takes parameters turns them into a suffix through the RequestEntityParser, appends
 * it to the URL, and then calls the one-argument post, which does all the network work. The parser
 * may be shared with other helpers, so separator changes made here reach them too.
 */
package com.selravo.coder.request.maker;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class MethodGets {

	private final String USER_AGENT = "Mozilla/5.0";
	private HttpClient httpclient;
	private RequestEntityParser entityPareser;

	public MethodGets(HttpClient httpclient) {
		this.httpclient = httpclient;
		entityPareser = new RequestEntityParser();
	}

	public MethodGets(HttpClient httpclient, RequestEntityParser convertPairsAsString)
	{
		this.httpclient = httpclient;
		entityPareser = convertPairsAsString;
	}

	public void setConvertingPairs(RequestEntityParser convertPairsAsString)
	{
		entityPareser = convertPairsAsString;
	}
	
	public void setSeprator(String seprator)
	{
		if (entityPareser!=null) 
			entityPareser.setDefaultSeprator(seprator);
	}
	/**
	 * Despite its name this sends a GET. Lines are joined with their line breaks dropped, and any
	 * exception, including one from a null client, yields the empty string.
	 */
	public String post(String url) {
		String respo = "";
		Log.e(getClass().getName(), ":" + url);
		try {
			HttpGet httpGet = new HttpGet(url);
			// add request header
			httpGet.addHeader("User-Agent", USER_AGENT);
			HttpResponse response = httpclient.execute(httpGet);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
			rd.close();
			respo = result.toString();
		} catch (Exception e) {
		}
		return respo;
	}
 
	public String post(String url, List<NameValuePair> values) {

		if (values!=null && values.size()>0) 
		{
			String params=entityPareser.getAsString(values);
			url+=params;
		}

		return post(url);
	}

	public String post(String url, HashMap<String, String> hashMap) {

		if (hashMap != null && hashMap.size()>0)
		{
			String params=entityPareser.getAsString(hashMap);
			url+=params;
		}

		return post(url);
	}

	public String post(String url, String param) {

		String params=entityPareser.getAsString(param);
		url+=params;

		return post(url);
	}
}
