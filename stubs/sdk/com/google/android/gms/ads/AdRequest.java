/* Stand-in for Google Play services' AdRequest (not served by any registry here): an empty request,
 * nothing is fetched with it. */
package com.google.android.gms.ads;

public class AdRequest {

	AdRequest() {
	}

	public static class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
