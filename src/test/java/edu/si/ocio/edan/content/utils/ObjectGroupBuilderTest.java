/*
 * Starts a Solr test server, indexes an object group with two pages, two object lists and one
 * edanmdm record, and checks the JSON that ObjectGroupBuilder and the row builders make from
 * search results. buildGroup is tried with a group url, a page url, an unknown page, an unknown
 * group and a group without a default page. rowBuilders runs a search, a public object lookup and
 * a classic collection search, and checks the shape each builder writes.
 */
package edu.si.ocio.edan.content.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import edu.si.ocio.edan.content.objects.EdanSolrResponse;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.SearchIndexDao;
import edu.si.ocio.edan.dao.SearchIndexDaoTest;
import edu.si.ocio.edan.dao.SolrTestServer;

import java.util.Arrays;

import org.apache.solr.common.params.ModifiableSolrParams;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectGroupBuilderTest {

	/**
	 * Shared by both tests; its client points at the search core of the server started once for
	 * the class.
	 */
	static SearchIndexDao search;

	@BeforeClass
	public static void start() throws Exception {
		SolrTestServer.start();
		search = new SearchIndexDao();
		search.setSolrCloudServer(SolrTestServer.client("search"));
		// Page urls extend the group url by one segment, and page and list documents name their
		// owner through linked_id.
		String g = "ogmt:SIRIS:mygroup";
		// Group og-1 lists pg-2 before pg-1 in its menu and names pg-1 as default; ol-1 belongs to
		// the group and ol-2 to page pg-2.
		SolrTestServer.client("search").add(Arrays.asList(
				SearchIndexDaoTest.doc("og-1", "objectgroup", "{\"title\":\"My group\",\"menu\":[\"pg-2\",\"pg-1\"],\"defaultPageId\":\"pg-1\"}", "url", g),
				SearchIndexDaoTest.doc("og-2", "objectgroup", "{\"title\":\"No default\",\"menu\":[]}", "url", "ogmt:SIRIS:nodefault"),
				SearchIndexDaoTest.doc("pg-1", "page", "{\"title\":\"Intro\"}", "url", g + ":intro", "linked_id", "og-1"),
				SearchIndexDaoTest.doc("pg-2", "page", "{\"title\":\"History\"}", "url", g + ":history", "linked_id", "og-1"),
				SearchIndexDaoTest.doc("ol-1", "objectlists", "{\"items\":[\"edanmdm:nmnh_1\"]}", "linked_id", "og-1"),
				SearchIndexDaoTest.doc("ol-2", "objectlists", "{\"items\":[\"edanmdm:nmnh_2\"]}", "linked_id", "pg-2"),
				SearchIndexDaoTest.doc("edanmdm-nmnh_1", "edanmdm", "{\"title\":\"Bird\"}", "unit_code", "NMNHBIRDS", "url", "edanmdm:nmnh_1",
						"title", "Bird", "public_search", "true")));
	}

	@AfterClass
	public static void stop() throws Exception {
		SolrTestServer.stop();
	}

	/**
	 * Only url, type and app id are set; buildGroup finds everything else from the index.
	 */
	static RowObject group(String url) {
		RowObject r = new RowObject();
		r.setUrl(url);
		r.setType("objectgroup");
		r.setAppId("SIRIS");
		return r;
	}

	@Test
	public void buildGroup() {
		ObjectGroupBuilder builder = new ObjectGroupBuilder(search);
		JsonObject g = builder.buildGroup(group("ogmt:SIRIS:mygroup"));
		assertEquals("og-1", g.get("id").getAsString());
		// The menu keeps the stored order pg-2, pg-1 rather than id or title order, and each entry
		// gets its url and title from its page.
		assertEquals("[{\"id\":\"pg-2\",\"url\":\"ogmt:SIRIS:mygroup:history\",\"title\":\"History\"},"
				+ "{\"id\":\"pg-1\",\"url\":\"ogmt:SIRIS:mygroup:intro\",\"title\":\"Intro\"}]", g.get("menu").toString());
		// At group level the objects come from the group's own list, and the page is its default
		// page pg-1.
		assertEquals("[\"edanmdm:nmnh_1\"]", g.getAsJsonObject("objects").get("items").toString());
		assertEquals("Intro", g.getAsJsonObject("page").get("title").getAsString());
		assertEquals("pg-1", g.getAsJsonObject("defaultPage").get("pageId").getAsString());

		// For a page url the id is still the group's, while page, objectGroupId and objects come
		// from that page and its list ol-2.
		JsonObject p = builder.buildGroup(group("ogmt:SIRIS:mygroup:history"));
		assertEquals("og-1", p.get("id").getAsString());
		assertEquals("pg-2", p.getAsJsonObject("page").get("pageId").getAsString());
		assertEquals("og-1", p.getAsJsonObject("page").get("objectGroupId").getAsString());
		assertEquals("[\"edanmdm:nmnh_2\"]", p.getAsJsonObject("objects").get("items").toString());
		// an unknown page falls back to its group
		assertEquals("Intro", builder.buildGroup(group("ogmt:SIRIS:mygroup:none")).getAsJsonObject("page").get("title").getAsString());
		// A url with no matching group yields only an error message.
		assertEquals("No object was retrieved at this time.", builder.buildGroup(group("ogmt:SIRIS:other")).get("error").getAsString());
		// a group without defaultPageId still gets its id and an empty page
		JsonObject n = builder.buildGroup(group("ogmt:SIRIS:nodefault"));
		assertEquals("og-2", n.get("id").getAsString());
		assertEquals("{}", n.get("page").toString());
	}

	@Test
	public void rowBuilders() {
		EdanSolrResponse r = search.selectContentBySearch("type:edanmdm", 0, 10, Arrays.asList("status:0"), true);
		JsonObject rows = ContentRowBuilder.bindRowResponse(r);
		JsonObject row = rows.getAsJsonArray("rows").get(0).getAsJsonObject();
		assertEquals("Bird", row.getAsJsonObject("content").get("title").getAsString());
		assertEquals("NMNHBIRDS", row.get("unitCode").getAsString());
		assertEquals(true, row.get("publicSearch").getAsBoolean());
		// Facets are written as arrays of value and count pairs, here one type with one hit, and
		// the empty facetQuery map becomes an empty object.
		assertEquals("[[\"edanmdm\",1]]", rows.getAsJsonObject("facets").get("type").toString());
		assertEquals("{}", rows.get("facetQueries").toString());
		// bindLinkedRowResponse gives an array of row contents, so the title sits at the top level
		// of the first entry.
		assertEquals("Bird", ContentRowBuilder.bindLinkedRowResponse(r).get(0).getAsJsonObject().get("title").getAsString());

		RowObject obj = new RowObject();
		obj.setId("edanmdm-nmnh_1");
		// selectPublicObject looks a row up by the id of the given RowObject; for a missing id,
		// the bound response carries an error key.
		JsonObject one = ContentRowBuilder.bindRowResponse(search.selectPublicObject(obj));
		assertEquals("edanmdm:nmnh_1", one.get("url").getAsString());
		obj.setId("missing");
		assertEquals(true, ContentRowBuilder.bindRowResponse(search.selectPublicObject(obj)).has("error"));

		// The same query goes to Solr as params and into the JSON echo, which the classic builder
		// copies into responseHeader.params.
		ModifiableSolrParams mp = new ModifiableSolrParams();
		mp.add("q", "content:bird");
		JsonObject params = new JsonObject();
		params.addProperty("q", "content:bird");
		JsonObject classic = EdanClassicRowBuilder.bindRowResponse(params, search.searchCollections(mp));
		assertEquals(1, classic.getAsJsonObject("response").get("numFound").getAsInt());
		// Classic docs are the row contents themselves, not wrapped rows.
		assertEquals("{\"title\":\"Bird\"}", classic.getAsJsonObject("response").getAsJsonArray("docs").get(0).toString());
		assertEquals("content:bird", classic.getAsJsonObject("responseHeader").getAsJsonObject("params").get("q").getAsString());
	}
}
