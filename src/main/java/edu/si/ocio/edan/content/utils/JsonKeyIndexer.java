package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flattens a JSON object into dotted paths, each mapped to all of its primitive values. indexvals
 * is never cleared, so reusing an instance merges the results of every call.
 */
public class JsonKeyIndexer {

	private int CONTENT_LIMIT = 200;
	private 	int COUNTER = 1;

	Map<String, List<String>> indexvals = new HashMap<String, List<String>>();;

	/**
	 * Constructor
	 * 
	 * @param contentStringLimit
	 */
	public JsonKeyIndexer(int contentStringLimit) {
		CONTENT_LIMIT = contentStringLimit;
	}

	/**
	 * Accepts a String Json object and returns keys and values in a Map Object
	 *
	 * @param content
	 * @return
	 */
	
	public Map<String, List<String>> getMapKeys(String content) {
		JsonParser parser = new JsonParser();
		// The top level must be a JSON object, or getAsJsonObject throws.
		JsonObject g = parser.parse(content).getAsJsonObject();
		returnVals("", g);
		return indexvals;
	}

	/**
	 * Return Json values for a Json Array
	 * @param prefix
	 * @param o
	 */
	private void returnVals(String prefix, JsonArray o) {
		// Array elements keep the array's own path, so values from every element gather under one
		// key. Nested objects extend that key with a dot.
		Iterator<JsonElement> i = o.iterator();
		while (i.hasNext()) {
			JsonElement ge = i.next();

			if (ge instanceof JsonPrimitive)
				returnVals(prefix, ge.getAsJsonPrimitive());
			if (ge instanceof JsonObject)
				returnVals(prefix, ge.getAsJsonObject());
			if (ge instanceof JsonArray)
				returnVals(prefix, ge.getAsJsonArray());

		}

	}

	/**
	 * Return Json element and value for a JsonPrimitive 
	 * @param key
	 * @param p
	 */
	
	private void returnVals(String key, JsonPrimitive p) {
		String value = p.getAsString();

		// Filter empty and "null" values
				if (value.length() > 0 && !value.equals("null")) {

			addToIndexMap(key, p.getAsString());
		}
	}

	/**
	 * Return element and values from a JsonObject
	 * 
	 * @param prefix
	 * @param o
	 */
	
	private void returnVals(String prefix, JsonObject o) {
			// The top-level call passes an empty prefix, so its keys get no leading dot.
			if (prefix.length() > 0) {
			prefix += ".";
			COUNTER++;
		}

		Set<Map.Entry<String, JsonElement>> gset = o.entrySet();
		for (Map.Entry<String, JsonElement> ge : gset) {
			
			// The limit applies to the JSON text including its quotes. With a limit of 200, a
			// 198-character string serializes to 200 and is dropped. Primitives inside arrays are
			// not length-checked.
			if (ge.getValue() instanceof JsonPrimitive && ge.getValue().toString().length() < CONTENT_LIMIT) {
				returnVals(prefix + ge.getKey(), ge.getValue().getAsJsonPrimitive());
			}
			if (ge.getValue() instanceof JsonObject)
				returnVals(prefix + ge.getKey(), ge.getValue().getAsJsonObject());
			if (ge.getValue() instanceof JsonArray)
				returnVals(prefix + ge.getKey(), ge.getValue().getAsJsonArray());
		}

	}

	/**
	 * Function to add keys and values to the index map
	 * @param key
	 * @param val
	 */
	
	private void addToIndexMap(String key, String val) {

		// Repeated paths append in the order they are met.
		if (indexvals.containsKey(key)) {
			List<String> vals = indexvals.get(key);
			vals.add(val);
			indexvals.put(key, vals);
		} else {
			List<String> vals = new ArrayList<String>();
			vals.add(val);
			indexvals.put(key, vals);
		}

	}

}
