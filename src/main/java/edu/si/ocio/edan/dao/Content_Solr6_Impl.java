/*
 * Stores and looks up content rows in a Solr index through a SolrJ client. Writes go through
 * addData, which turns a RowObject into a SolrInputDocument holding fixed fields plus
 * p.<type>.<key> fields taken from the content's JSON keys. Reads build a filter-query list from
 * whereUtility or whereUtilityCheckAppId, add one propFilter entry per extra property, and pass it
 * to getQueryResponse, which maps each document back to a RowObject. setSolrCloudServer must run
 * before any read or write. Most failures are logged and reported through the row's error flag and
 * code, or the list's error response; addContentRows throws instead.
 */
package edu.si.ocio.edan.dao;

import edu.si.ocio.edan.content.utils.JsonKeyIndexer;
import edu.si.ocio.edan.core.objects.PropertyCount;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.core.objects.RowProps;
import edu.si.ocio.edan.repo.identity.Hash;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

/**
 * The Class Content_Solr6_Impl.
 */
public class Content_Solr6_Impl implements ContentRepoInterface {

	protected static Logger logger = Logger.getLogger(Content_Solr6_Impl.class);

	/** The solr cloud server. */
	private SolrClient solrCloudServer;

	/** The id factory. */
	private IdFactoryImpl idFactory;

	/**
	 * Sets the solr cloud server.
	 * 
	 * @param solrCloudServer
	 *            the new solr cloud server
	 */
	public void setSolrCloudServer(SolrClient solrCloudServer) {
		this.solrCloudServer = solrCloudServer;
	}

	@Override
	public void setIdFactory(IdFactoryImpl idFactory) {
		this.idFactory = idFactory;
	}

	@Override
	public IdFactoryImpl getIdFactory() {
		return idFactory;
	}

	/**
	 * Backslash-escapes Solr query syntax so ids, urls and types match literally, e.g. "a:b"
	 * becomes "a\:b"; null stays null, and string concatenation then writes it as the text "null".
	 */
	private static String escapeValue(String value) {
		return value == null ? null : ClientUtils.escapeQueryChars(value);
	}

	/**
	 * The value is escaped and quoted, so it matches as a phrase, unless it is a group such as
	 * objectGroupsParamsUtility's "(1 OR 3)". The key is used in the field name as given.
	 */
	private static String propFilter(RowProps r) {
		// Example: RowProps("p.objectgroup.featured", "1") gives p.objectgroup.featured:"1", while
		// a grouptype value of "(1 OR 3)" is appended unquoted and unescaped.
		return r.getK() + ":" + (r.getV().startsWith("(") ? r.getV() : "\"" + escapeValue(r.getV()) + "\"");
	}

	/**
	 * Looks the row up by id, or by url when the id is empty; with neither, it returns the same
	 * object marked 404 without querying. The whereUtility filters repeat the id or url and add
	 * type, linked_id and app_id, so a hit must agree with all of them. A hit replaces the row
	 * object; no hit sets the error flag but leaves the code unchanged.
	 */
	@Override
	public RowObject getContentRow(RowObject row) {
		String query = "";
		if (row.getId().length() > 0) {
			query = "id:" + escapeValue(row.getId());
		} else if (row.getUrl().length() > 0) {
			query = "url:\"" + escapeValue(row.getUrl()) + "\"";
		} else {
			row.setError(true);
			row.setErrorCode(404);
			return row;
		}
		List<String> fqparams = whereUtility(row);
		try {

			RowObjectList qr = getQueryResponse(query, fqparams, 0, 1);
			// Paging is start 0, rows 1, so at most one document comes back and a size of 1 means
			// at least one document matched.
			if (qr.getRows().size() == 1) {
				row = qr.getRows().get(0);
			} else {
				row.setError(true);
			}
		} catch (Exception e) {
			logger.error("Error getting index r_objects -" + e.toString());
			row.setError(true);
			row.setErrorCode(500);
		}
		return row;
	}

	/**
	 * Indexes the row with deep indexing and then reads it back by id, so the caller gets the
	 * stored form. No commit is sent here, unlike addContentRows.
	 */
	@Override
	public RowObject addContentRow(RowObject row) {
		try {
			solrCloudServer.add(addData(row, true));
		} catch (Exception e) {
			logger.error(e.toString());
			return new RowObject(true, 500);
		}
		return getContentRowById(row);

	}
	
