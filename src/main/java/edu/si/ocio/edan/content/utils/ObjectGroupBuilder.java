/*
 * Assembles the JSON for an object group and one of its pages from the search index. buildGroup
 * resolves the group, and a page when the url has four colon-separated parts.
 * bindObjectGroupResponse then parses the group's stored content and adds its ids, linked objects,
 * default page and a menu ordered by the group's menu list, and bindPageResponse does the same for
 * a page. Every lookup goes through the SearchIndexDao passed to the constructor.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import edu.si.ocio.edan.content.objects.ObjectGroup;
import edu.si.ocio.edan.core.objects.LinkedRowObject;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.SearchIndexDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ObjectGroupBuilder {

	public SearchIndexDao searchIndex;

	public ObjectGroupBuilder(SearchIndexDao searchIndex) {
		this.searchIndex = searchIndex;

	}

	/**
	 * On an exception the response built so far is returned, with the exception as "error".
	 */
	public JsonObject buildGroup(RowObject ogt) {
		JsonObject jsonResponse = new JsonObject();

		try {

			RowObject o = new RowObject();
			RowObject page = new RowObject();

			// A url such as x:y:z:w splits into four parts and is treated as a page url; any other
			// count is looked up directly as a group.
			String[] urlparts = ogt.getUrl().split(":");

			String pid = "";

			// A four-part url points to a page inside an object group
			if (urlparts.length == 4) {

				RowObject pageUrl = new RowObject();
				pageUrl.setUrl(ogt.getUrl());
				pageUrl.setType("page");

				page = searchIndex.selectPublicObject(pageUrl);

				// When the page is found, its linked id names the group, fetched by app id and
				// that id; otherwise the last ":" part is cut off, the rest is looked up as the
				// group url, and pid stays empty.
				if (page.getId().length() > 0) {
					pid = page.getId();
					o.setAppId(page.getAppId());
					o.setId(page.getLinkedId());
					o = searchIndex.selectPublicObject(o);

				} else {

					String gurl = StringUtils.substringBeforeLast(ogt.getUrl(), ":");
					// This changes the url of the caller's RowObject.
					ogt.setUrl(gurl);
					o = searchIndex.selectPublicObject(ogt);

				}
			} else {

				o = searchIndex.selectPublicObject(ogt);

			}

			String groupId = o.getId();

			jsonResponse = bindObjectGroupResponse(o, "No object was retrieved at this time.");

			if (pid.length() > 0) {
				// With a page, "objects" is replaced by the page's own linked objects, up to 100
				// from offset 0, overwriting the group's list.
				jsonResponse.add("objects", searchIndex.getPublicContentForObjectByLinkedId(new LinkedRowObject(pid, "objectlists", o.getAppId()), 0, 100));
			}

			// Without a defaultPage, as for a group with no defaultPageId, the page is empty.
			if (pid.length() == 0) {
				JsonObject pageResponse = new JsonObject();
				if (jsonResponse.has("defaultPage") && jsonResponse.get("defaultPage").isJsonObject())
					pageResponse = jsonResponse.get("defaultPage").getAsJsonObject();
				jsonResponse.add("page", pageResponse);
			} else {

				JsonObject pageResponse = bindPageResponse(page, "No page was found");
				jsonResponse.add("page", pageResponse);

			}
			// Added last, so it overwrites any id that came from the stored content.
			jsonResponse.add("id", new JsonPrimitive(groupId));

		} catch (Exception e) {
			// e.toString() gives the exception class name and message.
			jsonResponse.addProperty("error", e.toString());
		}
		return jsonResponse;

	}

	private JsonObject bindObjectGroupResponse(RowObject o, String error) {

		JsonObject jsonResponse = new JsonObject();
		JsonParser parser = new JsonParser();
		Gson gson = new GsonBuilder().create();

		if (!o.isError()) {

			// The cast expects the content to be a JSON object; anything else throws, and
			// buildGroup catches it.
			jsonResponse = (JsonObject) parser.parse(o.getContent());


			jsonResponse.add("objectGroupId", new JsonPrimitive(o.getId()));

			jsonResponse.add("url", new JsonPrimitive(o.getUrl()));
			jsonResponse.add("objects", searchIndex.getPublicContentForObjectByLinkedId(new LinkedRowObject(o.getId(), "objectlists", o.getAppId()), 0, 100));

			if (jsonResponse.has("defaultPageId")) {
				// An empty defaultPageId gives an empty defaultPage object; a missing key adds no
				// defaultPage, which buildGroup treats the same way.
				if (jsonResponse.get("defaultPageId").getAsString().isEmpty()) {
					jsonResponse.add("defaultPage", new JsonObject());
				} else {
					RowObject pg = new RowObject();
					pg.setAppId(o.getAppId());
					pg.setType("page");
					pg.setId(jsonResponse.get("defaultPageId").getAsString());
					RowObject defPage = searchIndex.selectPublicObject(pg);
					JsonObject pageResponse = bindPageResponse(defPage, "No page was found");
					jsonResponse.add("defaultPage", pageResponse);
				}
			}


			// Menu entries are the pages linked to the group, up to 100 from offset 0.
			RowObject menu = new LinkedRowObject(o.getId(), "page", o.getAppId());

			List<RowObject> menuobjects = searchIndex.selectPublicObjectsByLinkedId(menu, 0, 100);

			List<String> menuSortOrder = new ArrayList<String>();
			// The content is parsed again into ObjectGroup only to read its menu entries as
			// strings, which set the order PageComparator sorts by.
			ObjectGroup group = gson.fromJson(o.getContent(), ObjectGroup.class);
			for (JsonElement e : group.getMenu()) {
				menuSortOrder.add(e.getAsString());
			}
			Collections.sort(menuobjects, new PageComparator(menuSortOrder));

			JsonArray respmenus = new JsonArray();
			for (RowObject m : menuobjects) {
				JsonElement e = parser.parse(m.getContent());
				JsonObject j = e.getAsJsonObject();
				JsonObject resmenu = new JsonObject();

				resmenu.add("id", new JsonPrimitive(m.getId()));
				resmenu.add("url", new JsonPrimitive(m.getUrl()));
				// If a page has no title, get returns null and add stores a JSON null.
				resmenu.add("title", j.get("title"));
				respmenus.add(resmenu);
			}
			jsonResponse.add("menu", respmenus);

		} else {

			jsonResponse.add("error", new JsonPrimitive(error));

		}
		return jsonResponse;
	}

	private JsonObject bindPageResponse(RowObject o, String error) {

		JsonObject jsonResponse = new JsonObject();

		JsonParser parser = new JsonParser();

		if (!o.isError()) {

			jsonResponse = (JsonObject) parser.parse(o.getContent());

			jsonResponse.add("pageId", new JsonPrimitive(o.getId()));
			// The page's linked id is reported as its group id.
			jsonResponse.add("objectGroupId", new JsonPrimitive(o.getLinkedId()));
			jsonResponse.add("url", new JsonPrimitive(o.getUrl()));

		} else {
			jsonResponse.add("error", new JsonPrimitive(error));
		}

		return jsonResponse;
	}

}
