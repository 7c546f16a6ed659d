/*
 * Sends multipart POST uploads and returns the response body as text, or the empty string when an
 * I/O or encoding error is thrown. Every upload overload ends in the three-argument map version.
 * That version adds each non-null file as a file part. String fields are either added as text
 * parts or, in separator mode, appended to the URL by the RequestEntityParser. The entity type set
 * through setEntityType decides this for all later calls.
 */
package com.selravo.coder.request.maker;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MethodMultiPart implements IEntityType{
	private HttpClient httpclient;
	private RequestEntityParser entityPareser; 
	/**
	 * Any value other than ENTITY_TYPE_USING_SEPRATOR sends string fields as text parts.
	 */
	private int entityType=ENTITY_TYPE_DEFAULT;

	public MethodMultiPart() {
		HttpParams httpParameters = new BasicHttpParams();
		// Timeouts are in milliseconds: 15 s to connect and 12 s waiting for data.
		httpParameters.setIntParameter("http.connection.timeout", 15000);
		httpParameters.setIntParameter("http.socket.timeout", 12000);
		this.httpclient = new DefaultHttpClient(httpParameters);
		entityPareser=new RequestEntityParser();
	}

	public MethodMultiPart(HttpClient httpClient) {
		this.httpclient = httpClient;
		entityPareser=new RequestEntityParser();
	}

	public MethodMultiPart(HttpClient httpClient, RequestEntityParser convertPairsAsString) {
		this.httpclient = httpClient;
		entityPareser=convertPairsAsString;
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
	
	public void setEntityType(int entityType) {
		this.entityType=entityType;
	}

	public String upload(String url, HashMap<String, File> fileParams, HashMap<String, String> NameValuePair)
	{
		String result="";
		MultipartEntity entity=new MultipartEntity();
		try
		{
			if (fileParams!=null && fileParams.size()>0) 
			{
				// Keys and values are copied from the same unmodified HashMap, so both lists
				// follow one iteration order and the index pairs each name with its file. Entries
				// whose file is null are skipped.
				List<String> ListKeyFileName=new ArrayList<String>(fileParams.keySet());
				List<File> ListValueFileName=new ArrayList<File>(fileParams.values());
				for (int counter=0;counter<ListValueFileName.size();counter++)
				{
					if (ListValueFileName.get(counter)!=null) 
						entity.addPart(ListKeyFileName.get(counter),
								new FileBody(ListValueFileName.get(counter)));
				}
			}
			
			if (NameValuePair!=null && NameValuePair.size()>0) 
			{
				switch (entityType) {
				case ENTITY_TYPE_USING_SEPRATOR:
					// In this mode the fields are not in the entity at all: {name=x} with "/"
					// makes the URL end in name/x/, and the multipart body carries only files.
					String params=entityPareser.getAsString(NameValuePair);
					url+=params;
					break;

				default:
					List<String> ListKey=new ArrayList<String>(NameValuePair.keySet());
					List<String> ListValue=new ArrayList<String>(NameValuePair.values());
					for (int counter=0;counter<ListValue.size();counter++)
					{
						addSting(entity, ListKey.get(counter), ListValue.get(counter));
					}
					break;
				}
			}
			Log.e("Url:", url);
			HttpPost httppost=new HttpPost(url);
			httppost.setEntity(entity);
			HttpResponse responses=httpclient.execute(httppost);
			HttpEntity r_entity=responses.getEntity();
			// The request is sent even when no parts were added, posting an empty multipart body.
			result=EntityUtils.toString(r_entity);
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public String upload(String url, HashMap<String, File> fileParams)
	{
		HashMap<String, String> NameValuePair=null;
		return upload(url, fileParams, NameValuePair);
	}
	
	public String upload(String url,String fileParameterName, File file)
	{
		HashMap<String, File> fileParams=null;
		HashMap<String, String> NameValuePair=null;
		// With a null file the map stays null, so the request carries no parts.
		if (file!=null) 
		{
			fileParams=new HashMap<String, File>();
			fileParams.put(fileParameterName, file);
		}
		return upload(url, fileParams, NameValuePair);
	}
	
	public String upload(String url,HashMap<String, File> fileParams, List<NameValuePair> NameValuePair)
	{
		// getMapFromPair returns null for a null or empty list, so no string fields are sent then;
		// for duplicate names the last value wins.
		return upload(url, fileParams, entityPareser.getMapFromPair(NameValuePair));
	}

	private void addSting(MultipartEntity entitty,String key,String value) 
	{
		try 
		{
			// Appending an empty string turns a null value into the text null.
			entitty.addPart(key, new StringBody(value+""));
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
}
