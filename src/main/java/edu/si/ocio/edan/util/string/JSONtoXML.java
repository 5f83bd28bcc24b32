package edu.si.ocio.edan.util.string;

import org.json.XML;

/**
 * Turns a JSON value into XML text.
 */
public class JSONtoXML {

	/**
	 * The XML of a JSONObject, JSONArray or plain value, wrapped in tagName when it is not null.
	 */
	public static String toString(Object json, String tagName) {
		return XML.toString(json, tagName);
	}
}
