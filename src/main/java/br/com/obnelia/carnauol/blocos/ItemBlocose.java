/*
 * Holds one event row as filled by its setters: an id, name, date, locale date, time, address,
 * description, rating value and count, two device fields, a track, an image string and a
 * latitude/longitude pair. Fields never set stay null, and the two coordinates stay 0.0.
 */
package br.com.obnelia.carnauol.blocos;

public class ItemBlocose {

	private String id;
	private String name;
	private String date;
	/**
	 * SectionListAdapter puts a date header before each item whose locale date differs from the
	 * last header's; null or empty values add none, so dates A, null, A give one header.
	 */
	private String localeDate;
	private String time;
	private String address;
	private String description;
	private String ratingvalue;
	private String ratingcount;
	private String device_ud_id;
	private String device_name;
	private String track;
	private double latitude;
	private double longitude;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLocaleDate() {
		return localeDate;
	}

	public void setLocaleDate(String localeDate) {
		this.localeDate = localeDate;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRatingvalue(String ratingvalue) {
		this.ratingvalue = ratingvalue;
	}

	public void setRatingcount(String ratingcount) {
		this.ratingcount = ratingcount;
	}

	public void setDevice_ud_id(String device_ud_id) {
		this.device_ud_id = device_ud_id;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
