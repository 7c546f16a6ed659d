package br.com.obnelia.carnauol.webservices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
	
	private JSONParser jsonParser;

	public UserFunctions(){
		jsonParser = new JSONParser();
	}
	
	
	/**
	 * param1 and param2 are the form field names sent with userID and friends. The result is
	 * whatever JSONParser returns for url.
	 */
	public JSONObject registerUser(String userID, String friends, String param1, String param2, String url){
		// Building Parameters
		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair(param1, userID));
	
		params.add(new BasicNameValuePair(param2, friends));
		
		// Replaces the parser built in the constructor on every call.
		jsonParser = new JSONParser();
		JSONObject json = jsonParser.getJSONFromUrl(url, params);
		// return json
		return json;
	}
	
	public boolean isUserLoggedIn(Context context){

		return false;
	}
	
	
	public boolean logoutUser(Context context){
		
		return true; 
	}
	
}
