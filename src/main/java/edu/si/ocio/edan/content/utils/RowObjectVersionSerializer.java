/*
 * Gson serializer writing a RowObject's app id, parsed content, linked id, status, title, type,
 * unit code, url and publicSearch. It leaves out id, hash, docSignature, timestamps, version and
 * extension.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import edu.si.ocio.edan.core.objects.RowObject;

import java.lang.reflect.Type;

public class RowObjectVersionSerializer implements JsonSerializer<RowObject> {

	public JsonElement serialize(RowObject row, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		JsonParser p = new JsonParser();
		object.addProperty("appId",row.getAppId());
		// The content string is parsed so it nests as a JSON tree; text that is not valid JSON
		// makes the parser throw.
		object.add("content", p.parse(row.getContent()));
		object.addProperty("linkedId", row.getLinkedId());
		object.addProperty("status", row.getStatus());
		object.addProperty("title", row.getTitle());
		object.addProperty("type", row.getType());
		object.addProperty("unitCode", row.getUnitCode());
		object.addProperty("url", row.getUrl());
		object.addProperty("status", row.getStatus());
		object.addProperty("publicSearch", row.isPublicSearch());
		
		return object;
	}

}
