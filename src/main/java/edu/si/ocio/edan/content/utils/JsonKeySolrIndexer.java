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
 * Flattens JSON into dotted paths with no empty-value or length filter. It also records, per
 * lowercased path, "object" for a path seen once and "array" for a path seen repeatedly. Both maps
 * accumulate across calls.
 */
public class JsonKeySolrIndexer {


	Map<String, List<String>> indexvals = new HashMap<String, List<String>>();;

	public Map<String, String> getTypemap() {
		return typemap;
	}

	public void setTypemap(Map<String, String> typemap) {
		this.typemap = typemap;
	}

	Map<String, String> typemap = new HashMap<String, String>();

	/**
	 * Accepts a String Json object and returns keys and values in a Map Object
	 *
	 * @param content
	 * @return
	 */

	public Map<String, List<String>> getMapKeys(String content) {
		JsonParser parser = new JsonParser();
		JsonObject g = parser.parse(content).getAsJsonObject();
		returnVals("", g);
		return indexvals;
	}

	public Map<String, List<String>> getMapKeys(JsonObject content) {

		returnVals("", content);
		return indexvals;
	}

	/**
	 * Return Json values for a Json Array
	 * @param prefix
	 * @param o
	 */
	private void returnVals(String prefix, JsonArray o) {

		// The array path is registered on its own, so {"tags":["x"]} marks "tags" as object here
		// and then as array when "x" is added. A one-element array is therefore still typed
		// "array".
		addTypeMap(prefix);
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
		// JSON null is not a JsonPrimitive and never reaches this point. Empty strings are kept.
		addToIndexMap(key, p.getAsString());
	}

	/**
	 * Return element and values from a JsonObject
	 *
	 * @param prefix
	 * @param o
	 */

	private void returnVals(String prefix, JsonObject o) {

		if (prefix.length() > 0) {
			prefix += ".";

		}

		Set<Map.Entry<String, JsonElement>> gset = o.entrySet();
		for (Map.Entry<String, JsonElement> ge : gset) {

			if (ge.getValue() instanceof JsonPrimitive){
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

		if (indexvals.containsKey(key)) {
			List<String> vals = indexvals.get(key);
			vals.add(val);
			indexvals.put(key, vals);
		} else {
			List<String> vals = new ArrayList<String>();
			vals.add(val);
			indexvals.put(key, vals);
		}

		addTypeMap(key);
	}

	// A key seen more than once is marked as an array
	private void addTypeMap(String key) {
		// Only the type map is lowercased, so "Title" and "title" share one type entry but stay
		// separate in indexvals.
		key = key.toLowerCase();
		if(typemap.containsKey(key)) {
			typemap.put(key, "array");
		} else {
			typemap.put(key, "object");
		}
	}

}
