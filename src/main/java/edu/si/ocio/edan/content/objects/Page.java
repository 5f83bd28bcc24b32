/*
 * Holds a page's title, list title and content text plus two JSON objects, feature and settings,
 * as a mutable bean with one getter and setter per field.
 */
package edu.si.ocio.edan.content.objects;

import com.google.gson.JsonObject;

/**
 * A page of an object group, bound from request parameters.
 */
public class Page {

	private String title;
	private String listTitle;
	private String content;
	/**
	 * Feature and settings stay null until set, unlike RowObjectJson's content, which starts as an
	 * empty object, so readers must check them first.
	 */
	private JsonObject feature;
	private JsonObject settings;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public JsonObject getFeature() {
		return feature;
	}

	public void setFeature(JsonObject feature) {
		this.feature = feature;
	}

	public JsonObject getSettings() {
		return settings;
	}

	public void setSettings(JsonObject settings) {
		this.settings = settings;
	}
}
