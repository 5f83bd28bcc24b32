/*
 * Turns stored rows and search results into JSON objects for responses. The search-response
 * overloads feed each result document to bindRowResponse(SolrDocument), which writes every
 * standard field with a default when it is absent. That method also gathers fields whose names
 * start with "sq_" into linkedContent through bindLinkedRowResponse. The linked builder writes
 * only fields that are present and non-empty and does not look for further "sq_" fields, so
 * linking goes one level deep. The two search-response overloads differ only in which StringUtils
 * facet conversion they use.
 */
package edu.si.ocio.edan.content.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import edu.si.ocio.edan.content.objects.EdanSolrResponse;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.util.string.StringUtils;

import java.util.Collection;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class ContentRowBuilder {

	
	/**
	 * Maps a RowObject field by field. An error row yields only an "error" message; otherwise
	 * every getter must return a value, since a JsonPrimitive cannot hold null.
	 */
	public static JsonObject bindRowResponse(RowObject result) {
		JsonObject jsonResponse = new JsonObject();
		JsonParser parser = new JsonParser();

		if (result.isError()) {
			jsonResponse
					.add("error",
							new JsonPrimitive(
									"not found: the resource you were acting on could not be found"));
		} else {
			jsonResponse.add("id", new JsonPrimitive(result.getId()));
			jsonResponse.add("title", new JsonPrimitive(result.getTitle()));
			jsonResponse.add("unitCode",
					new JsonPrimitive(result.getUnitCode()));
			jsonResponse.add("linkedId",
					new JsonPrimitive(result.getLinkedId()));
			jsonResponse.add("type", new JsonPrimitive(result.getType()));
			jsonResponse.add("url", new JsonPrimitive(result.getUrl()));
			// Content is stored as JSON text and is embedded as a nested object; text that is not
			// a JSON object makes the parse or getAsJsonObject throw.
			jsonResponse.add("content",
					parser.parse(result.getContent()).getAsJsonObject());
			jsonResponse.add("hash", new JsonPrimitive(result.getHash()));
			jsonResponse.add("docSignature",
					new JsonPrimitive(result.getDocSignature()));
			jsonResponse.add("timestamp",
					new JsonPrimitive(result.getTimestamp()));
			jsonResponse.add("lastTimeUpdated",
					new JsonPrimitive(result.getLastTimeUpdated()));
			jsonResponse.add("status", new JsonPrimitive(result.getStatus()));
			jsonResponse.add("version", new JsonPrimitive(result.getVersion()));
			jsonResponse.add("publicSearch",
					new JsonPrimitive(result.isPublicSearch()));
		}
		return jsonResponse;
	}

	
	/***
	 * bindRowResponse
	 * 
	 * Builds the rows, facet queries and facets of a search response
	 * 
	 * @param resp
	 * @return
	 */
	public static JsonObject bindRowResponse(EdanSolrResponse resp) {
		// Gson is used only to turn the facet-query value into a JSON tree.
		Gson gson = new GsonBuilder().create();
				
		SolrDocumentList docs = resp.getResults();
		JsonArray docArray = new JsonArray ();
		JsonObject jsonReponse = new JsonObject ();
		
		// Rows keep the order of the result list, and an empty list gives an empty rows array.
		for (SolrDocument doc : docs){
			docArray.add(bindRowResponse (doc));
		}
		
		jsonReponse.add("rows", docArray);
		
		JsonObject ffnv = StringUtils.convertFacetsJsonObject (resp.getFacetFields());
		// If getFacetQuery returns null, toJsonTree gives JsonNull and getAsJsonObject throws, so
		// the response must carry a facet-query map.
		JsonObject ffqnv = gson.toJsonTree (resp.getFacetQuery()).getAsJsonObject();
		
		jsonReponse.add("facetQueries", ffqnv);
		jsonReponse.add("facets", ffnv);
	
		
		return jsonReponse;
	}

	/**
	 * Builds the sparse array for one "sq_" field; bindRowResponse(SolrDocument) calls it with the
	 * nested document list.
	 */
	public static JsonArray bindLinkedRowResponse(SolrDocumentList docs) {
		JsonArray docArray = new JsonArray();
		
		for (SolrDocument doc : docs){
			docArray.add(bindLinkedRowResponse(doc));
		}
		
		return docArray;
	}
	
	/**
	 * Applies the same sparse conversion to the top-level results of a search response, without
	 * facets.
	 */
	public static JsonArray bindLinkedRowResponse(EdanSolrResponse resp) {
		SolrDocumentList docs = resp.getResults();
		JsonArray jsonArray = new JsonArray();
		
		for (SolrDocument doc : docs){
			jsonArray.add(bindLinkedRowResponse (doc));
		}
		
		return jsonArray;
	}
	
	/**
	 * Always writes the same fourteen keys plus linkedContent, so callers can read any key without
	 * a presence check.
	 */
	public static JsonObject bindRowResponse(SolrDocument doc) {
		JsonObject jsonResponse = new JsonObject();
		JsonParser parser = new JsonParser();

		String id = "";
		if (doc.containsKey("id")) {
			id = doc.get("id").toString();
		}
		jsonResponse.addProperty("id", id);

		String title = "";
		if (doc.containsKey("title")) {
			title = doc.get("title").toString();
		}
		jsonResponse.addProperty("title", title);

		String unit_code = "";
		if (doc.containsKey("unit_code")) {
			unit_code = doc.get("unit_code").toString();
		}
		jsonResponse.addProperty("unitCode", unit_code);

		String linked_id = "";
		if (doc.containsKey("linked_id")) {
			linked_id = doc.get("linked_id").toString();
		}
		jsonResponse.addProperty("linkedId", linked_id);

		// A missing type is reported as "notype" rather than empty, unlike the other text fields.
		String type = "notype";
		if (doc.containsKey("type")) {
			type = doc.get("type").toString();
		}
		jsonResponse.addProperty("type", type);

		String url = "";
		if (doc.containsKey("url")) {
			url = doc.get("url").toString();
		}
		jsonResponse.addProperty("url", url);

		// The "{}" default parses to an empty object; a stored content value that is not a JSON
		// object throws here.
		String content = "{}";
		if (doc.containsKey("content")) {
			content = doc.get("content").toString();
		}
		jsonResponse.add("content", parser.parse(content).getAsJsonObject());
		
		String hash = "";
		if (doc.containsKey("hash")) {
			hash = doc.get("hash").toString();
		}
		jsonResponse.addProperty("hash", hash);
		
		String doc_signature = "";
		if (doc.containsKey("doc_signature")) {
			doc_signature = doc.get("doc_signature").toString();
		}
		jsonResponse.addProperty("docSignature", doc_signature);

		String timestamp = "";
		if (doc.containsKey("timestamp")) {
			timestamp = doc.get("timestamp").toString();
		}
		jsonResponse.addProperty("timestamp", timestamp);

		String last_time_updated = "";
		if (doc.containsKey("last_time_updated")) {
			last_time_updated = doc.get("last_time_updated").toString();
		}
		jsonResponse.addProperty("lastTimeUpdated", last_time_updated);

		Integer status = 0;
		if (doc.containsKey("status")) {
			// Status text that is not an integer makes parseInt throw NumberFormatException, which
			// propagates out of the whole response build.
			status = Integer.parseInt(doc.get("status").toString());
		}
		jsonResponse.addProperty("status", status);

		String version = "";
		if (doc.containsKey("version")) {
			version = doc.get("version").toString();
		}
		jsonResponse.addProperty("version", version);

		Boolean public_search = false;
		if (doc.containsKey("public_search")) {
			// Any stored value other than "true", in any case, gives false.
			public_search = Boolean.parseBoolean(doc.get("public_search")
					.toString());
		}
		jsonResponse.addProperty("publicSearch", public_search);
		
		// fields prefixed with "sq_" hold linked document lists
		Collection<String> keys =  doc.getFieldNames();
		
		JsonObject linkedContent = new JsonObject ();
		
		for (String fn :keys) {
			// For example, a field "sq_media" becomes the key "media". replaceFirst takes a
			// regular expression, but "sq_" has no special characters, so it removes just the
			// leading prefix.
			if (fn.startsWith("sq_")) {
				// The cast requires each "sq_" field to hold a SolrDocumentList; any other value
				// throws ClassCastException.
				linkedContent.add(fn.replaceFirst("sq_", ""), bindLinkedRowResponse ((SolrDocumentList)doc.get(fn)));
			}
		}
		
		// Added even when no "sq_" field exists, as an empty object.
		jsonResponse.add("linkedContent", linkedContent);
		
		
		return jsonResponse;
	}
	
	/**
	 * Unlike bindRowResponse(SolrDocument), adds a key only when the field is present and, for
	 * text, non-empty. It has no "notype" default and never copies linked_id.
	 */
	public static JsonObject bindLinkedRowResponse(SolrDocument doc) {
		JsonObject jsonResponse = new JsonObject();
		JsonParser parser = new JsonParser();

		String id = "";
		if (doc.containsKey("id")) {
			id = doc.get("id").toString();
			if (id.length() > 0)
				jsonResponse.addProperty("id", id);
		}

		String title = "";
		if (doc.containsKey("title")) {
			title = doc.get("title").toString();
			if (title.length() > 0)
				jsonResponse.addProperty("title", title);
		}

		String unit_code = "";
		if (doc.containsKey("unit_code")) {
			unit_code = doc.get("unit_code").toString();
			if (unit_code.length() > 0)
			jsonResponse.addProperty("unitCode", unit_code);
		}

		String type = "";
		if (doc.containsKey("type")) {
			type = doc.get("type").toString();
			if (type.length() > 0)
			jsonResponse.addProperty("type", type);
		}

		String url = "";
		if (doc.containsKey("url")) {
			url = doc.get("url").toString();
			if (url.length() > 0)
			jsonResponse.addProperty("url", url);
		}

		String content = "{}";
		if (doc.containsKey("content")) {
			content = doc.get("content").toString();
			// A length above 2 skips the empty "{}" (exactly 2 characters) as well as shorter
			// strings; longer text must still be a JSON object or parsing throws.
			if (content.length() > 2)
			jsonResponse.add("content", parser.parse(content).getAsJsonObject());
		}
		
		String hash = "";
		if (doc.containsKey("hash")) {
			hash = doc.get("hash").toString();
			if (hash.length() > 0)
			jsonResponse.addProperty("hash", hash);
		}
		
		String doc_signature = "";
		if (doc.containsKey("doc_signature")) {
			doc_signature = doc.get("doc_signature").toString();
			if (doc_signature.length() > 0)
			jsonResponse.addProperty("docSignature", doc_signature);
		}

		String timestamp = "";
		if (doc.containsKey("timestamp")) {
			timestamp = doc.get("timestamp").toString();
			if (timestamp.length() > 0)
			jsonResponse.addProperty("timestamp", timestamp);
		}

		String last_time_updated = "";
		if (doc.containsKey("last_time_updated")) {
			last_time_updated = doc.get("last_time_updated").toString();
			if (last_time_updated.length() > 0)
			jsonResponse.addProperty("lastTimeUpdated", last_time_updated);
		}

		Integer status = 0;
		if (doc.containsKey("status")) {
			// Status and publicSearch are written whenever present, even as 0 or false, since no
			// emptiness check applies to them.
			status = Integer.parseInt(doc.get("status").toString());
			jsonResponse.addProperty("status", status);
		}

		String version = "";
		if (doc.containsKey("version")) {
			version = doc.get("version").toString();
			if (version.length() > 0)
			jsonResponse.addProperty("version", version);
		}

		Boolean public_search = false;
		if (doc.containsKey("public_search")) {
			public_search = Boolean.parseBoolean(doc.get("public_search")
					.toString());
			jsonResponse.addProperty("publicSearch", public_search);
		}
		
		return jsonResponse;
	}
		
	/***
	 * bindRowResponse
	 * 
	 * Builds the rows, facet queries and classic facets of a search response
	 * 
	 * @param resp
	 * @param profile
	 * @return
	 */
	public static JsonObject bindRowResponse(EdanSolrResponse resp, String profile) {
		// Identical to the one-argument search overload except that facets go through
		// convertClassicFacetsJsonObject.
		Gson gson = new GsonBuilder().create();
				
		SolrDocumentList docs = resp.getResults();
		JsonArray docArray = new JsonArray ();
		JsonObject jsonReponse = new JsonObject ();
		
		for (SolrDocument doc : docs){
			docArray.add(bindRowResponse (doc));
		}
		
		jsonReponse.add("rows", docArray);
		
		JsonObject ffnv = StringUtils.convertClassicFacetsJsonObject (resp.getFacetFields());
		JsonObject ffqnv = gson.toJsonTree (resp.getFacetQuery()).getAsJsonObject();
		
		jsonReponse.add("facetQueries", ffqnv);
		jsonReponse.add("facets", ffnv);
	
		
		return jsonReponse;
	}
}
