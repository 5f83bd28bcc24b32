/*
 * Gson serializer that writes a RowObject as a JSON object with a public subset of its fields.
 * Unlike RowObjectSerializer in the same package, it leaves out appId, status and publicSearch.
 * The stored content string is parsed and embedded as a JSON tree rather than as a quoted string.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import edu.si.ocio.edan.core.objects.RowObject;

import java.lang.reflect.Type;

public class PublicRowObjectSerializer implements JsonSerializer<RowObject> {

	public JsonElement serialize(RowObject row, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		JsonParser p = new JsonParser();
		// Content is parsed so it nests as JSON, and malformed content makes JsonParser throw out
		// of serialize.
		object.add("content", p.parse(row.getContent()));
		object.addProperty("docSignature", row.getDocSignature());
		object.addProperty("hash", row.getHash());
		object.addProperty("id", row.getId());
		object.addProperty("lastTimeUpdated", row.getLastTimeUpdated());
		object.addProperty("linkedId", row.getLinkedId());
		object.addProperty("timestamp", row.getTimestamp());
		object.addProperty("title", row.getTitle());
		object.addProperty("type", row.getType());
		object.addProperty("unitCode", row.getUnitCode());
		object.addProperty("url", row.getUrl());
		object.addProperty("version", row.getVersion());
		
		return object;
	}
}
