// Stand-in for com.facebook.Response of the Facebook Android SDK 3.x (not served by any registry).
// Holds the returned JSON object; on error there is no graph object (null), as in the real SDK.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public final GraphObject getGraphObject() {
		return graphObject;
	}
}
