/* Stand-in for Google Play services' MarkerOptions (not served by any registry here): the title and
 * snippet of a marker to add; its position and icon are taken, as nothing is drawn. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private String title;
	private String snippet;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
