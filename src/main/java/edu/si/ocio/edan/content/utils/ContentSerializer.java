/*
 * Gson serializer that writes a RowObject as its stored content JSON rather than its fields. The
 * content text is parsed into an object, its "subType" key is dropped, and "id" is set from the
 * row, replacing any id inside content.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import edu.si.ocio.edan.core.objects.RowObject;

import java.lang.reflect.Type;

/***
 * RowObject Serializer
 *
 */
public class ContentSerializer implements JsonSerializer<RowObject> {

	@Override
	public JsonElement serialize(RowObject row, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonParser p = new JsonParser();
		JsonObject object = p.parse(row.getContent()).getAsJsonObject();
		object.remove("subType");
		object.addProperty("id", row.getId());
		return object;
	}

}
