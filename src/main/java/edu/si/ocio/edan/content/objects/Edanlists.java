package edu.si.ocio.edan.content.objects;

import com.google.gson.JsonArray;

/**
 * A list whose items are kept as a JSON array.
 */
public class Edanlists {

	private JsonArray items = new JsonArray();

	public JsonArray getItems() {
		return items;
	}

	public void setItems(JsonArray items) {
		this.items = items;
	}
}
