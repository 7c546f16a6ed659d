/*
 * Holds a single user id string, null until setUserId is called.
 */
package br.com.obnelia.carnauol.mais;

public class ItemFalloerFallowingNew {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
