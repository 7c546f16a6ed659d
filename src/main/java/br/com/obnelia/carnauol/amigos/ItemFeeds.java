/*
 * Holds one feed entry as five plain strings (user id, action, date, description, user name),
 * filled through setters; any field never set stays null.
 */
package br.com.obnelia.carnauol.amigos;

public class ItemFeeds {

	private String userid;
	private String action;
	private String date;
	private String desc;
	private String userName;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
