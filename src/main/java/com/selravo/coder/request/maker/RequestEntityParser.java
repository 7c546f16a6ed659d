/*
 * Turns name-value pairs, maps, lists and single values into separator-joined strings used as URL
 * suffixes, and converts between maps and NameValuePair lists. The separator is mutable state. The
 * setter, the String-taking constructor, and each getAsString overload given a non-empty separator
 * replace it for all later calls. This includes calls from other helpers that share this instance.
 */
package com.selravo.coder.request.maker;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <h1>Request Entity Parser</h1>
 * <br>
 * 
 * 
 */
public class RequestEntityParser {
	private String defaultSeprator = "/";
 
	public RequestEntityParser() {
		
	}
	
	public RequestEntityParser(String seprator) {
		defaultSeprator = seprator;
	}

	public String getDefaultSeprator() {
		return defaultSeprator;
	}

	public void setDefaultSeprator(String defaultSeprator) {
		this.defaultSeprator = defaultSeprator;
	}

	public String getAsString(String seprator, List<NameValuePair> nameValuePairs)
	{
		// A null or empty separator keeps the current one; a non-empty one stays in force after
		// this call returns.
		if (seprator!=null && seprator.length()>0) 
			defaultSeprator=seprator;
		return  getAsString(nameValuePairs);
	}
	
	public String getAsString(List<NameValuePair> nameValuePairs) {
		String params = "";
		if (nameValuePairs != null && nameValuePairs.size()>0) {
			for (int i = 0; i < nameValuePairs.size(); i++) {
				// Every key and value is URL-encoded and followed by the separator, e.g.
				// [(a,1),(b,2)] with "/" gives "a/1/b/2/". A null or empty list gives "".
				params += Uri.encode(nameValuePairs.get(i).getName()) + defaultSeprator
						+ Uri.encode(nameValuePairs.get(i).getValue()) + defaultSeprator;
			}
		}
		return params;
	}

	public String getAsString(String seprator, HashMap<String, String> values) {
		
		if (seprator!=null && seprator.length()>0) 
			defaultSeprator=seprator;
		return getAsString(values);
	}
	
	public String getAsString(HashMap<String, String> values) {
		String params = "";
		if (values != null  && values.size()>0) {
			List<String> keyList=new ArrayList<String>(values.keySet());
			List<String> valueList=new ArrayList<String>(values.values());
			for (int i=0;i<keyList.size();i++) 
			{
				// Same format as the list form, with key order taken from HashMap iteration: {a=1}
				// gives "a/1/", but with several keys the order may differ from insertion order.
				params+=Uri.encode(keyList.get(i))+defaultSeprator+Uri.encode(valueList.get(i))+defaultSeprator;
			}
		}
		return params;
	}
	
	public String getAsString(String seprator, ArrayList<String> values) {
		
		if (seprator!=null && seprator.length()>0) 
			defaultSeprator=seprator;
		return getAsString(values);
	}
	
	public String getAsString(ArrayList<String> values) {
		String params = "";
		if (values != null  && values.size()>0) {
			 
			for (int i=0;i<values.size();i++) 
			{
				// The separator goes before each element and nothing is encoded: ["x","y"] gives
				// "/x/y", and a null or empty list gives "".
				params+=defaultSeprator+values.get(i);
			}
		}
		return params;
	}

	public String getAsString(String seprator, String value) {
		
		if (seprator!=null && seprator.length()>0) 
			defaultSeprator=seprator;
		return getAsString(value);
	}
	
	public String getPair(String key, String value) {
		// Unlike getAsString, neither part is encoded: ("k","v") gives "k/v/".
		String pair=key+defaultSeprator+value+defaultSeprator;
		return pair;
	}

	public String getAsString(String value) {
		// A null value gives the separator followed by the text null.
		return defaultSeprator+value;
	}
	
	public List<NameValuePair> getAsListOfValuePairFromMap(HashMap<String, String> values) {
		 List<NameValuePair> nameValuePair=null; 
		 if (values!=null) 
		 {
			 nameValuePair=new ArrayList<NameValuePair>();
			 List<String> keyList=new ArrayList<String>(values.keySet());
			 List<String> valueList=new ArrayList<String>(values.values());
			 for (int counter=0;counter<keyList.size();counter++) 
			 {
				// A null map gives null, and an empty map gives an empty list.
				nameValuePair.add(new BasicNameValuePair(keyList.get(counter), valueList.get(counter)));
			 }
		 }
		 return nameValuePair;
	}
	
	public HashMap<String, String> getMapFromPair(List<NameValuePair> nameValuePairs) {
		 HashMap<String, String> nameValueMap=null; 
		 if (nameValuePairs!=null && nameValuePairs.size()>0) 
		 {
			 nameValueMap=new HashMap<String, String>();
			 for (int counter=0;counter<nameValuePairs.size();counter++) 
			 {
				 // Null or empty input gives null rather than an empty map; a repeated name keeps
				 // its last value.
				 nameValueMap.put(nameValuePairs.get(counter).getName(), nameValuePairs.get(counter).getValue());
			 }
		 }
		 return nameValueMap;
	}
	 
}
