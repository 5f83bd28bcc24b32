/*
 * Builds Solr queries from row objects, search terms or caller-supplied parameters and sends them
 * to several request handlers through one injected SolrClient. Each query method copies the result
 * documents and facet fields into an EdanSolrResponse, and some methods turn those documents into
 * RowObject or Gson JSON values. Exceptions around the client call are caught and logged, so a
 * failed query hands the caller a response object with nothing set. The client must be supplied
 * through the setter before any query runs. User values placed inside quoted phrase filters first
 * pass through escapePhrase.
 */
package edu.si.ocio.edan.dao;

import com.google.common.base.CaseFormat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import edu.si.ocio.edan.content.objects.EdanSolrResponse;
import edu.si.ocio.edan.core.objects.LinkedContentRowObject;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowProps;
import edu.si.ocio.edan.util.string.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.ModifiableSolrParams;

public class SearchIndexDao {
	
	/**
	 * Shared by all instances; some methods log query failures at error level and others at info
	 * level.
	 */
	protected static Logger logger = Logger.getLogger(SearchIndexDao.class);
		
	/**
	 * Every query method reaches this client inside a try block, so if the setter was never called
	 * the failure shows up only as a logged exception and an empty response.
	 */
	private SolrClient solrCloudServer;
	
	public void setSolrCloudServer(SolrClient solrCloudServer) {
		this.solrCloudServer = solrCloudServer;
	}
	
