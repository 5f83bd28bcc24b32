/*
 * Flattens a JSON object into one map of dotted keys to values. Primitives of 1 to 199 characters
 * after trimming are kept, nested objects recurse with "key." as prefix, and arrays are stored
 * whole as JsonArray values. Any key containing "content" or "description" is skipped along with
 * everything under it.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class JsonKeyIndexerMysql {
	
	
	public static Map<String, Object> getMapKeys(String content) {
		JsonParser parser = new JsonParser();
		JsonObject g = parser.parse(content).getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> gset = g.entrySet();
		return returnVals("", gset);
	}

	private static Map<String,Object> returnVals(String prefix, Set<Map.Entry<String, JsonElement>> gset) {
		
		Map<String,Object> indexvals = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> ge : gset) {
				// The test is a substring match, so a key such as "contentType" is skipped as
				// well.
				if(!ge.getKey().contains("content") && !ge.getKey().contains("description")) {
			if (ge.getValue() instanceof JsonPrimitive){
				String c = ge.getValue().getAsString();
				c = StringUtils.trim(c);
				// The length test uses the trimmed text, but the untrimmed value is stored.
				if(c.length() > 0 && c.length() < 200) indexvals.put(prefix + ge.getKey(), ge.getValue().getAsString());
			}
			if (ge.getValue() instanceof JsonObject) {
				String key = ge.getKey();
				Set<Map.Entry<String, JsonElement>> hset = ge.getValue().getAsJsonObject().entrySet();
				// Only the current key becomes the prefix, so {"a":{"b":{"c":1}}} yields "b.c",
				// not "a.b.c"; a later putAll overwrites an equal key.
				indexvals.putAll(returnVals(key + ".", hset));
			}
			if (ge.getValue() instanceof JsonArray) {
				String key = ge.getKey();
				JsonArray array = ge.getValue().getAsJsonArray();
				indexvals.put(key, array);
			}
		}
		}

		return indexvals;
	}

}
