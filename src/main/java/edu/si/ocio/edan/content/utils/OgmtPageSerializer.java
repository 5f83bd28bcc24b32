/*
 * Gson serializer that returns a RowObject's parsed content itself, not wrapped, with settings,
 * feature, pageId and url removed and none of the row's own fields added.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import edu.si.ocio.edan.core.objects.RowObject;

import java.lang.reflect.Type;

public class OgmtPageSerializer implements JsonSerializer<RowObject> {
	@Override
	public JsonElement serialize(RowObject row, Type typeOfSrc, JsonSerializationContext context) {


		JsonParser p = new JsonParser();
		JsonObject object = p.parse(row.getContent()).getAsJsonObject();


		object.remove("settings");
		object.remove("feature");
		object.remove("pageId");
		object.remove("url");

		return object;
	}
}
