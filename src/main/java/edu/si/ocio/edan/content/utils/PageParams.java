/*
 * Builds new ObjectGroup and Page objects from HTTP request parameters read through
 * HttpParamUtils, giving each absent parameter a default of an empty string or zero. The "feature"
 * and "settings" parameters arrive as JSON text and StringUtils.processJson turns them into
 * JsonObject values before they are stored. Nothing is saved here; the caller gets the filled
 * object back.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonObject;

import edu.si.ocio.edan.content.objects.ObjectGroup;
import edu.si.ocio.edan.content.objects.Page;
import edu.si.ocio.edan.util.http.HttpParamUtils;
import edu.si.ocio.edan.util.string.StringUtils;

public class PageParams {

	public static ObjectGroup bindGroupParams(HttpParamUtils p){
		ObjectGroup og = new ObjectGroup();
		og.setTitle(p.getString("title", ""));
		og.setListTitle(p.getString("listTitle", ""));
		og.setDescription(p.getString("description", ""));
		og.setKeywords(p.getString("keywords", ""));
		// Published, featured and groupType are read as integers and default to 0 when not
		// supplied.
		og.setPublished(p.getInt("published", 0));
		og.setFeatured(p.getInt("featured", 0));
		og.setGroupType(p.getInt("groupType", 0));

		JsonObject jsonFeature = StringUtils.processJson(p.getString("feature", ""));
		og.setFeature(jsonFeature);

		JsonObject jsonSettings = StringUtils.processJson(p.getString("settings", ""));
		og.setSettings(jsonSettings);
		return og;
	}

	public static Page bindPageParams(HttpParamUtils p){

		// A page binds only title, list title, content, feature and settings; no published,
		// featured or type values are read for it.
		Page rp = new Page();

		rp.setTitle(p.getString("title", ""));

		rp.setListTitle(p.getString("listTitle", ""));

		rp.setContent(p.getString("content", ""));

		JsonObject jsonFeature = StringUtils.processJson(p.getString("feature", ""));
		rp.setFeature(jsonFeature);
		
		JsonObject jsonSettings = StringUtils.processJson(p.getString("settings", ""));
		rp.setSettings(jsonSettings);

		return rp;
	}

}
