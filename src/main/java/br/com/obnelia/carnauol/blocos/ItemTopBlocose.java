/*
 * Holds one ranking row entirely as strings: an id, an event id, a hit count, the event's name and
 * date, and a row number; counts and row numbers are kept as text, not numbers, and unset fields
 * stay null.
 */
package br.com.obnelia.carnauol.blocos;

public class ItemTopBlocose {

	private String id;
	private String evenid;
	private String hits;
	private String eventname;
	private String eventdate;
	private String rowNo;

	public void setId(String id) {
		this.id = id;
	}

	public String getEvenid() {
		return evenid;
	}

	public void setEvenid(String evenid) {
		this.evenid = evenid;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getEventname() {
		return eventname;
	}

	public void setEventname(String eventname) {
		this.eventname = eventname;
	}

	public String getEventdate() {
		return eventdate;
	}

	public void setEventdate(String eventdate) {
		this.eventdate = eventdate;
	}

	public String getRowNo() {
		return rowNo;
	}

	public void setRowNo(String rowNo) {
		this.rowNo = rowNo;
	}
}
