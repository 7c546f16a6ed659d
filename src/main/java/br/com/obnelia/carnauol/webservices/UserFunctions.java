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
	 * userIdField and friendsField are the form field names sent with userID and friends. The result is
	 * whatever JSONParser returns for url.
	 */
	public JSONObject registerUser(String userID, String friends, String userIdField, String friendsField, String url){
		// Building Parameters
		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair(userIdField, userID));
	
		params.add(new BasicNameValuePair(friendsField, friends));
		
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
