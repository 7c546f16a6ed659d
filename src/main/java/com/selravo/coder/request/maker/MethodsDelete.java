/*
 * Sends an HTTP DELETE for a URL on the caller's client and reads the whole response entity into a
 * string.
 */
package com.selravo.coder.request.maker;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

public class MethodsDelete implements IEntityType{
	private HttpClient httpclient;
	public MethodsDelete(HttpClient httpclient) {
		this.httpclient=httpclient;
	}

	/**
	 * Returns the response body, or the empty string on any exception.
	 */
	public String delete(String url)
	{
		HttpEntity httpEntity;
		String result;
		try 
		{ 
			HttpDelete httpDelete=new HttpDelete(url);
			Log.e("url requsted:", ":"+url);
			// If the client returns anything other than a BasicHttpResponse, this cast throws
			// ClassCastException, which the catch turns into an empty result.
			BasicHttpResponse httpResponse=(BasicHttpResponse) httpclient.execute(httpDelete);
			httpEntity=httpResponse.getEntity();
			result=EntityUtils.toString(httpEntity);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			result="";
		}
		return result;
	}
}
