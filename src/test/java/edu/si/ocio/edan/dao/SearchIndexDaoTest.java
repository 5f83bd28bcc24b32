/*
 * Tests SearchIndexDao queries against a Solr server started inside this JVM by SolrTestServer.
 * start loads one fixed set into the search core: three edanmdm records, three damsmdm records
 * sharing one path and ref id, and transasset, note, contribution and objectlists records linked
 * to them. It also puts list1 into the lists core and one document into eadr. The tests read this
 * set; only the last adds a document of its own and removes it again.
 */
package edu.si.ocio.edan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import edu.si.ocio.edan.content.objects.EdanSolrResponse;
import edu.si.ocio.edan.core.objects.LinkedContentRowObject;
import edu.si.ocio.edan.core.objects.LinkedRowObject;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowProps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchIndexDaoTest {

	static SearchIndexDao search;

	/** Search-core documents (fields as the indexers write them) and the list "list1". */
	public static void load(SolrClient client, SolrClient lists) throws Exception {
		List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		// For i = 1..3, nmnh_i is titled "Bird i". nmnh_3 has status -1 and only nmnh_1 has unit
		// NMNHBIRDS. Order numbers are 3, 1, 2 for dam-1, dam-2, dam-3.
		for (int i = 1; i <= 3; i++) {
			docs.add(doc("edanmdm-nmnh_" + i, "edanmdm", "{\"title\":\"Bird " + i + "\"}", "url", "edanmdm:nmnh_" + i,
					"status", i == 3 ? "-1" : "0", "unit_code", i == 1 ? "NMNHBIRDS" : "SIA"));
			docs.add(doc("dam-" + i, "damsmdm", "{}", "p.damsmdm.path_string", "ead/box1", "p.damsmdm.order_number",
					"" + (i == 1 ? 3 : i - 1), "p.damsmdm.ead_ref_id", "ref1"));
		}
		// "r." relation fields link tra-1 to nmnh_1 and dam-2; note-1 links only to dam-2.
		docs.add(doc("tra-1", "transasset", "{\"text\":\"p1\"}", "r.edanmdm", "edanmdm-nmnh_1", "r.dam", "dam-2"));
		docs.add(doc("note-1", "note", "{\"n\":1}", "r.dam", "dam-2"));
		// con-1 gets two r.edanmdm values, which doc keeps as a multi-valued field. con-2 has the
		// earlier timestamp.
		docs.add(doc("con-1", "contribution", "{\"c\":1}", "r.edanmdm", "edanmdm-nmnh_1", "r.edanmdm", "nmnh_1",
				"p.contribution.type", "recipe", "linked_id", "edanmdm-nmnh_1", "timestamp", "2020-01-02T00:00:00Z"));
		docs.add(doc("con-2", "contribution", "{\"c\":2}", "r.edanmdm", "nmnh_1", "p.contribution.type", "blog",
				"linked_id", "edanmdm-nmnh_1", "timestamp", "2020-01-01T00:00:00Z"));
		// list1 orders nmnh_2 before nmnh_1 and list2 orders nmnh_3 before nmnh_1. Only list1 is
		// also written to the lists core through ListIndexDao.
		String items = "{\"items\":[\"edanmdm:nmnh_2\",\"edanmdm:nmnh_1\"]}";
		docs.add(doc("lst-1", "objectlists", items, "url", "list1"));
		docs.add(doc("lst-2", "objectlists", "{\"items\":[\"edanmdm:nmnh_3\",\"edanmdm:nmnh_1\"]}", "url", "list2"));
		client.add(docs);
		ListIndexDao listDao = new ListIndexDao();
		listDao.setSolrCloudServer(lists);
		RowObject list = new RowObject();
		list.setUrl("list1");
		list.setAppId("SIRIS");
		list.setContent(items);
		listDao.addListData(list);
	}

	/**
	 * Every document starts with app SIRIS, status 0 and url type:id. "r." keys are appended with
	 * addField so repeats accumulate; other keys use setField and so replace defaults such as url
	 * or status.
	 */
	public static SolrInputDocument doc(String id, String type, String content, String... kv) {
		SolrInputDocument d = new SolrInputDocument();
		d.addField("id", id);
		d.addField("type", type);
		d.addField("content", content);
		d.addField("app_id", "SIRIS");
		d.addField("status", 0);
		d.addField("url", type + ":" + id);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i].startsWith("r.")) {
				d.addField(kv[i], kv[i + 1]);
			} else {
				d.setField(kv[i], kv[i + 1]);
			}
		}
		return d;
	}

	/**
	 * Result ids in response order, printed like [a, b].
	 */
	static String ids(EdanSolrResponse r) {
		List<Object> ids = new ArrayList<Object>();
		for (SolrDocument d : r.getResults()) {
			ids.add(d.get("id"));
		}
		return ids.toString();
	}

	/**
	 * Arguments alternate name and value; add keeps every value given for a repeated name.
	 */
	static ModifiableSolrParams params(String... kv) {
		ModifiableSolrParams p = new ModifiableSolrParams();
		for (int i = 0; i < kv.length; i += 2) {
			p.add(kv[i], kv[i + 1]);
		}
		return p;
	}

	static RowObject row(String id, String type, String url) {
		RowObject r = new RowObject();
		r.setId(id);
		r.setType(type);
		r.setUrl(url);
		r.setAppId("SIRIS");
		return r;
	}

	@BeforeClass
	public static void start() throws Exception {
		// The server must be running before any client is built.
		SolrTestServer.start();
		search = new SearchIndexDao();
		search.setSolrCloudServer(SolrTestServer.client("search"));
		load(SolrTestServer.client("search"), SolrTestServer.client("lists"));
		SolrTestServer.client("eadr").add(doc("sova-1", "ead_collection", "{}"));
	}

	@AfterClass
	public static void stop() throws Exception {
		SolrTestServer.stop();
	}

	@Test
	public void linkedContent() {
		LinkedContentRowObject obj = search.getEdancontent(row("edanmdm-nmnh_1", "edanmdm", ""));
		assertEquals("edanmdm:nmnh_1", obj.getUrl());
		assertTrue(obj.getLinkedContent(), obj.getLinkedContent().contains("\"id\":\"tra-1\",\"type\":\"transasset\",\"content\":{\"text\":\"p1\"}"));
		assertTrue(obj.getLinkedContent().contains("con-1"));

		// Ordered by order number the ids read dam-2, dam-3, dam-1, and each result gets
		// linkedContent. dam-2's includes tra-1 but not note-1, although both link to dam-2.
		EdanSolrResponse dams = search.getDamsPathQueryResponse("ead/box1", 0, 10, true);
		assertEquals("[dam-2, dam-3, dam-1]", ids(dams));
		String linked = (String) dams.getResults().get(0).get("linkedContent");
		assertTrue(linked, linked.contains("tra-1") && !linked.contains("note-1"));
		assertEquals("p.damsmdm.path_string:\"ead/box1\"", dams.getQuery());
		// With rows limited to 2 the ref-id query returns the first two in the same order.
		assertEquals("[dam-2, dam-3]", ids(search.getEadRefIdQueryResponse("ref1", 0, 2, false)));

		// Relationships of nmnh_1 are faceted by type: contribution first, with count 2 for con-1
		// and con-2.
		EdanSolrResponse rel = search.selectRelationships("edanmdm", "edanmdm:nmnh_1");
		assertEquals("contribution", rel.getFacetFields().get(0).getValues().get(0).getName());
		assertEquals(2, rel.getFacetFields().get(0).getValues().get(0).getCount());
		RowObject contrib = row("", "contribution", "");
		contrib.setLinkedId("edanmdm-nmnh_1");
		// Both contributions linked to nmnh_1 return with con-2 first, along with a contribType
		// facet of two values, recipe and blog.
		EdanSolrResponse contribs = search.selectContributions(0, 10, contrib, new ArrayList<RowProps>());
		assertEquals("[con-2, con-1]", ids(contribs));
		assertEquals("contribType", contribs.getFacetFields().get(0).getName());
		assertEquals(2, contribs.getFacetFields().get(0).getValueCount());
	}

	@Test
	public void searches() {
		// The unit_code:SIA filter drops nmnh_1, and the type facet counts only the filtered two.
		EdanSolrResponse r = search.selectContentBySearch("type:edanmdm", 0, 10, Arrays.asList("unit_code:SIA"), true);
		assertEquals("[edanmdm-nmnh_2, edanmdm-nmnh_3]", ids(r));
		assertEquals("[type:[edanmdm (2)]]", r.getFacetFields().toString());
		// Without a filter, sorted by unitCode then id, descending gives 3, 2, 1.
		assertEquals("[edanmdm-nmnh_3, edanmdm-nmnh_2, edanmdm-nmnh_1]",
				ids(search.selectContentBySearch("type:edanmdm", 0, 10, new ArrayList<String>(), false, new String[] { "unitCode", "id" }, "desc")));

		// Only nmnh_1 matches content:bird with this filter.
		EdanSolrResponse col = search.searchCollections(params("q", "content:bird", "fq", "unit_NMNH"));
		assertEquals("[edanmdm-nmnh_1]", ids(col));
		// qt selects the /sia_scopedWS handler; the phrase "bird 2" matches nmnh_2 only.
		assertEquals("[edanmdm-nmnh_2]", ids(search.search(params("qt", "/sia_scopedWS", "q", "\"bird 2\""))));
		// A second DAO on the eadr core reaches sova-1, which the search core does not hold.
		SearchIndexDao ead = new SearchIndexDao();
		ead.setSolrCloudServer(SolrTestServer.client("eadr"));
		assertEquals("[sova-1]", ids(ead.searchEad(params("q", "type:ead_collection"))));

		// The content field comes back parsed as a JSON object, not as the stored string.
		JsonObject byId = search.selectContentById("id:edanmdm-nmnh_2");
		assertEquals("Bird 2", byId.getAsJsonObject("content").get("title").getAsString());
		assertEquals("edanmdm-nmnh_2", byId.get("id").getAsString());
	}

	@Test
	public void listsAndObjects() {
		EdanSolrResponse lists = search.selectListFacetObjects(row("", "", "list1"), 0, 10, "list1", new ArrayList<String>());
		// Objects of list1 come back in the list's own order.
		assertEquals("[edanmdm-nmnh_2, edanmdm-nmnh_1]", ids(lists));
		// "list(url) asc" with listUrl list1 ranks by list position: nmnh_2, nmnh_1, then nmnh_3,
		// which list1 lacks.
		assertEquals("[edanmdm-nmnh_2, edanmdm-nmnh_1, edanmdm-nmnh_3]",
				ids(search.getQueryListFacetResponse(params("q", "type:edanmdm", "sort", "list(url) asc", "listUrl", "list1"))));
		// the same sort by another list is not answered from the first one's cached result
		assertEquals("[edanmdm-nmnh_3, edanmdm-nmnh_1, edanmdm-nmnh_2]",
				ids(search.getQueryListFacetResponse(params("q", "type:edanmdm", "sort", "list(url) asc", "listUrl", "list2"))));
		// Filtered to status:0 the match count is 2, as nmnh_3 has -1. The first item follows
		// list1's order, and the type facet is an array of [name, count] pairs.
		JsonObject formatted = search.jsonSearchResponseFormatted("type:edanmdm", 0, 2, "list1", Arrays.asList("status:0"));
		assertEquals(2, formatted.get("rowCount").getAsInt());
		assertEquals("edanmdm:nmnh_2", formatted.getAsJsonArray("items").get(0).getAsJsonObject().get("url").getAsString());
		assertEquals("[[\"edanmdm\",2]]", formatted.getAsJsonObject("facets").get("type").toString());

		// nmnh_1 is found by url, while nmnh_3 yields an empty result.
		assertEquals("[edanmdm-nmnh_1]", ids(search.selectOgmtObject(row("", "edanmdm", "edanmdm:nmnh_1"))));
		assertEquals("[]", ids(search.selectOgmtObject(row("", "edanmdm", "edanmdm:nmnh_3"))));
		List<RowProps> props = Arrays.asList(new RowProps("damsmdm.ead_ref_id", "ref1"));
		// A lookup by id plus the property damsmdm.ead_ref_id=ref1 returns dam-1.
		assertEquals("[dam-1]", ids(search.selectObject(row("dam-1", "damsmdm", ""), props, false)));

		// nmnh_2 is found by url; looking up nmnh_3 by id reports an error instead of a row.
		RowObject pub = search.selectPublicObject(row("", "edanmdm", "edanmdm:nmnh_2"));
		assertEquals("edanmdm-nmnh_2", pub.getId());
		assertTrue(search.selectPublicObject(row("edanmdm-nmnh_3", "", "")).isError());
		LinkedRowObject byLink = new LinkedRowObject("edanmdm-nmnh_1", "contribution", "SIRIS");
		// Both contributions linked to nmnh_1 are listed, but the content summary counts 1 under
		// "c"; an unknown linked id gives no "c" key.
		assertEquals(2, search.selectPublicObjectsByLinkedId(byLink, 0, 10).size());
		assertEquals(1, search.getPublicContentForObjectByLinkedId(byLink, 0, 10).get("c").getAsInt());
		assertFalse(search.getPublicContentForObjectByLinkedId(new LinkedRowObject("x", "contribution", "SIRIS"), 0, 10).has("c"));
	}

	@Test
	public void listSortRanksDocumentsWithoutUrlLast() throws Exception {
		// The url that doc sets is removed, so this document has no url for the list sort. The
		// finally block deletes it so it cannot reach other tests.
		SolrInputDocument nourl = doc("nourl-1", "nourl", "{}");
		nourl.removeField("url");
		SolrTestServer.client("search").add(nourl);
		try {
			// nmnh_1 is in list2 and ranks first; the document without url comes after it.
			assertEquals("[edanmdm-nmnh_1, nourl-1]", ids(search.getQueryListFacetResponse(
					params("q", "id:nourl-1 OR id:edanmdm-nmnh_1", "sort", "list(url) asc", "listUrl", "list2"))));
		} finally {
			SolrTestServer.client("search").deleteById("nourl-1");
		}
	}
}
