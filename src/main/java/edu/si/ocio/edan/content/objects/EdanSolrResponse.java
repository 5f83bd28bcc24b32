package edu.si.ocio.edan.content.objects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.common.SolrDocumentList;

/**
 * What a Solr query answered: its documents, facets, query time and query. results and
 * facetQuery start empty so an empty response can be read like any other; facetFields may be
 * null.
 */
public class EdanSolrResponse {

	private SolrDocumentList results = new SolrDocumentList();
	private List<FacetField> facetFields;
	private Map<String, Integer> facetQuery = new HashMap<String, Integer>();
	private String query;
	public int QTime;

	public SolrDocumentList getResults() {
		return results;
	}

	public void setResults(SolrDocumentList results) {
		this.results = results;
	}

	public List<FacetField> getFacetFields() {
		return facetFields;
	}

	public void setFacetFields(List<FacetField> facetFields) {
		this.facetFields = facetFields;
	}

	public Map<String, Integer> getFacetQuery() {
		return facetQuery;
	}

	public void setFacetQuery(Map<String, Integer> facetQuery) {
		this.facetQuery = facetQuery;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setQTime(int QTime) {
		this.QTime = QTime;
	}
}
