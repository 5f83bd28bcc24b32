/*
 * Holds a group of content as Gson JSON trees plus plain title, description, keyword and status
 * fields. The fields are public and also have matching getters and setters, so code can read or
 * replace them either way with the same effect. menu and page start as empty JSON containers and
 * defaultPageId as an empty string, while objects, feature and settings stay null until set. The
 * constants hold key strings equal to several of the field names.
 */
package edu.si.ocio.edan.content.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ObjectGroup {

    public JsonArray getMenu() {
        return menu;
    }

    /**
     * Stores the caller's array reference as is, so later changes made through either reference
     * show up in both.
     */
    public void setMenu(JsonArray menu) {
        this.menu = menu;
    }

    public JsonObject getPage() {
        return page;
    }

    public void setPage(JsonObject page) {
        this.page = page;
    }

    public String getDefaultPageId() {
        return defaultPageId;
    }

    public void setDefaultPageId(String defaultPageId) {
        this.defaultPageId = defaultPageId;
    }
    /**
     * Unlike menu and page, this returns null until setObjects is called.
     */
    public JsonObject getObjects() {
		return objects;
	}

	public void setObjects(JsonObject objects) {
		this.objects = objects;
	}
	
    public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

    public JsonObject getFeature() {
		return feature;
	}

	public void setFeature(JsonObject feature) {
		this.feature = feature;
	}
	
	/**
	 * Like objects and feature, settings has no starting value, so this returns null until a
	 * setter or direct assignment gives it one.
	 */
	public JsonObject getSettings() {
		return settings;
	}

	public void setSettings(JsonObject settings) {
		this.settings = settings;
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

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * featured, groupType and published are ints with no range applied here; a new instance holds
     * 0 for each.
     */
    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    /**
     * Direct assignment to these public fields has the same effect as the setters, since the
     * setters do nothing besides assign.
     */
    public JsonArray menu = new JsonArray();
    public JsonObject page = new JsonObject();
    public JsonObject objects;
    public JsonObject feature;
    public JsonObject settings;
    public String defaultPageId = "";

    public String title;
	public String listTitle;
    public String description;
    public String keywords;
    public int featured;
    public int groupType;
    public int published;

    /**
     * Not every field has a key constant: menu, page, objects and defaultPageId have none.
     */
    public static final String OGTITLE = "title";
    public static final String OGDESC = "description";
    public static final String OGKEYWORDS = "keywords";
    public static final String OGFEATURED = "featured";
    public static final String OGPUBLISHED = "published";
    public static final String OGGROUPTYPE = "groupType";
    public static final String SETTINGS = "settings";
    public static final String OGFEATURE = "feature";
    public static final String OGLISTTITLE = "listTitle";

}
