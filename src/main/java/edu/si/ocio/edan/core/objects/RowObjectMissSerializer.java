/*
 * Gson serializer emitting only a row's content, lastTimeUpdated and a type. The content must
 * parse as a JSON object, or getAsJsonObject throws.
 */
package edu.si.ocio.edan.core.objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class RowObjectMissSerializer implements JsonSerializer<RowObject> {

	public JsonElement serialize(RowObject row, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		JsonParser p = new JsonParser();
		
		JsonObject content = p.parse(row.getContent()).getAsJsonObject();
		String type = row.getType();
		
		// A "subType" in the content overrides the row's type and is removed from the emitted
		// content; for example, type "page" with content {"subType":"x","a":1} yields type "x" and
		// content {"a":1}.
		if(content.has("subType")) {
			type = content.get("subType").getAsString();
			content.remove("subType");
		}
		
		object.add("content", content);
		object.addProperty("lastTimeUpdated", row.getLastTimeUpdated());
		object.addProperty("type", type);
		
		return object;
	}

}
