/*
 * Keeps list items in a Solr index. The JSON content of a list row is parsed into Lists, and each
 * item becomes its own document with the id url_n. Adding a list first deletes the old documents,
 * by url for one list or the whole index for a batch, and then sends all new documents in a single
 * add. Queries filter by app, status 0 and type, and sort by _version_. solrCloudServer must be
 * set before any method is called.
 */
package edu.si.ocio.edan.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.si.ocio.edan.content.objects.EdanSolrResponse;
import edu.si.ocio.edan.content.objects.Lists;
import edu.si.ocio.edan.core.objects.RowObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrInputDocument;

public class ListIndexDao {
	
	protected static Logger logger = Logger.getLogger(ListIndexDao.class);
	

	// SOLR Implementation
	public SolrClient solrCloudServer;

	public SolrClient getSolrCloudServer() {
		return solrCloudServer;
	}

	public void setSolrCloudServer(final SolrClient solrCloudServer) {
		this.solrCloudServer = solrCloudServer;
	}
	
	
	/* *********************************************************************************
	 * 
	 * 
	 * SOLR ADD METHODS
	 * 
	 * 
	 * *********************************************************************************/
	

	public void addListData(RowObject r_objekt) {

		Gson gson = new GsonBuilder().create();

		final String content = r_objekt.getContent();

		// The content must be JSON shaped like Lists; each entry in its items produces one
		// document.
		Lists lists = gson.fromJson(content, Lists.class);

		r_objekt.setUrl(r_objekt.getUrl());
		
		// Removing all documents for this url first means a list that shrinks leaves no stale
		// url_n entries behind. The url is quoted and escaped so that colons or spaces match
		// literally. A failed delete is only logged, so the add still goes ahead.
		deleteByQuery("url:\"" + ClientUtils.escapeQueryChars(r_objekt.getUrl()) + "\"");
		final List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();

		// c counts items from 1, so url "x" with three items produces the ids x_1, x_2 and x_3.
		int c = 0;
		for (String item : lists.getItems()) {
            c++;
            SolrInputDocument doc = new SolrInputDocument();
            doc.addField("app_id",r_objekt.getAppId());
            doc.addField("url",r_objekt.getUrl());
            doc.addField("id",r_objekt.getUrl() + "_" + c);
            doc.addField("type","objectlists");
         
            // An item without a colon gets the edanmdm: prefix, so "abc" is stored as
            // "edanmdm:abc", while "foo:abc" is kept as it is.
            if(item.contains(":")){
            	 doc.addField("item",item);
            }else{
            	 doc.addField("item","edanmdm:"+item);
            }
           
           
            doc.addField("linked_id",r_objekt.getLinkedId());
            //handle status
            doc.addField("status", r_objekt.getStatus());
            // Add the document
            docs.add(doc);
        }

		try {

			// All items go in one add call. A failure is logged and thrown on, since the old
			// documents are already gone.
			solrCloudServer.add(docs);

		} catch (final Exception e) {
			System.out.println(e.toString());
			logger.error(e.toString());
			throw new IllegalStateException("List add to Solr failed: " + e, e);
		}

	}

	public void addListDataBatch(final List<RowObject> rowlist) {

		final Gson gson = new GsonBuilder().create();

		final List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		
		
		// The whole index is wiped and rebuilt from rowlist, so an empty rowlist leaves it empty.
		// Unlike addListData, items are stored exactly as given, with no prefix.
		deleteByQuery("*:*");

		for (RowObject r : rowlist) {

			final String content = r.getContent();

			Lists lists = gson.fromJson(content, Lists.class);

			r.setUrl(r.getUrl());

			int c = 0;
			for (String item : lists.getItems()) {
	            c++;
	            SolrInputDocument doc = new SolrInputDocument();
	            doc.addField("app_id",r.getAppId());
	            doc.addField("url",r.getUrl());
	            doc.addField("id",r.getUrl() + "_" + c);
	            doc.addField("item",item);
	            doc.addField("type","objectlists");
	           
	            
	            doc.addField("linked_id",r.getLinkedId());
	            //handle status
	            doc.addField("status", r.getStatus());
	            // Add the document
	            docs.add(doc);
	        }


		}

		try {

			// Every document from every row goes out in one add call. If it fails, the exception
			// is rethrown because the index has already been cleared.
			solrCloudServer.add(docs);

		} catch (final Exception e) {
			logger.error(e.toString());
			throw new IllegalStateException("List add to Solr failed: " + e, e);
		}

	}
	
	public void deleteByQuery(String queryString){
		
		// Errors are logged and swallowed, so callers cannot tell whether the delete happened.
		try {
			logger.info(queryString);
			solrCloudServer.deleteByQuery(queryString);
		} catch ( Exception e) {
			logger.error(e.toString());
		}
		
	}
	
	public EdanSolrResponse selectListObjects(RowObject r_objekt,int start, int rows, String order,boolean addContent){
		List<String> fqparams = new ArrayList<String>();
		
		// An app id of "*" means no app filter is applied.
		if(!r_objekt.getAppId().equals("*")){
			fqparams.add("app_id:\""+ClientUtils.escapeQueryChars(r_objekt.getAppId())+"\"");
		}
		
		fqparams.add("status:0");
		fqparams.add("type:\""+ClientUtils.escapeQueryChars(r_objekt.getType())+"\"");
		
		// The url field is used as the main Solr query string.
		return getQueryListResponse(r_objekt.getUrl(),fqparams,start,rows,addContent);
		
		
	}
	
	public EdanSolrResponse getQueryListResponse(String queryString, List<String> fqs,int start, int rows,boolean addContent) {

		final SolrQuery query = new SolrQuery();
		query.setQuery(queryString);
		query.setStart(start);
		query.setRows(rows);
		// This is sent to Solr as a plain request parameter.
		if(addContent){
			query.add("content","true");
		}
		// Items keep the order they were added in; ids such as url_10 and url_2 do not sort as numbers.
		query.setSort("_version_",SolrQuery.ORDER.asc);

		for (String fq : fqs) {
			query.addFilterQuery(fq);
		}

		EdanSolrResponse results = new EdanSolrResponse();
		try {
			// Both the result documents and the facet fields are copied into the response.
			final QueryResponse queryResponse = solrCloudServer.query(query);

			results.setResults(queryResponse.getResults());
			results.setFacetFields(queryResponse.getFacetFields());

		} catch (Exception e) {
			// On failure the empty response is returned and the problem is logged.
			logger.error("problem getting connection--" + e.toString());
		}

		return results;

	}
	
	public void addListItem(SolrInputDocument doc){
		// A single document is added, and a failure is only logged.
		try {
			solrCloudServer.add(doc);
		} catch (final Exception e) {
			logger.error(e.toString());
		}	
		
	}

	
}
