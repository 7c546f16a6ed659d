package br.com.obnelia.carnauol.util;

/**
 * One event of the device calendar: its id and title.
 */
public class CalendarEvent {

	private String eventId;
	private String evenName;

	public CalendarEvent(String eventId, String evenName) {
		this.eventId = eventId;
		this.evenName = evenName;
	}

	public String getEventId() {
		return eventId;
	}

	public String getEvenName() {
		return evenName;
	}
}
