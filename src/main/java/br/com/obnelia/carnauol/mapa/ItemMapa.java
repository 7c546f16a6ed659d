/*
 * Holds one map point: coordinates, a decoded Bitmap, title, address, description, a type and an
 * id. Items are compared and hashed by that id alone, whatever their other fields.
 */
package br.com.obnelia.carnauol.mapa;

import android.graphics.Bitmap;

public class ItemMapa {

	private double latitude;
	private double longitude;
	private Bitmap image;
	private String title;
	private String address;
	private String blocoseId;
	/**
	 * Starts empty, and setType maps null to empty, so getType never returns null.
	 */
	private String type = "";
	private String description;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBlocoseId() {
		return blocoseId;
	}

	public void setBlocoseId(String blocoseId) {
		this.blocoseId = blocoseId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A String equal to this item's blocoseId matches it, as does another ItemMapa with the same
	 * blocoseId (DialogInfoWindow.getMapOnId looks items up by marker snippet this way).
	 */
	@Override
	public boolean equals(Object o) {
		// Identity first, so an item with a null id, which equals nothing else, still equals
		// itself.
		if (o == this) {
			return true;
		}
		if (blocoseId == null) {
			return false;
		}
		if (o instanceof String) {
			return blocoseId.equals(o);
		}
		if (o instanceof ItemMapa) {
			return blocoseId.equals(((ItemMapa) o).blocoseId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Follows equals: equal ids give equal hashes, and the hash is that of the id string
		// itself, the same as a matching String's; a null id hashes to 0.
		return blocoseId == null ? 0 : blocoseId.hashCode();
	}
}
