/*
 * Builds a Solr-style XML response string from an EdanSolrResponse in one StringBuilder. process()
 * appends a header that echoes the request parameters, a result element with each document's
 * content field passed through XmlObject, a facet_counts block with a dateSlider array when facets
 * exist, and the closing tag; toString() then returns the text. Every method appends to the same
 * buffer, so calling process() twice on one instance appends a second response after the first.
 */
package edu.si.ocio.edan.content.utils;

import edu.si.ocio.edan.content.objects.EdanSolrResponse;
import edu.si.ocio.edan.util.string.XmlObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class EdanClassicXmlResponseWriter {

	StringBuilder sb = new StringBuilder();
	EdanSolrResponse response = new EdanSolrResponse();
	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	SolrDocumentList sdl;
	boolean skipDeclaration = false;
	/**
	 * Holds the values of the facet whose raw name is "date", captured by addFacets before the
	 * slider is built; with no such facet it stays empty and DateSlider.process gets an empty
	 * list.
	 */
	List<FacetField.Count> dateSlider = new ArrayList<FacetField.Count>();

	public EdanClassicXmlResponseWriter(EdanSolrResponse response, boolean skipDeclaration, List<BasicNameValuePair> params) {
		this.response = response;
		// The results are read once here, so the response must already carry them when the writer
		// is built; addDocs iterates this list.
		sdl = response.getResults();
		this.skipDeclaration = skipDeclaration;
		this.params = params;
	}

	private void start() {
		if (!skipDeclaration)
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<response>");
		sb.append("<responseHeader>");
		// Status and QTime are fixed values, not taken from the response.
		sb.append("<status>0</status>");
		sb.append("<QTime>100</QTime>");
		sb.append("<lst name=\"params\">");
		for (BasicNameValuePair pair : params) {
			// Names and values are XML-escaped so characters such as < or & in request parameters
			// do not break the markup.
			String val = StringEscapeUtils.escapeXml(pair.getValue());
			sb.append("<str name=\"" + StringEscapeUtils.escapeXml(pair.getName()) + "\">" + val + "</str>");
		}
		sb.append("</lst>");
		sb.append("</responseHeader>");
	}

	private void end() {
		sb.append("</response>");
	}

	/**
	 * write("doc") emits <doc> and write("doc", true) emits </doc>.
	 */
	private void write(String str, boolean close) {
		String c = close ? "/" : "";
		sb.append("<" + c + str + ">");
	}

	private void write(String str) {
		write(str, false);
	}

	private void openResult() {
		sb.append("<result name=\"response\" numFound=\"" + sdl.getNumFound() + "\" start=\"" + sdl.getStart() + "\">");
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	public void addDocs() {
		openResult();
		for (SolrDocument doc : sdl) {
			write("doc");
			String content = doc.get("content").toString();
			// If XmlObject throws, the stack trace is printed and the doc element is left empty,
			// so one bad document does not stop the rest.
			try {
				XmlObject x = new XmlObject(content);
				sb.append(x.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			write("doc", true);
		}
		write("result", true);

	}

	private void addFacets(boolean builddateSlider) {

		List<FacetField> ff = response.getFacetFields();
		sb.append("<lst name=\"facet_counts\">");
		sb.append("<lst name=\"facet_queries\"/>");
		sb.append("<lst name=\"facet_fields\">");
		String name;
		for (FacetField f : ff) {

			name = StringEscapeUtils.escapeXml(f.getName());
			// The escaped Solr field name is mapped back through lookupFacetReverse before it
			// becomes the lst name.
			name = EdanClassicParamUtils.lookupFacetReverse(name);

			sb.append("<lst name=\"" + name + "\">");
			// This test uses the raw field name, not the mapped one.
			if (f.getName().equals("date")) {
				dateSlider = f.getValues();
			}
			List<FacetField.Count> vals = f.getValues();
			for (FacetField.Count val : vals) {
				String count_name = StringEscapeUtils.escapeXml(val.getName());
				sb.append("<int name=\"" + count_name + "\">" + val.getCount() + "</int>");

			}

			sb.append("</lst>");
		}
		sb.append("</lst>");
		sb.append("<lst name=\"facet_dates\"/>");
		sb.append("<lst name=\"facet_ranges\"/>");
		sb.append("</lst>");

		if (builddateSlider) {
			sb.append("<arr name=\"dateSlider\">");
			DateSlider d = new DateSlider();
			// On an IOException the array is still closed, holding only the dates already
			// appended.
			try {
				List<String> dateSliderArray = d.process(dateSlider);
				for (String date : dateSliderArray) {
					sb.append("<str>" + date + "</str>");
				}
			} catch (IOException e) {
				System.out.println("error");
			}
			sb.append("</arr>");
		}
	}

	public void process() {
		start();
		addDocs();
		// Without a facet field list the whole facet_counts block, and with it the dateSlider
		// array, is left out.
		if (response.getFacetFields() != null) {
			addFacets(true);
		}
		end();
	}
}