	/**
	 * Runs the unsorted search with no filter queries and faceting off.
	 */
	public EdanSolrResponse selectContentBySimpleSearch(String queryTerm, int start, int rows) {
		return selectContentBySearch(queryTerm, start, rows, new ArrayList<String>(), false);
	}
	
	
	/**
	 * The query term goes to Solr unescaped, so callers can pass full Solr syntax; filter queries
	 * are appended in list order after the other parameters.
	 */
	public EdanSolrResponse selectContentBySearch(String queryTerm, int start, int rows, List<String> fqs, boolean facet) {
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			SolrQuery query = new SolrQuery();
			query.setRequestHandler("/select");
			query.setQuery(queryTerm);
			query.setStart(start);
			query.setRows(rows);
			// This overload always requests linked content, unlike the sorted overload below.
			query.add("linkedContent", "true");
			if(facet) {
				// Only switches faceting on; no facet fields are named here.
				query.setFacet(true);
		
			}
			for(String fq: fqs) {
				query = query.addFilterQuery(fq);
			}
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.error("Problems getting search--" + e.toString());
		}
		return response;
	}
	
	
	/*
	 * Sort field names are converted from lowerCamel to lower_underscore
	 */
	public EdanSolrResponse selectContentBySearch(String queryTerm, int start, int rows, List<String> fqs, boolean facet, String[] sortarr, String sortDir) {
		// Same flow as the unsorted overload, but it adds sort clauses and does not request linked
		// content.
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			SolrQuery query = new SolrQuery();
			query.setRequestHandler("/select");
			query.setQuery(queryTerm);
			query.setStart(start);
			query.setRows(rows);
			// Only the exact lowercase string "desc" sorts descending; "DESC" or any other value
			// sorts ascending, and a null sortDir throws inside the try and is only logged.
			SolrQuery.ORDER sortOrd = sortDir.equals("desc") ? 
						SolrQuery.ORDER.desc : SolrQuery.ORDER.asc;
			// Each camel-case name is mapped to Solr's underscore form, for example "unitCode"
			// becomes "unit_code"; all clauses share one direction and the array order sets their
			// priority.
			for(String sort: sortarr) {
				query.addSort(CaseFormat.LOWER_CAMEL.to(
						CaseFormat.LOWER_UNDERSCORE, sort), sortOrd);
			}
			if(facet) {
				query.setFacet(true);
		
			}
			for(String fq: fqs) {
				query = query.addFilterQuery(fq);
			}
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.error("Problems getting search--" + e.toString());
		}
		return response;
	}
	
	/**
	 * The row's URL is used as the raw query and its type becomes a quoted, escaped phrase filter.
	 */
	public EdanSolrResponse selectListObjects(RowObject row, int start, 
			int srows, String sort, boolean fetchContent) {
		List<String> fqparams = new ArrayList<String>();
		fqparams.add("type:\"" + escapePhrase(row.getType()) + "\"");
		
		return getQueryListResponse(row.getUrl(), fqparams, start, srows, fetchContent);
	}
	

	/**
	 * Builds the query outside the try block and sends it to /select; failures are logged at info
	 * level.
	 */
	private EdanSolrResponse getQueryListResponse(
			String queryString, List<String> fqs,
			int start, int rows, boolean addContent) {
		SolrQuery query = new SolrQuery();
		query.setQuery(queryString);
		query.setStart(start);
		query.setRows(rows);
		query.setRequestHandler("/select");
		// When addContent is set, a content=true parameter is added to the request.
		if(addContent) {
			query.add("content", "true");
		}
		// Sorting by id gives a fixed order, so consecutive start/rows pages neither overlap nor
		// skip documents.
		query.setSort("id", SolrQuery.ORDER.asc);
		for(String fq: fqs) {
			query.addFilterQuery(fq);
		}
		EdanSolrResponse results = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			results.setResults(queryResponse.getResults());
			results.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.info("problem getting connection--" + e.toString());
		}
		return results;
	}
	
	/**
	 * Prefixes the row URL with Solr join local parameters, so the search matches documents here
	 * whose url field equals the item field of documents in the lists index that match the URL
	 * query.
	 */
	public EdanSolrResponse selectListFacetObjects(RowObject row, int start, int rows, 
			String listName, List<String> fqparams) {
		String join = "{!join fromIndex=lists from=item to=url}";
		return getQueryListFacetResponse(start, rows, join + row.getUrl()
				, listName, fqparams);
	}
	
	/**
	 * Sends the request to the /facetlist handler with faceting on and at most 10 values per facet
	 * field; the list name travels as the listUrl parameter.
	 */
	public EdanSolrResponse getQueryListFacetResponse(
			int start, int rows, String queryString, 
			String listName, List<String> fqs) {
		SolrQuery query = new SolrQuery();
		query.setQuery(queryString);
		query.setStart(start);
		query.setRows(rows);
		query.setFacet(true);
		query.setFacetLimit(10);
		query.setRequestHandler("/facetlist");
	
		// The sort is passed through as the function expression "list(url)" in ascending order.
		query.setSort("list(url)", SolrQuery.ORDER.asc);
		query.setParam("listUrl", listName);
		for(String fq: fqs) {
			query.addFilterQuery(fq);
		}
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
	
	/**
	 * An empty URL returns an empty response without querying; the URL must not be null, because
	 * the length check runs outside any try block.
	 */
	public EdanSolrResponse selectRelationships(String type, String url) {
		if(url.length() == 0) {
			return new EdanSolrResponse();
		}
		SolrQuery query = new SolrQuery();
		// Removes every "type:" prefix, so type "edanmdm" with URL "edanmdm:abc" gives the query
		// r.edanmdm:"abc".
		url = url.replace(type + ":", "");
		query.setQuery(new StringBuilder().append("r.")
				.append(type).append(":\"").append(escapePhrase(url)).append("\"").toString());
		// With zero rows only facet counts come back, which is why only facet fields are copied
		// into the response.
		query.setRows(0);
		query.setRequestHandler("/select");
		query.setFacet(true);
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.info("Problem getting results--" + e.toString());
		}
		return response;
	}
	
	/**
	 * Fetches the object with linked content and copies each returned document into the same row,
	 * so when several match the last one's values win. A field present only in an earlier document
	 * can survive into the result.
	 */
	public LinkedContentRowObject getEdancontent(RowObject qrow) {
		EdanSolrResponse qr = selectObject(qrow, new ArrayList<RowProps>(), true);
		SolrDocumentList sdl = qr.getResults();
		Iterator<SolrDocument> idsl = sdl.iterator();
		JsonParser parser = new JsonParser();
		
		LinkedContentRowObject row = new LinkedContentRowObject();
		while(idsl.hasNext()) {
			SolrDocument sd = idsl.next();
			// Fields read without a containsKey check must be present, otherwise toString throws
			// and the exception leaves this method uncaught.
			row.setAppId(sd.get("app_id").toString());
			row.setContent(sd.get("content").toString());
			if(sd.containsKey("hash")) {
				row.setHash(sd.get("hash").toString());
			}
			row.setId(sd.get("id").toString());
			row.setType(sd.get("type").toString());
			row.setUrl(sd.get("url").toString());
			if(sd.containsKey("linked_id")) {
				row.setLinkedId(sd.get("linked_id").toString());
			}
			if(sd.containsKey("title")) {
				row.setTitle(sd.get("title").toString());
			}
			if(sd.containsKey("unit_code")) {
				row.setUnitCode(sd.get("unit_code").toString());
			}
			if(sd.containsKey("public_search")) {
				// The casts assume the index stores public_search as a Boolean and status as an
				// Integer; any other stored type throws.
				row.setPublicSearch((boolean) sd.get("public_search"));
			}
			if(sd.containsKey("status")) {
				row.setStatus((int) sd.get("status"));
			}
			if(sd.containsKey("linkedContent")) {
				try {
					// The cast fails with an exception when the stored value is valid JSON but not
					// an array, and the catch then stores an empty array "[]" in its place.
					JsonArray contribArray = (JsonArray) 
							parser.parse(sd.get("linkedContent").toString());
					row.setLinkedContent(contribArray.toString());
				} catch (Exception e) {
					row.setLinkedContent(new JsonArray().toString());
				}
			} else {
				row.setLinkedContent(new JsonArray().toString());
			}
		}
		return row;
	}
	
	/**
	 * Looks up one object with no property filters and no linked content.
	 */
	public EdanSolrResponse selectOgmtObject(RowObject row) {
		return selectObject(row, new ArrayList<RowProps>(), false);
	}
	
	/*
	 * Match by id, or by url when there is no id, filtered by app id,
	 * type and properties
	 */
	public EdanSolrResponse selectObject(RowObject row, List<RowProps> rowProps, boolean addLinkedContent) {
		// The id takes priority over the URL; when both are empty no query is sent. The initial
		// "*:*" is always replaced before use.
		List<String> fqparams = new ArrayList<String>();
		String query = "*:*";
		if(row.getId().length() > 0) {
			query = "id:\"" + escapePhrase(row.getId()) + "\"";
		} else if(row.getUrl().length() > 0) {
			query = "url:\"" + escapePhrase(row.getUrl()) + "\"";
		} else {
			return new EdanSolrResponse();
		}
		// App id and type filters are added only when non-empty, so blank fields widen the match
		// instead of requiring empty values.
		if(row.getAppId().length() > 0) {
			fqparams.add("app_id:\"" + escapePhrase(row.getAppId()) + "\"");
		}
		if(row.getType().length() > 0) {
			fqparams.add("type:\"" + escapePhrase(row.getType()) + "\"");
		}
		if(rowProps.size() > 0) {
			for(int i = 0; i < rowProps.size(); i++) {
				RowProps r = rowProps.get(i);
				// Property keys go unescaped under the "p." prefix and values are escaped, so key
				// "title" with value A "B" becomes p.title:"A \"B\"".
				fqparams.add("p." + r.getK() + ":\"" + escapePhrase(r.getV()) + "\"");
			}
		}
		return getQueryResponse(query, fqparams, addLinkedContent);
	}
	
	public EdanSolrResponse getQueryResponse(
			String queryString, List<String> fqs, boolean addLinkedContent) {
		SolrQuery query = new SolrQuery();
		query.setQuery(queryString);
		// Queries the /content handler, with no start or rows set.
		query.setRequestHandler("/content");
		for(String fq: fqs) {
			query.addFilterQuery(fq);
		}
		// Added after the caller's filters, so every result from this method has status 0.
		query.addFilterQuery("status:0");
		query.add("public_search");		
		// When requested, the handler is asked to include linked content.
		if(addLinkedContent) {
			query.add("linkedContent", "true");
		}
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse qr = solrCloudServer.query(query);
			response.setResults(qr.getResults());
			response.setFacetFields(qr.getFacetFields());
		} catch (Exception e) {
			logger.info("Problem getting solr response-" + e.toString());
		}
		return response;
	}
	
	
	/**
	 * Always filters by the row type and sorts by timestamp ascending.
	 */
	public EdanSolrResponse selectContributions(int start, int rows, RowObject row, List<RowProps> props) {
		SolrQuery query = new SolrQuery();
		query.addFilterQuery("type:\"" + escapePhrase(row.getType()) + "\"");
		query.addSort("timestamp", SolrQuery.ORDER.asc);
		
		query.setRows(rows);
		query.setStart(start);
		query.setRequestHandler("/content");
		
		// A non-empty id becomes the whole query and the property filters are skipped; otherwise
		// linked_id is matched, or everything when it is empty.
		if(row.getId().length() > 0) {
			query.setQuery("id:\"" + escapePhrase(row.getId()) + "\"");
		} else {
			if(row.getLinkedId().length() > 0) {
				query.setQuery("linked_id:\"" + escapePhrase(row.getLinkedId()) + "\"");
			} else {
				query.setQuery("*:*");
			}
			for(RowProps prop: props) {
				// Unlike selectObject, property keys are used as given, with no "p." prefix.
				query.addFilterQuery(prop.getK() + ":\"" + escapePhrase(prop.getV()) 
					+ "\"");
			}
		}
		query.setFacet(true);
		// A limit of -1 returns every contribution type, and a minimum count of 1 drops types with
		// no matches; the facet is returned under the key contribType.
		query.setFacetLimit(-1);
		query.setFacetMinCount(1);
		query.addFacetField("{!key=contribType}p.contribution.type");	
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());	
		} catch (Exception e) {
			logger.error("Could not get connection " + e.toString());
		}
		return response;
	}
	
	
	/**
	 * Uses the id string as the raw query and reads only the first match from /content.
	 */
	public JsonObject selectContentById(String id) {
		JsonObject content = new JsonObject();
		try {
			SolrQuery query = new SolrQuery();
			query.setQuery(id);
			query.setStart(0);
			query.setRows(1);
			query.setRequestHandler("/content");
			JsonParser parser = new JsonParser();
			QueryResponse queryResponse = solrCloudServer.query(query);		
			SolrDocumentList sdl = queryResponse.getResults();		
			if(sdl.size() > 0) {
				SolrDocument doc = sdl.get(0);
				// Fields are added one by one, so a failure on a later field (for example a
				// missing type) leaves only the entries added before it; content that is not a
				// JSON object also throws and is logged.
				content.add("content", parser.parse(doc.get("content").toString()).getAsJsonObject());
				content.addProperty("type", doc.get("type").toString());
				content.addProperty("id", doc.get("id").toString());
				// Joins type and URL, for example "edanmdm" and "abc" give "edanmdm:abc", the form
				// selectRelationships strips back off.
				content.addProperty("url", doc.get("type") + ":" + doc.get("url").toString());				
			}
		} catch (Exception e ) {
			logger.error(e.toString());
		}
		return content;
	}
	
	/**
	 * Runs the /facetlist query and reshapes it into a JSON object with start, rows, rowCount,
	 * items and facets.
	 */
	public JsonObject jsonSearchResponseFormatted(String query,
			int start, int rows, String listName, List<String> fqs) {
		
		EdanSolrResponse qr = getQueryListFacetResponse(
				start, rows, query, listName, fqs);
		long resultCount = 0;
		
		JsonObject jsonReponse = new JsonObject();
		JsonArray jsonDocs = new JsonArray();
		JsonParser parser = new JsonParser();
		SolrDocumentList sdl = qr.getResults();
		// numFound is the total match count, not the page size, so rowCount can exceed the number
		// of items.
		resultCount = sdl.getNumFound();
		for(SolrDocument sd: sdl) {	
			// A document without stored content is emitted with an empty JSON object as its
			// content.
			JsonElement edanres = new JsonObject();
			if(sd.containsKey("content")) {
				edanres = parser.parse(sd.get("content").toString());
			}
			JsonObject content = new JsonObject();
			content.add("content", edanres);
			// Every item is labelled "edanmdm", whatever its type is in the index.
			String type = "edanmdm";
			content.add("type", new JsonPrimitive(type));
			// The url entry is written only for documents without an item field, falling back to
			// "unknown" when url is also missing.
			if(!sd.containsKey("item")) {
				if(sd.containsKey("url")) {
					content.add("url", new JsonPrimitive(sd.get("url").toString()));
				} else {
					content.add("url", new JsonPrimitive("unknown"));
				}
			}
			jsonDocs.add(content);
		}
		List<FacetField> ff = qr.getFacetFields();
		// Facet fields are converted to JSON by StringUtils.convertFacetsJsonObject.
		JsonObject ffnv = StringUtils.convertFacetsJsonObject(ff);
		jsonReponse.add("start", new JsonPrimitive(start));
		jsonReponse.add("rows", new JsonPrimitive(rows));
		jsonReponse.add("rowCount", new JsonPrimitive(resultCount));
		jsonReponse.add("items", jsonDocs);
		jsonReponse.add("facets", ffnv);
		return jsonReponse;
	}
	

	
	/**
	 * Sorted /select query; only the exact string "desc" gives descending order.
	 */
	public EdanSolrResponse getQueryResponse(
			String queryString, List<String> fqs, int start, int rows,
			String sort, String sortdir) {
		SolrQuery query = new SolrQuery();
		query.setQuery(queryString);
		query.setStart(start);
		query.setRows(rows);
		query.setRequestHandler("/select");
		if(sortdir.equals("desc")) {
			query.setSort(sort, SolrQuery.ORDER.desc);
		} else {
			query.setSort(sort, SolrQuery.ORDER.asc);
		}
		for(String fq: fqs) {
			query.addFilterQuery(fq);
		}	
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
	
	/**
	 * Routes the caller's parameters to /collections by setting qt on the same object, so the
	 * caller's parameters are changed by this call.
	 */
	public EdanSolrResponse searchCollections(ModifiableSolrParams mp) {
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			mp.set("qt", "/collections");
			QueryResponse queryResponse = solrCloudServer.query(mp);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
			// Facet query counts are copied only when Solr returned them; the query time is copied
			// as well.
			if(queryResponse.getFacetQuery() != null) {
				response.setFacetQuery(queryResponse.getFacetQuery());
			}
			response.setQTime(queryResponse.getQTime());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
	
	/**
	 * Sends the parameters unchanged, so the handler is whatever the caller's parameters select.
	 */
	public EdanSolrResponse search(ModifiableSolrParams mp) {
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(mp);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
			if(queryResponse.getFacetQuery() != null) {
				response.setFacetQuery(queryResponse.getFacetQuery());
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
	
	public EdanSolrResponse searchEad(ModifiableSolrParams mp) {
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			// Sets qt on the caller's object; facet queries and query time are not copied here.
			mp.set("qt", "/edanead");
			QueryResponse queryResponse = solrCloudServer.query(mp);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
	
	/**
	 * Same path query without linked content.
	 */
	public EdanSolrResponse getDamsPathQueryResponse(
			String path, int start, int rows) {
		return getDamsPathQueryResponse(path, start, rows, false);
	}
	
	public EdanSolrResponse getDamsPathQueryResponse(
			String path, int start, int rows, boolean linkedContent) {
		SolrQuery query = new SolrQuery();
		// Matches the exact path phrase; order_number sorts first and url breaks ties, so paging
		// through a path is stable.
		query.setQuery("p.damsmdm.path_string:\"" + escapePhrase(path) + "\"");
		query.setStart(start);
		query.setRows(rows);
		query.addSort("p.damsmdm.order_number", SolrQuery.ORDER.asc);
		query.addSort("url", SolrQuery.ORDER.asc);
		// Only damsmdm documents with status 0 are returned.
		query.addFilterQuery("type:damsmdm");
		query.addFilterQuery("status:0");
		query.setRequestHandler("/content");
		// Requests linked content restricted to the transasset type.
		if(linkedContent) {
			query.add("linkedContent", "true");
			query.add("linkedContentType", "transasset");
		}
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
			// The query string is stored in the response only when the request succeeds.
			response.setQuery(query.getQuery());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
	
	/**
	 * Same as the path query, but matches on the EAD reference id.
	 */
	public EdanSolrResponse getEadRefIdQueryResponse(
			String eadRefId, int start, int rows, boolean linkedContent) {
		SolrQuery query = new SolrQuery();
		query.setQuery("p.damsmdm.ead_ref_id:\"" + escapePhrase(eadRefId) + "\"");
		query.setStart(start);
		query.setRows(rows);
		query.addSort("p.damsmdm.order_number", SolrQuery.ORDER.asc);
		query.addSort("url", SolrQuery.ORDER.asc);
		query.addFilterQuery("type:damsmdm");
		query.addFilterQuery("status:0");
		query.setRequestHandler("/content");
		if(linkedContent) {
			query.add("linkedContent", "true");
			query.add("linkedContentType", "transasset");
		}
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
			response.setQuery(query.getQuery());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
	
	/**
	 * Unsorted /select query, so results come back in the handler's default order.
	 */
	public EdanSolrResponse getQueryResponse(
			String queryString, List<String> fqs, int start, int rows) {
		SolrQuery query = new SolrQuery();
		query.setQuery(queryString);
		query.setStart(start);
		query.setRows(rows);
		query.setRequestHandler("/select");
		
		for(String fq: fqs) {
			query.addFilterQuery(fq);
		}	
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
		
	/**
	 * Returns a row filled from the single matching status-0 document, or a row with its error
	 * flag set when nothing matches or the lookup throws.
	 */
	public RowObject selectPublicObject(RowObject pg) {
		RowObject row = new RowObject();
		List<String> fqparams = new ArrayList<String>();
		fqparams.add("status:0");
		if(pg.getType().length() > 0) {
			fqparams.add("type:\"" + escapePhrase(pg.getType()) + "\"");
		}
		String q = "";
		// The id is preferred over the URL; when both are empty the query string stays empty.
		if(pg.getId().length() > 0) {
			q = "id:\"" + escapePhrase(pg.getId()) + "\"";
		} else if(pg.getUrl().length() > 0) {
			q = "url:\"" + escapePhrase(pg.getUrl()) + "\"";
		}		
		if(pg.getLinkedId().length() > 0) {
			fqparams.add("linked_id:\"" + escapePhrase(pg.getLinkedId()) + "\"");
		}	
		try {
			EdanSolrResponse qr = getQueryResponse(q, fqparams, 0, 1);
			SolrDocumentList sdl = qr.getResults();
			// With one row requested the list never holds more than one document, so the error
			// branch covers the no-match case.
			if(sdl.size() == 1) {
				SolrDocument sd = sdl.get(0);
				// A missing required field throws here and is caught below, which sets the error
				// flag.
				row.setAppId(sd.get("app_id").toString());
				row.setContent(sd.get("content").toString());
				row.setId(sd.get("id").toString());
				row.setType(sd.get("type").toString());
				row.setUrl(sd.get("url").toString());
				if(sd.containsKey("linked_id")) {
					row.setLinkedId(sd.get("linked_id").toString());
				}
			} else {
				row.setError(true);
			}
		} catch (Exception e) {
			row.setError(true);
			logger.error("Error getting index r_objects -" + e.toString());
		}
		return row;
	}
	
	/**
	 * App id and type filters are always added, so empty values become filters on an empty phrase
	 * instead of being skipped.
	 */
	public List<RowObject> selectPublicObjectsByLinkedId(RowObject menu, int start, int srows) {
		List<RowObject> rows = new ArrayList<RowObject>();
		List<String> fqparams = new ArrayList<String>();
		fqparams.add("app_id:\"" + escapePhrase(menu.getAppId()) + "\"");
		fqparams.add("type:\"" + escapePhrase(menu.getType()) + "\"");
		
		try {
			EdanSolrResponse qr = getQueryResponse(
					"linked_id:\"" + escapePhrase(menu.getLinkedId()) + "\"", fqparams, start, srows, "id", "asc");
			SolrDocumentList sdl = qr.getResults();
			// If a document lacks a required field the loop stops at it, and the rows built before
			// it are still returned.
			for(SolrDocument sd: sdl) {
				RowObject row = new RowObject();
				row.setAppId(sd.get("app_id").toString());
				row.setContent(sd.get("content").toString());
				row.setId(sd.get("id").toString());
				row.setType(sd.get("type").toString());
				row.setUrl(sd.get("url").toString());		
				rows.add(row);
			}
		} catch (Exception e) {
			logger.error("Error getting index r_objects by linked -" + e.toString());
		}
		return rows;
	}
	
	/*
	 * TODO - fix this since currently we are picking the first entry
	 * when there should be a way of taking the highest version if there 
	 * are multiples
	 */
	public JsonObject getPublicContentForObjectByLinkedId(RowObject ogt, int start, int rows) {
		// Parses only the first row's content, the lowest id in the page; content that is not a
		// JSON object makes the cast throw, and nothing here catches it.
		JsonObject response = new JsonObject();
		List<RowObject> objects = selectPublicObjectsByLinkedId(ogt, start, rows);
		JsonParser parser = new JsonParser();
		if(objects.size() > 0) {
			response = (JsonObject) parser.parse(objects.get(0).getContent());
		}
		return response;
	}
	
	/**
	 * Escapes a value for use inside a double-quoted Solr phrase; null is returned unchanged, and
	 * string concatenation then writes it as null.
	 */
	private static String escapePhrase(String value) {
		if(value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped so the added escapes are not doubled
		// again; a value ending in "hi"\ becomes \"hi\"\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	public EdanSolrResponse getQueryListFacetResponse(ModifiableSolrParams mp) {
		
		EdanSolrResponse response = new EdanSolrResponse();
		try {
			// Setting qt to /facetlist changes the caller's parameter object as well as routing
			// this request.
			mp.set("qt", "/facetlist");
			QueryResponse queryResponse = solrCloudServer.query(mp);
			response.setResults(queryResponse.getResults());
			response.setFacetFields(queryResponse.getFacetFields());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}
		
}
