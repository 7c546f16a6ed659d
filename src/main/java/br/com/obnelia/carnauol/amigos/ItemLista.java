/*
 * Holds a user's id, name and type as strings; the Mais tab's ItemLista extends it without
 * changes, so both tabs share these fields.
 */
package br.com.obnelia.carnauol.amigos;

public class ItemLista {

	private String useid;
	private String name;
	private String type;

	public String getUseid() {
		return useid;
	}

	public void setUseid(String useid) {
		this.useid = useid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
