/*
 * Gson serializer that writes a RowObject as a new object holding its parsed content under
 * "content", plus its row fields such as id, hash, version and timestamps as flat properties.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import edu.si.ocio.edan.core.objects.RowObject;

import java.lang.reflect.Type;

public class OgmtGroupSerializer implements JsonSerializer<RowObject> {
	@Override
	public JsonElement serialize(RowObject row, Type typeOfSrc, JsonSerializationContext context) {

		JsonObject object = new JsonObject();

		JsonParser p = new JsonParser();
		// The stored content must parse as a JSON object, or getAsJsonObject throws out of
		// serialize.
		JsonObject content = p.parse(row.getContent()).getAsJsonObject();
		// Any "page" member is dropped from the content; removing an absent key does nothing.
		content.remove("page");

		object.add("content", content);
		object.addProperty("docSignature", row.getDocSignature());
		object.addProperty("hash", row.getHash());
		object.addProperty("id", row.getId());
		object.addProperty("lastTimeUpdated", row.getLastTimeUpdated());
		object.addProperty("timestamp", row.getTimestamp());
		object.addProperty("title", row.getTitle());
		object.addProperty("type", row.getType());
		object.addProperty("unitCode", row.getUnitCode());
		object.addProperty("url", row.getUrl());
		object.addProperty("version", row.getVersion());

		return object;
	}
}
