/*
 * Gson serializer that writes a RowObject's app id, content, hash, linked id, status, title, type,
 * unit code, url and publicSearch, plus its extension. It omits id, docSignature, timestamps and
 * version. Both content and extension are parsed into nested JSON trees.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import edu.si.ocio.edan.core.objects.RowObject;

import java.lang.reflect.Type;

public class RowObjectSignatureSerializer implements JsonSerializer<RowObject> {

	public JsonElement serialize(RowObject row, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		JsonParser p = new JsonParser();
		object.addProperty("appId",row.getAppId());
		object.add("content", p.parse(row.getContent()));
		object.addProperty("hash", row.getHash());
		object.addProperty("linkedId", row.getLinkedId());
		object.addProperty("status", row.getStatus());
		object.addProperty("title", row.getTitle());
		object.addProperty("type", row.getType());
		object.addProperty("unitCode", row.getUnitCode());
		object.addProperty("url", row.getUrl());
		object.addProperty("publicSearch", row.isPublicSearch());

		// A null extension is replaced with "{}" on the row itself before parsing, so the output
		// gets an empty object and the passed row is changed as a side effect.
		if(row.getExtension() == null)
			row.setExtension("{}");
		
		object.add("extension", p.parse(row.getExtension()));

		return object;
	}

}
