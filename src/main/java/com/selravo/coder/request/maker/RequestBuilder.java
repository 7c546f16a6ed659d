/*
 * Front end that owns one HttpClient and routes calls to GET, POST, multipart and DELETE helpers
 * built on it. The request overloads dispatch on an IRequestType code, the upload overloads go to
 * the multipart helper, and delete builds a fresh DELETE helper for each call. The parser and
 * entity-type setters push one shared setting into the helpers. onPostExecute shuts down the
 * shared client's connection manager, so it belongs after the last request.
 */
package com.selravo.coder.request.maker;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class RequestBuilder {
	public interface IRequestType
	{
		/**
		 * Any other code makes request return the empty string without sending anything.
		 */
		int GET=0, POST=1;
	}
	private HttpClient httpclient;
	private MethodGets getRequest;
	private MethodsPost postRequest;
	private MethodMultiPart uploadRequest;
	/**
	 * Stays null after the no-argument constructor; each helper then keeps its own parser with the
	 * "/" separator.
	 */
	private RequestEntityParser entityPareser;
	
	public RequestBuilder() {
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setIntParameter("http.connection.timeout", 15000);
		httpParameters.setIntParameter("http.socket.timeout", 12000);
		this.httpclient = new DefaultHttpClient(httpParameters);
		getRequest=new MethodGets(httpclient);
		postRequest=new MethodsPost(httpclient);
		uploadRequest=new MethodMultiPart(httpclient);
	}
	
	public String delete(String url)
	{
		MethodsDelete delete=new MethodsDelete(httpclient);
		return delete.delete(url);
		
	}

	/**
	 * Uses shorter 7 s timeouts. Only the GET helper receives the parser with this separator; the
	 * POST and upload helpers keep their own default "/" parsers until setSeprator or
	 * setConvertingPairs is called.
	 */
	public RequestBuilder(String seprator) {
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setIntParameter("http.connection.timeout", 7000);
		httpParameters.setIntParameter("http.socket.timeout", 7000);
		entityPareser = new RequestEntityParser(seprator);
		this.httpclient = new DefaultHttpClient(httpParameters);
		getRequest=new MethodGets(httpclient, entityPareser);
		postRequest=new MethodsPost(httpclient);
		uploadRequest=new MethodMultiPart(httpclient);
	}

	public void setConvertingPairs(RequestEntityParser entityPareser)
	{
		this.entityPareser=entityPareser;
		// The same parser instance goes to all three helpers. A separator changed on it later,
		// including by the getAsString overloads that take one, therefore affects every helper.
		getRequest.setConvertingPairs(this.entityPareser);
		uploadRequest.setConvertingPairs(this.entityPareser);
		postRequest.setConvertingPairs(this.entityPareser);
	}
	
	public void setSeprator(String seprator)
	{
		// Replaces any parser given earlier through setConvertingPairs.
		entityPareser=new RequestEntityParser(seprator);
		getRequest.setConvertingPairs(this.entityPareser);
		uploadRequest.setConvertingPairs(this.entityPareser);
		postRequest.setConvertingPairs(this.entityPareser);
	}
	
	public void setEntityType(int entityType) {
		// GET has no entity type: its parameters are always appended to the URL.
		uploadRequest.setEntityType(entityType);
		postRequest.setEntityType(entityType);
	}
	
	public String request(String url, int requestType)
	{
		String response="";
		switch(requestType)
		{
		case IRequestType.GET:
		response=getRequest.post(url);
		break;
		case IRequestType.POST:
		response=postRequest.post(url);
		break;
		}
		return response;
	}
	
	public String request(String url, String param, int requestType)
	{
		String response="";
		switch(requestType)
		{
		case IRequestType.GET:
			response=getRequest.post(url, param);
			break;
		case IRequestType.POST:
			response=postRequest.post(url, param);
			break;
		}
		return response;
	}
	
	public String request(String url, HashMap<String, String> hashMap, int requestType)
	{
		String response="";
		switch(requestType)
		{
		case IRequestType.GET:
			response=getRequest.post(url, hashMap);
			break;
		case IRequestType.POST:
			response=postRequest.post(url, hashMap);
			break;
		}
		return response;
	}
	
	public String request(String url, List<NameValuePair> values, int requestType)
	{
		String response="";
		switch(requestType)
		{
		case IRequestType.GET:
			response=getRequest.post(url, values);
			break;
		case IRequestType.POST:
			response=postRequest.post(url, values);
			break;
		}
		return response;
	}
	
	public String upload(String url, HashMap<String, File> fileParams, HashMap<String, String> stringValuePair)
	{
		return uploadRequest.upload(url, fileParams, stringValuePair);
	}
	
	public String upload(String url, HashMap<String, File> fileParams)
	{
		HashMap<String, String> NameValuePair=null;
		return uploadRequest.upload(url, fileParams, NameValuePair);
	}
	
	public String upload(String url,String fileParameterName, File file)
	{
		return uploadRequest.upload(url, fileParameterName, file);
	}
	
	public String upload(String url,HashMap<String, File> fileParams, List<NameValuePair> NameValuePair)
	{
		return uploadRequest.upload(url, fileParams, NameValuePair);
	}
	
	public void onPostExecute() {
		try
		{
			if (httpclient!=null) 
				httpclient.getConnectionManager().shutdown();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
