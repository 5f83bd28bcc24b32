package edu.si.ocio.edan.content.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.content.objects.EdanSolrResponse;
import edu.si.ocio.edan.util.string.StringUtils;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

/***
 * EdanClassicRowBuilder
 * 
 * Builds rows to be formatted to the classic response
 * 
 */
public class EdanClassicRowBuilder {

	/***
	 * bindRowResponse
	 * 
	 * Converts an EdanSolrResponse and its response documents to the classic
	 * json format.
	 * 
	 * @param params
	 * @param resp
	 * @return
	 */
	public static JsonObject bindRowResponse(JsonObject params,
			EdanSolrResponse resp) {

		// Classic shape: a responseHeader with status always 0, QTime and the request params, plus
		// a response with numFound, start, docs and facets.
		SolrDocumentList docs = resp.getResults();
		JsonArray docArray = new JsonArray();
		JsonObject docObject = new JsonObject();
		JsonObject jsonReponse = new JsonObject();

		docObject.addProperty("numFound", docs.getNumFound());
		docObject.addProperty("start", docs.getStart());

		for (SolrDocument doc : docs) {
			// Each doc is only the document's content object; the other Solr fields are not
			// emitted.
			docArray.add(bindRowResponse(doc));
		}

		docObject.add("docs", docArray);

		JsonObject ffnv = StringUtils.convertClassicFacetsJsonObject(resp
				.getFacetFields());
		docObject.add("facets", ffnv);

		JsonObject responseHeader = new JsonObject();
		responseHeader.addProperty("status", 0);
		responseHeader.addProperty("QTime", resp.QTime);
		responseHeader.add("params", params);

		jsonReponse.add("responseHeader", responseHeader);
		jsonReponse.add("response", docObject);

		return jsonReponse;
	}

	/***
	 * bindRowResponse(SolrDocument)
	 * 
	 * Extracts the content field from the SolrDocument.
	 * 
	 * @param doc
	 * @return
	 */
	public static JsonObject bindRowResponse(SolrDocument doc) {
		JsonParser parser = new JsonParser();

		String content = "{}";
		if (doc.containsKey("content")) {
			content = doc.get("content").toString();
		}

		// A missing content field gives an empty object, and content that is not a JSON object
		// throws.
		return parser.parse(content).getAsJsonObject();
	}

}
