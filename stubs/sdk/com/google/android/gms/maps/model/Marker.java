/* Stand-in for Google Play services' Marker (not served by any registry here): a marker of the stand-in
 * GoogleMap; its info window state is kept by that map. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final String title;
	private final String snippet;

	/** Stand-in plumbing: made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}
}
