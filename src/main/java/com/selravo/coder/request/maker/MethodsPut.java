/*
 * Sends HTTP PUT requests on the caller's client and returns the response text, or the empty
 * string when anything throws. All overloads end in post(url, list), where the entity type decides
 * whether pairs go into a form body or onto the URL through the parser.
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Same flow as MethodsPost, sent as PUT, without the per-field logging.
 */
public class MethodsPut implements IEntityType{ 
	private HttpClient httpclient;
	private RequestEntityParser entityPareser;
	/**
	 * Form-body mode unless setEntityType selects ENTITY_TYPE_USING_SEPRATOR.
	 */
	private int entityType=ENTITY_TYPE_DEFAULT;

	public MethodsPut(HttpClient httpclient) {
		this.httpclient = httpclient;
		entityPareser=new RequestEntityParser();
	}

	public MethodsPut(HttpClient httpclient, RequestEntityParser entityPareser) {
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
			HttpPut httpPut=new HttpPut(url);
			// Only a non-null list reaches either branch; a null list sends a PUT with no entity.
			if (nameValuePairs!=null) 
			{
				switch (entityType) {
				case ENTITY_TYPE_USING_SEPRATOR:
					String params=entityPareser.getAsString(nameValuePairs);
					url+=params;
					// The HttpPut was built from the bare URL, so the extended URL has to be set
					// again or the suffix is lost. URI.create throws on illegal characters, and
					// the catch handles it.
					httpPut.setURI(URI.create(url));
					break;

				default:
					httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					break;
				}
			}
			Log.e("url requsted:", ":"+url);
			BasicHttpResponse httpResponse=(BasicHttpResponse) httpclient.execute(httpPut);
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
		// Adds the separator and the raw parameter to the URL before sending; the parameter is not
		// encoded.
		url+=entityPareser.getAsString(param);
		List<NameValuePair> emptyList=null;
		return post(url, emptyList);
	}

	public String post(String url, HashMap<String, String> hashMap)
	{ 
		// A null map yields a null list and thus a PUT with no entity.
		return post(url, entityPareser.getAsListOfValuePairFromMap(hashMap));
	}
 	
	public void setEntityType(int entityType) {
		this.entityType=entityType;
	}
}
