/*
 * Holds a content row like RowObject, but with the content as a parsed Gson JsonObject and only
 * seven other fields. The JSON test binds such a row from text with Gson and converts it to a
 * RowObject whose content is the same JSON written back as text.
 */
package edu.si.ocio.edan.core.objects;

import com.google.gson.JsonObject;

/**
 * A content row whose content is a parsed JSON object rather than text.
 */
public class RowObjectJson {

	/**
	 * These fields are null until set or bound, unlike RowObject's empty-string defaults.
	 */
	private String id;
	private String url;
	private String type;
	private String linkedId;
	private String title;
	private int status;
	private boolean publicSearch;
	/**
	 * Starts as an empty object so a row bound from JSON without content still has an object to
	 * read; setContent can still replace it with null.
	 */
	private JsonObject content = new JsonObject();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(String linkedId) {
		this.linkedId = linkedId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isPublicSearch() {
		return publicSearch;
	}

	public void setPublicSearch(boolean publicSearch) {
		this.publicSearch = publicSearch;
	}

	public JsonObject getContent() {
		return content;
	}

	public void setContent(JsonObject content) {
		this.content = content;
	}
}
