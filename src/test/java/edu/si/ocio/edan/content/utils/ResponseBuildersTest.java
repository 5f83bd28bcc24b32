/*
 * Tests, built in memory, for the response helpers: date-bucket ordering, the classic XML response
 * writer, the menu comparator, page parameter binding and the list entry helper. The tests share
 * no state. The `dates` helper builds the "date" facet that both the slider test and the XML
 * writer test use.
 */
package edu.si.ocio.edan.content.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.common.SolrDocument;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import edu.si.ocio.edan.content.objects.EdanSolrResponse;
import edu.si.ocio.edan.content.objects.Edanlists;
import edu.si.ocio.edan.content.objects.Page;
import edu.si.ocio.edan.util.http.HttpParamUtils;

public class ResponseBuildersTest {

	/**
	 * Builds a facet named "date" with one value per given name, each with count 3; the counts
	 * play no part in the ordering checked below.
	 */
	private static FacetField dates(String... names) {
		FacetField date = new FacetField("date");
		for (String n : names) {
			date.add(n, 3);
		}
		return date;
	}

	@Test
	public void dateSliderKeepsKnownBucketsInTimeOrder() throws Exception {
		// The expected list drops "nonsense" and puts BCE buckets first, the larger BCE number
		// earliest, then CE buckets ascending.
		List<String> sorted = new DateSlider().process(dates("1900s", "BCE 2000s", "nonsense", "1000s", "BCE 10000s").getValues());
		assertEquals(Arrays.asList("BCE 10000s", "BCE 2000s", "1000s", "1900s"), sorted);
	}

	@Test
	public void xmlWriterWritesDocumentsFacetsAndDateSlider() {
		EdanSolrResponse response = new EdanSolrResponse();
		SolrDocument doc = new SolrDocument();
		doc.addField("content", "{\"title\":\"Fish & Chips\"}");
		response.getResults().add(doc);
		response.getResults().setNumFound(1);
		FacetField tax = new FacetField("p.edanmdm.indexedstructured.tax_class");
		tax.add("Aves", 2);
		response.setFacetFields(Arrays.asList(tax, dates("1950s", "1900s")));
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("q", "a<b"));

		// With the second argument false the output opens with the XML declaration; with true, as
		// in the embedded writer below, it opens directly at the response element.
		EdanClassicXmlResponseWriter writer = new EdanClassicXmlResponseWriter(response, false, params);
		writer.process();
		String xml = writer.toString();

		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><response>"));
		// Request parameters are echoed in the header with "<" escaped to "&lt;", and the
		// document's JSON content turns into child elements with "&" escaped to "&amp;".
		assertTrue(xml, xml.contains("<str name=\"q\">a&lt;b</str>"));
		assertTrue(xml, xml.contains("<result name=\"response\" numFound=\"1\" start=\"0\"><doc><title>Fish &amp; Chips</title></doc></result>"));
		// The facet list is named after the last dotted segment of the field name, so the full
		// field name becomes "tax_class".
		assertTrue(xml, xml.contains("<lst name=\"tax_class\"><int name=\"Aves\">2</int></lst>"));
		// The date facet, given as 1950s then 1900s, comes out under "dateSlider" in time order.
		assertTrue(xml, xml.contains("<arr name=\"dateSlider\"><str>1900s</str><str>1950s</str></arr>"));
		assertTrue(xml, xml.endsWith("</response>"));

		EdanClassicXmlResponseWriter embedded = new EdanClassicXmlResponseWriter(response, true, params);
		embedded.process();
		assertTrue(embedded.toString(), embedded.toString().startsWith("<response><responseHeader>"));
	}

	@Test
	public void menuComparatorPutsUnlistedNamesLast() {
		List<String> names = new ArrayList<String>(Arrays.asList("x", "b", "y", "a", "z"));
		// Names in the given list sort by their position in it, and every other name follows in
		// natural order.
		names.sort(new MenuComparator(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("a", "b", "x", "y", "z"), names);
	}

	@Test
	public void pageParamsBindTextAndJsonParameters() {
		Map<String, String[]> request = new HashMap<String, String[]>();
		request.put("title", new String[] { "Home" });
		request.put("feature", new String[] { "{\"image\":\"a.jpg\"}" });
		request.put("settings", new String[] { "[1,2]" });
		Page page = PageParams.bindPageParams(new HttpParamUtils(request));
		assertEquals("Home", page.getTitle());
		// Parameters absent from the request bind as empty strings, not null.
		assertEquals("", page.getListTitle());
		assertEquals("", page.getContent());
		assertEquals("a.jpg", page.getFeature().get("image").getAsString());
		// As asserted, a settings parameter given as a JSON array leaves the page's settings
		// empty.
		assertEquals(0, page.getSettings().size());
	}

	@Test
	public void listsHelperAddsOnlyNewNonEmptyPrimitivesAndRemovesOne() {
		Edanlists list = new Edanlists();
		EdanListsHelper.addEntry(list, new JsonPrimitive("a"));
		EdanListsHelper.addEntry(list, new JsonPrimitive("a"));
		EdanListsHelper.addEntry(list, new JsonPrimitive(""));
		EdanListsHelper.addEntry(list, new JsonArray());
		EdanListsHelper.addEntry(list, new JsonPrimitive("b"));
		// The repeated "a", the empty string and the JSON array were each refused, so only the
		// first "a" and "b" remain, in insertion order.
		assertEquals("[\"a\",\"b\"]", list.getItems().toString());
		EdanListsHelper.removeEntry(list, new JsonPrimitive("a"));
		assertEquals("[\"b\"]", list.getItems().toString());
	}
}
