/*
 * Turns a RowObjectList into JSON by building a Gson instance with RowObjectListSerializer
 * registered for that class, giving either pretty-printed text or a tree. A new Gson instance is
 * built on every call.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import edu.si.ocio.edan.core.objects.RowObjectList;

public class RowObjectsBuilder {
	
	/**
	 * Serializes the row list to pretty-printed JSON text.
	 */
	public static String rebuildContent(RowObjectList rol) {
		Gson gson = new GsonBuilder().registerTypeAdapter(RowObjectList.class, new RowObjectListSerializer()).setPrettyPrinting().create();
		return gson.toJson(rol, RowObjectList.class);
	}
	
	/**
	 * Serializes the row list, returns JsonObject
	 */
	public static JsonObject rebuildContentJson(RowObjectList rol) {
		Gson gson = new GsonBuilder().registerTypeAdapter(RowObjectList.class, new RowObjectListSerializer()).setPrettyPrinting().create();
		// toJsonTree builds the element without producing text, so pretty printing has no effect
		// here; the serializer returns a JsonObject, so getAsJsonObject succeeds.
		return gson.toJsonTree(rol, RowObjectList.class).getAsJsonObject();
	}
}
