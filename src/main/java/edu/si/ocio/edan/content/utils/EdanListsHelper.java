/*
 * Adds and removes entries in an Edanlists item array, keeping added primitives unique by their
 * string form.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import edu.si.ocio.edan.content.objects.Edanlists;

public class EdanListsHelper {
	
	public EdanListsHelper() {
		
	}
	
	/**
	 * Changes the list's own array and returns the same object; objects, arrays and empty strings
	 * are never added, and adding the number 5 when "5" is stored changes nothing.
	 */
	public static Edanlists addEntry(Edanlists l, JsonElement e) {
		JsonArray a = l.getItems();
		for(JsonElement it : a) {
			// Primitives are stored as strings, so a number or boolean is compared in that form.
			if(it.equals(e) || (e instanceof JsonPrimitive && it.equals(new JsonPrimitive(e.getAsString())))) return l;
		}
		
		if(e instanceof JsonPrimitive) {
			String se = e.getAsString();
			if(se.length() > 0) a.add(new JsonPrimitive(se));
		}
		return l;
	}

	/**
	 * Copies the items, drops the first element equal to e, and sets the copy back.
	 */
	public static Edanlists removeEntry(Edanlists l, JsonElement e) {
		JsonArray a = new JsonArray();
		a.addAll(l.getItems());
		a.remove(e);
		l.setItems(a);
		return l;
	}
}
