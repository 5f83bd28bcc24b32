/*
 * Gson serializer for a whole RowObjectList. Each row becomes a JSON object with the same fields
 * as RowObjectSerializer except appId, and these objects are collected into a "rows" array next to
 * a "rowCount" value. RowObjectsBuilder registers it for both its text and tree output. The list's
 * errorResponse is not written.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;

import java.lang.reflect.Type;

public class RowObjectListSerializer implements JsonSerializer<RowObjectList> {

	public JsonElement serialize(RowObjectList rol, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject objectRows = new JsonObject();
		JsonArray rows = new JsonArray();
		
		for(RowObject row : rol.getRows()) {
			JsonObject object = new JsonObject();
			// A new parser is made for each row, and each row's content string is parsed into
			// nested JSON.
			JsonParser p = new JsonParser();
			object.add("content", p.parse(row.getContent()));
			object.addProperty("docSignature", row.getDocSignature());
			object.addProperty("hash", row.getHash());
			object.addProperty("id", row.getId());
			object.addProperty("lastTimeUpdated", row.getLastTimeUpdated());
			object.addProperty("linkedId", row.getLinkedId());
			object.addProperty("status", row.getStatus());
			object.addProperty("timestamp", row.getTimestamp());
			object.addProperty("title", row.getTitle());
			object.addProperty("type", row.getType());
			object.addProperty("unitCode", row.getUnitCode());
			object.addProperty("url", row.getUrl());
			object.addProperty("publicSearch", row.isPublicSearch());
			object.addProperty("version", row.getVersion());
			
			rows.add(object);
		}
		
		objectRows.add("rows", rows);
		// rowCount is copied from the list as stored, not counted from the rows, so it can differ
		// from the length of the "rows" array.
		objectRows.addProperty("rowCount", rol.getRowCount());
		
		return objectRows;
	}
}