	/**
	 * All documents are built before anything is sent, and commit runs once after the batch add.
	 * A failure is logged and thrown on, so the caller knows the batch was not stored. An empty
	 * list sends nothing.
	 */
	public void addContentRows(RowObjectList rows) {
		Collection<SolrInputDocument> docs = new ArrayList<>();
		try {
			for (RowObject r : rows.getRows()) {
				docs.add(addData(r, true));
			}
			if (docs.size() > 0) {
				solrCloudServer.add(docs);
				solrCloudServer.commit();
			}
		} catch (Exception e) {
			logger.error(e.toString());
			throw new IllegalStateException("Batch add to Solr failed: " + e, e);
		}
	}

	/**
	 * Takes the same path as addContentRow: the document is rebuilt from every field of row, so
	 * fields left empty on row are written empty.
	 */
	@Override
	public RowObject editContentRow(RowObject row) {
		try {
			solrCloudServer.add(addData(row, true));
		} catch (Exception e) {
			logger.error(e.toString());
			return new RowObject(true, 500);
		}
		return getContentRowById(row);
	}

	/**
	 * Marks the row released by rewriting its document with status -1 instead of deleting it, so
	 * the public queries that filter on status:0 stop returning it. Returns 1 on success and 0 on
	 * failure.
	 */
	@Override
	public int releaseContentRow(RowObject row,boolean releaseLinked) {
		try {
			// The status is changed on the caller's object before the add, so it stays -1 even
			// when the add fails.
			row.setStatus(-1);
			solrCloudServer.add(addData(row, true));
		} catch (Exception e) {
			logger.error(e.toString());
			return 0;
		}
		return 1;
	}

