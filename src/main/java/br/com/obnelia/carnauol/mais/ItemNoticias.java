/*
 * Holds one news entry as plain strings: an id, title, description, date, author and two image
 * references, one for a thumbnail and one for a detailed image. Each field is set through its own
 * setter and stays null until then; the date is stored as text, not parsed.
 */
package br.com.obnelia.carnauol.mais;

public class ItemNoticias {

	private String id;
	private String title;
	private String description;
	private String date;
	private String thumb_image;
	private String detailed_image;
	private String author;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getThumb_image() {
		return thumb_image;
	}

	public void setThumb_image(String thumb_image) {
		this.thumb_image = thumb_image;
	}

	public String getDetailed_image() {
		return detailed_image;
	}

	public void setDetailed_image(String detailed_image) {
		this.detailed_image = detailed_image;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
