/*
 * Sends HTTP POST requests and returns the response body as text, or the empty string on any
 * exception. Every overload ends in post(url, list). With no pairs, the request has no entity.
 * Otherwise the entity type chooses between a URL-encoded form body and a suffix that the
 * RequestEntityParser builds and appends to the URL.
 */
package com.selravo.coder.request.maker;

import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

public class MethodsPost implements IEntityType{
	private HttpClient httpclient;
	private RequestEntityParser entityPareser;
	/**
	 * Starts in form-body mode until setEntityType switches it.
	 */
	private int entityType=ENTITY_TYPE_DEFAULT;

	public MethodsPost(HttpClient httpclient) {
		this.httpclient = httpclient;
		entityPareser=new RequestEntityParser();
	}

	public MethodsPost(HttpClient httpclient, RequestEntityParser entityPareser) {
		super();
		this.httpclient = httpclient;
		this.entityPareser = entityPareser;
	} 

	public void setConvertingPairs(RequestEntityParser convertPairsAsString)
	{
		entityPareser=convertPairsAsString; 
	}
	
	public void setSeprator(String seprator)
	{
		if (entityPareser!=null) 
			entityPareser.setDefaultSeprator(seprator); 
	}

	public String post(String url, List<NameValuePair> nameValuePairs)
	{
		String result;
		try 
		{
			HttpPost httpPost=new HttpPost(url);
			// A null list sends nothing extra. An empty list adds nothing to the URL in separator
			// mode, and gives an empty form body in form mode.
			if (nameValuePairs!=null) 
			{
				switch (entityType) {
				case ENTITY_TYPE_USING_SEPRATOR:
					String params=entityPareser.getAsString(nameValuePairs);
					url+=params;
					// The HttpPost was already built from the bare URL, so without setURI the
					// appended pairs would never be sent. The pairs come encoded; an illegal
					// character in the URL itself makes URI.create throw, which lands in the catch.
					httpPost.setURI(URI.create(url));
					Log.e("url what submitting", url);
					break;

				default:

					for (int counter=0; counter<nameValuePairs.size();counter++)
					{
						Log.e("entity name:", ":"+nameValuePairs.get(counter).getName());
					}
					// Fields become an application/x-www-form-urlencoded body, such as a=1&b=2 for
					// [(a,1),(b,2)].
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					break;
				}
			}
			Log.e("url requsted:", ":"+url);
			BasicHttpResponse httpResponse=(BasicHttpResponse) httpclient.execute(httpPost);
			HttpEntity httpEntity=httpResponse.getEntity();
			result=EntityUtils.toString(httpEntity);
		} 
		catch (Exception e) 
		{
			// On failure the empty string is returned, never a body.
			e.printStackTrace();
			result="";
		}
		return result;
	}
 
	public String post(String url)
	{
		List<NameValuePair> emptyList=null;
		return post(url, emptyList);
	}

	public String post(String url, String param)
	{
		// The parameter is added as separator plus raw text, so "7" gives "/7", and it goes into
		// the URL unencoded.
		url+=entityPareser.getAsString(param);
		List<NameValuePair> emptyList=null;
		return post(url, emptyList);
	}

	public String post(String url, HashMap<String, String> hashMap)
	{ 
		// A null map becomes a null list, so no body is sent; field order follows HashMap
		// iteration.
		return post(url, entityPareser.getAsListOfValuePairFromMap(hashMap));
	}
 	
	public void setEntityType(int entityType) {
		this.entityType=entityType;
	}
}
