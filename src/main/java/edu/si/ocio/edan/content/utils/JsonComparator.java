package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonObject;

import java.util.Comparator;

public class JsonComparator implements Comparator<JsonObject>{
	
	private String key = "";
	
	public JsonComparator(String key) {
		this.key = key;
	}
	
	@Override
	public int compare(JsonObject c1, JsonObject c2) {
		
		// A JSON null, object or array under the key sorts like a missing key.
		String a1 =  c1.has(key) && c1.get(key).isJsonPrimitive() ? c1.get(key).getAsString() : "";
		String a2 =  c2.has(key) && c2.get(key).isJsonPrimitive() ? c2.get(key).getAsString() : "";
		

		return a1.compareTo(a2);
	}

}
