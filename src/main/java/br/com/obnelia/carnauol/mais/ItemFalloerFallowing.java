/*
 * Holds one follower/following row: user id, user name, picture and two string flags. The type and
 * follow flags start as empty strings and their setters turn null into empty, so those two getters
 * never return null, while the other three fields may.
 */
package br.com.obnelia.carnauol.mais;

public class ItemFalloerFallowing {

	private String userId;
	private String type = "";
	private String fallowUnfallow = "";
	private String userName;
	private String picture;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	public String getFallowUnfallow() {
		return fallowUnfallow;
	}

	public void setFallowUnfallow(String fallowUnfallow) {
		this.fallowUnfallow = fallowUnfallow == null ? "" : fallowUnfallow;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
