// Stand-in for com.facebook.model.GraphObject of the Facebook Android SDK 3.x (not served by any
// registry). Only the member the app calls.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();
}