	/**
	 * Defaults to the first 10 rows from offset 0. The four-argument getQueryResponse sorts them
	 * by id ascending.
	 */
	@Override
	public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps) {
		return getContentRows(row, rowProps, 10, 0);
	}

	@Override
	public RowObjectList getContentRows(RowObject row, RowProps rowProp) {
		List<RowProps> rowProps = new ArrayList<RowProps>();
		rowProps.add(rowProp);

		return getContentRows(row, rowProps, 10, 0);
	}

	/**
	 * sortDir "desc" selects descending order and any other value selects ascending. A null
	 * sortDir throws inside the try, so it ends up in the error response rather than being thrown.
	 */
	@Override
	public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps, int limit, int offset, String sort,
			String sortDir) {
		RowObjectList resp = new RowObjectList();
		List<String> fqparams = whereUtility(row);
		try {
			ORDER rowDir = ORDER.asc;
			if (sortDir.equals("desc")) {
				rowDir = ORDER.desc;
			}
			for (RowProps r : rowProps) {
				fqparams.add(propFilter(r));
			}
			// The query "id:*" matches every document, so only the filter list narrows the result.
			// whereUtility has already read any real id, and the "*" stays on the caller's row
			// after return.
			row.setId("*");
			resp = getQueryResponse("id:" + row.getId() + "", fqparams, offset, limit, sort, rowDir);

		} catch (Exception e) {
			row.setError(true);
			resp.setErrorResponse(e.toString());
			logger.error("Error getting index r_objects -" + e.toString());
		}
		return resp;
	}

	@Override
	public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps, int limit, int offset) {
		RowObjectList resp = new RowObjectList();
		List<String> fqparams = whereUtility(row);
		try {
			for (RowProps r : rowProps) {
				fqparams.add(propFilter(r));
			}
			row.setId("*");
			resp = getQueryResponse("id:" + row.getId() + "", fqparams, offset, limit);

		} catch (Exception e) {
			row.setError(true);
			resp.setErrorResponse(e.toString());
			logger.error("Error getting index r_objects -" + e.toString());
		}
		return resp;
	}
	
	/**
	 * Works like the sorted getContentRows plus an exact status filter; for example, status 0 adds
	 * fq status:0.
	 */
	@Override
	public RowObjectList getContentRowsDelta(RowObject row, List<RowProps> rowProps, int limit, int offset,
			String sort, String sortDir,int status,String dateRange) {
		RowObjectList resp = new RowObjectList();
		ORDER rowDir = ORDER.asc;
		// This check sits outside the try, so a null sortDir throws out of this method, unlike the
		// sorted getContentRows.
		if (sortDir.equals("desc")) {
			rowDir = ORDER.desc;
		}
		List<String> fqparams = whereUtility(row);

		fqparams.add("status:" + status);

		try {
			for (RowProps r : rowProps) {
				fqparams.add(propFilter(r));
			}
			row.setId("*");
			resp = getQueryResponse("id:" + row.getId() + "", fqparams, offset, limit, sort, rowDir);

		} catch (Exception e) {
			row.setError(true);
			resp.setErrorResponse(e.toString());
			logger.error("Error getting index r_objects -" + e.toString());
		}
		return resp;
	}	

	/**
	 * An id takes precedence over a url. type and linked_id are added only when non-empty, and
	 * app_id is always added even when empty. Example: id "a:b", type "t", empty linked id and app
	 * id "x" give [id:"a\:b", type:"t", app_id:"x"].
	 */
	@Override
	public List<String> whereUtility(RowObject row) {
		List<String> whereParams = new ArrayList<String>();

		if (row.getId().length() > 0) {
			whereParams.add("id:\"" + escapeValue(row.getId()) + "\"");
		} else if (row.getUrl().length() > 0) {
			whereParams.add("url:\"" + escapeValue(row.getUrl()) + "\"");
		}
		if (row.getType().length() > 0) {
			whereParams.add("type:\"" + escapeValue(row.getType()) + "\"");
		}
		if (row.getLinkedId().length() > 0) {
			whereParams.add("linked_id:\"" + escapeValue(row.getLinkedId()) + "\"");
		}
		whereParams.add("app_id:\"" + escapeValue(row.getAppId()) + "\"");
		return whereParams;

	}
	
	/**
	 * Same filters as whereUtility, except that app_id is added only when non-empty, so an empty
	 * app id searches across all apps.
	 */
	@Override
	public List<String> whereUtilityCheckAppId(RowObject row) {
		List<String> whereParams = new ArrayList<String>();

		if (row.getId().length() > 0) {
			whereParams.add("id:\"" + escapeValue(row.getId()) + "\"");
		} else if (row.getUrl().length() > 0) {
			whereParams.add("url:\"" + escapeValue(row.getUrl()) + "\"");
		}
		if (row.getType().length() > 0) {
			whereParams.add("type:\"" + escapeValue(row.getType()) + "\"");
		}
		if (row.getLinkedId().length() > 0) {
			whereParams.add("linked_id:\"" + escapeValue(row.getLinkedId()) + "\"");
		}
		if (row.getAppId().length() > 0) {
			whereParams.add("app_id:\"" + escapeValue(row.getAppId()) + "\"");
		}
		return whereParams;

	}	

	/**
	 * Adds the data.
	 * 
	 * @param row
	 *            the row
	 * @param deepindex
	 *            whether to also index the content's JSON keys as p.* fields
	 * @return the solr input document
	 */
	private SolrInputDocument addData(RowObject row, boolean deepindex) {
		SolrInputDocument doc = new SolrInputDocument();

		String content = row.getContent();
		doc.addField("app_id", row.getAppId());
		doc.addField("type", row.getType());
		doc.addField("content", row.getContent());
		doc.addField("linked_id", row.getLinkedId());
		doc.addField("url", row.getUrl());
		doc.addField("hash", row.getHash());
		doc.addField("id", row.getId());
		doc.addField("status", row.getStatus());
		doc.addField("title", row.getTitle());
		doc.addField("version", row.getId());
		// Space becomes "T" and every ".0" becomes "Z", so "yyyy-MM-dd HH:mm:ss.0" turns into
		// "yyyy-MM-ddTHH:mm:ssZ". A value without ".0" gets no "Z", and a null timestamp throws,
		// which the callers catch.
		doc.addField("timestamp", row.getTimestamp().replace(" ", "T").replace(".0", "Z"));
		doc.addField("last_time_updated", row.getLastTimeUpdated().replace(" ", "T").replace(".0", "Z"));
		doc.addField("public_search", row.isPublicSearch());
		doc.addField("unit_code", row.getUnitCode());
		doc.addField("doc_signature", row.getUrl() + "_" + Hash.md5(row.getContent()));
		String type = row.getType() ;
		if(deepindex){
		JsonKeyIndexer jki = new JsonKeyIndexer(200);
		Map<String, List<String>> jim = jki.getMapKeys(content);
		List<String> pFields = new ArrayList<String>();
		Map<String, Object> rowmap = new HashMap<>();
		// Each JSON key becomes the field p.<type>.<lowercased key>, and every value is added as
		// its own value of that field. For example, type objectgroup with key GroupType and values
		// 1 and 3 gives p.objectgroup.grouptype holding 1 and 3, and pFields gets "grouptype".
		// Keys that differ only in case share one field but appear twice in pFields.
		for (Entry<String, List<String>> entry : jim.entrySet()) {

			for (String s : entry.getValue()) {
				List<Object> addentry = addEntry(rowmap, "p." + type + "." + entry.getKey().toLowerCase(), s);
				doc.addField("p." + type + "." + entry.getKey().toLowerCase(), addentry);
			}
			pFields.add(entry.getKey().toLowerCase());

		}
		doc.addField("pFields", pFields);
	}
		return doc;

	}

	/**
	 * When the map already holds a list under key, entry is appended to that stored list and the
	 * list is returned. Otherwise a new one-element list is returned and the map is left
	 * unchanged. The cast assumes stored values are lists.
	 */
	private List<Object> addEntry(Map<String, Object> row, String key, Object entry) {
		List<Object> addentry;
		if (row.containsKey(key)) {
			List<Object> appenentry = (List<Object>) row.get(key);
			appenentry.add(entry);
			addentry = appenentry;
		} else {
			addentry = new ArrayList<Object>();
			addentry.add(entry);
		}

		return addentry;
	}

	/**
	 * Runs one query with q, one fq per list entry, start/rows paging and a single sort. app_id,
	 * content, id, type and url are read without checks, so a document missing one of them throws;
	 * the catch below then reports the whole page as an error and sets no rows. The other fields
	 * are copied only when present.
	 */
	private RowObjectList getQueryResponse(String queryString, List<String> fqs, int start, int srows, String sort,
			ORDER sortOrd) {
		SolrQuery query = new SolrQuery();
		query.setQuery(queryString);
		query.setStart(start);
		query.setRows(srows);
		for (String fq : fqs) {
			query.addFilterQuery(fq);
		}
		query.addSort(sort, sortOrd);
		RowObjectList response = new RowObjectList();
		try {
			QueryResponse queryResponse = solrCloudServer.query(query);
			List<RowObject> rows = new ArrayList<RowObject>();
			SolrDocumentList sdl = queryResponse.getResults();
			for (SolrDocument sd : sdl) {
				RowObject row = new RowObject();
				row.setAppId(sd.get("app_id").toString());
				row.setContent(sd.get("content").toString());
				if (sd.containsKey("hash")) {
					row.setHash(sd.get("hash").toString());
				}
				row.setId(sd.get("id").toString());
				row.setType(sd.get("type").toString());
				row.setUrl(sd.get("url").toString());
				if (sd.containsKey("linked_id")) {
					row.setLinkedId(sd.get("linked_id").toString());
				}
				if (sd.containsKey("title")) {
					row.setTitle(sd.get("title").toString());
				}
				if (sd.containsKey("unit_code")) {
					row.setUnitCode(sd.get("unit_code").toString());
				}
				if (sd.containsKey("public_search")) {
					// The casts assume Solr returns Boolean and Integer for these fields. Any
					// other type throws ClassCastException, which the catch below reports.
					row.setPublicSearch((boolean) sd.get("public_search"));
				}
				if (sd.containsKey("status")) {
					row.setStatus((int)sd.get("status"));
				}
				if (sd.containsKey("last_time_updated")) {
					row.setLastTimeUpdated(sd.get("last_time_updated").toString());
				}
				if (sd.containsKey("timestamp")) {
					row.setTimestamp(sd.get("timestamp").toString());
				}
				if (sd.containsKey("doc_signature")) {
					row.setDocSignature(sd.get("doc_signature").toString());
				}

				rows.add(row);
			}
			response.setRows(rows);
			// numFound counts all matches, not just this page: with start 10, rows 10 and 35 hits,
			// 10 rows come back and rowCount is 35. toIntExact throws above the int range, which
			// is also caught.
			response.setRowCount(Math.toIntExact(queryResponse.getResults().getNumFound()));
		} catch (Exception e) {
			logger.error(e.toString());
			response.setErrorResponse(e.toString());
		}
		return response;
	}

	private RowObjectList getQueryResponse(String queryString, List<String> fqs, int start, int srows) {
		return getQueryResponse(queryString, fqs, start, srows, "id", ORDER.asc);
	}

	@Override
	public RowObjectList getContentRows(RowObject row) {
		return getContentRows(row, new ArrayList<RowProps>());
	}

	@Override
	public RowObjectList getContentRows(RowObject row, int limit, int offset) {
		return getContentRows(row, new ArrayList<RowProps>(), limit, offset);
	}

	/**
	 * There is no extra property filter; narrowing by linked id comes from whereUtility when the
	 * row carries one.
	 */
	@Override
	public RowObjectList getLinkedRowContent(RowObject row) {
		return getContentRows(row, new ArrayList<RowProps>(), 10, 0);
	}

	/**
	 * A limit of 0 asks Solr for no documents, so the result carries only rowCount and no rows.
	 */
	@Override
	public RowObjectList getAllRows(RowObject row) {
		return getContentRows(row, new ArrayList<RowProps>(), 0, 0);
	}

	/**
	 * groupTypeRequest is a comma-separated list of integers. "1,3" yields the grouptype value "(1
	 * OR 3)", "01" yields "(1)", and any part that fails to parse, such as " 2" or "x", drops the
	 * grouptype filter entirely. An empty string adds no grouptype filter. featured is added only
	 * when 0 or greater, and published is always added.
	 */
	@Override
	public List<RowProps> objectGroupsParamsUtility(String groupTypeRequest, int featuredParam, int publishedParam) {
		List<RowProps> rowprops = new ArrayList<>();
		List<String> groupTypeRange = new ArrayList<>();
		String[] rangeStatus = groupTypeRequest.split(",");
		boolean validGroupType = false;

		if (groupTypeRequest.length() > 0) {
			validGroupType = true;
			for (String range : rangeStatus) {
				try {
					Integer.parseInt(range);
					groupTypeRange.add("" + Integer.parseInt(range) + "");
				} catch (Exception e) {
					validGroupType = false;
				}
			}
		}
		boolean fbParam = false;
		if (featuredParam >= 0) {
			fbParam = true;
		}
		
		if (validGroupType) {
			rowprops.add(new RowProps("p.objectgroup.grouptype", "(" + StringUtils.join(groupTypeRange, " OR ") + ")"));
		}
		if (fbParam) {
			rowprops.add(new RowProps("p.objectgroup.featured", featuredParam + ""));
		}
		rowprops.add(new RowProps("p.objectgroup.published", publishedParam + ""));
		return rowprops;
	}

	@Override
	public int updateLinkedRowStatus(RowObject object) {
		return 0;
	}

	@Override
	public RowObjectList getContentRowsTimeDelta(RowObject row) {

		return new RowObjectList();
	}

	/**
	 * Returns the single row that matches the row's filters (app_id only if set) plus one
	 * property. It asks for 2 rows so that an ambiguous match is treated as a 404, just like no
	 * match. On a miss it returns a fresh error row, not the argument.
	 */
	@Override
	public RowObject getContentRow(RowObject row, RowProps rowProp) {
		List<RowProps> rowProps = new ArrayList<RowProps>();
		rowProps.add(rowProp);
		RowObject r_objekt = new RowObject();

		List<String> fqparams = whereUtilityCheckAppId(row);
		try {
			for (RowProps r : rowProps) {
				fqparams.add(propFilter(r));
			}

			row.setId("*");

			RowObjectList resp = getQueryResponse("id:" + row.getId() + "", fqparams, 0, 2);
			if(resp.getRows().size() == 1) {
				return resp.getRows().get(0);
			}else{
				r_objekt.setError(true);
				r_objekt.setErrorCode(404);
			}
		} catch (Exception e) {
			r_objekt.setError(true);
			r_objekt.setErrorCode(404);
			logger.error("Error getting index r_objects -" + e.toString());
		}
		return r_objekt;
	}

	/**
	 * Matches the id as a quoted phrase with no other filters, so the row's type and app id are
	 * ignored. An empty id returns the same object marked 404 without querying.
	 */
	@Override
	public RowObject getContentRowById(RowObject row) {
		if (row.getId().length() == 0) {
			row.setError(true);
			row.setErrorCode(404);
			return row;
		}
		try {
			RowObjectList qr = getQueryResponse("id:\"" + escapeValue(row.getId()) + "\"", new ArrayList<String>(), 0, 1);
			if (qr.getRows().size() == 1) {
				row = qr.getRows().get(0);
			} else {
				row.setError(true);
				row.setErrorCode(404);
			}
		} catch (Exception e) {
			logger.error("Error getting index r_objects -" + e.toString());
			return new RowObject(true, 500);
		}
		return row;
	}

	/**
	 * Requests 2 rows so that several matches count as a 404, the same as none. Only a unique hit
	 * is returned; any other outcome gives a fresh error row.
	 */
	@Override
	public RowObject getPublicContentRow(RowObject row) {
		RowObject r_objekt = new RowObject();
		String query = "id:" + escapeValue(row.getId()) + "";
		// A non-empty url overrides the id here, the reverse of getContentRow. Like the other public
		// lookups, only public rows with status 0 of the row's app, if given, are returned.
		if (row.getUrl().length() > 0) {
			query = "url:\"" + escapeValue(row.getUrl()) + "\"";
		}
		List<String> fqparams = new ArrayList<String>();
		if (row.getType().length() > 0) {
			fqparams.add("type:\"" + escapeValue(row.getType()) + "\"");
		}
		if (row.getLinkedId().length() > 0) {
			fqparams.add("linked_id:\"" + escapeValue(row.getLinkedId()) + "\"");
		}
		if (row.getAppId().length() > 0) {
			fqparams.add("app_id:\"" + escapeValue(row.getAppId()) + "\"");
		}
		fqparams.add("public_search:true");
		fqparams.add("status:0");
		try {

			RowObjectList resp = getQueryResponse(query, fqparams, 0, 2);
			if(resp.getRows().size() == 1) {
				return resp.getRows().get(0);
			}else{
				r_objekt.setError(true);
				r_objekt.setErrorCode(404);
			}
			
		} catch (Exception e) {
			r_objekt.setError(true);
			r_objekt.setErrorCode(404);
			logger.error("Error getting index r_objects -" + e.toString());
		}
		return r_objekt;
	}

	@Override
	public RowObject getPublicContentRowById(RowObject row) {
		return null;
	}

	@Override
	public RowObject getPublicContentRow(RowObject row, RowProps rowprop) {
		return null;
	}

	/**
	 * Lists only public rows with status 0, filtered on app_id only when it is set and sorted by
	 * id ascending.
	 */
	@Override
	public RowObjectList getPublicContentRows(RowObject row, int limit, int offset) {
		RowObjectList resp = new RowObjectList();
		List<String> fqparams = whereUtilityCheckAppId(row);

		fqparams.add("public_search:true");
		fqparams.add("status:0");
		try {
			row.setId("*");
			resp = getQueryResponse("id:" + row.getId() + "", fqparams, offset, limit);

		} catch (Exception e) {
			row.setError(true);
			resp.setErrorResponse(e.toString());
			logger.error("Error getting index r_objects -" + e.toString());
		}
		return resp;
	}

	/**
	 * Sorted form of getPublicContentRows. A null sortDir is caught and reported in the error
	 * response.
	 */
	@Override
	public RowObjectList getPublicContentRowsSort(RowObject row, int limit, int offset, String sort, String sortDir) {
		RowObjectList resp = new RowObjectList();
		List<String> fqparams = whereUtilityCheckAppId(row);

		fqparams.add("public_search:true");
		fqparams.add("status:0");
		try {
			ORDER rowDir = ORDER.asc;
			if (sortDir.equals("desc")) {
				rowDir = ORDER.desc;
			}
			row.setId("*");
			resp = getQueryResponse("id:" + row.getId() + "", fqparams, offset, limit, sort, rowDir);

		} catch (Exception e) {
			row.setError(true);
			resp.setErrorResponse(e.toString());
			logger.error("Error getting index r_objects -" + e.toString());
		}
		return resp;
	}

	@Override
	public RowObjectList getContentRowsSort(RowObject row, int limit, int offset, String sort, String sortDir) {

		return getContentRows(row, new ArrayList<RowProps>(), limit, offset, sort, sortDir);
	}

	@Override
	public List<PropertyCount> getPropertyCounts(String propertyCountKey, ArrayList<RowProps> props) {
		return null;
	}

	@Override
	public List<PropertyCount> getProperties(RowProps props) {
		return null;
	}

}
