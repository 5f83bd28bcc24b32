/*
 * Integration tests for ListIndexDao on SolrTestServer's lists collection. The search and lists
 * collections are filled by SearchIndexDaoTest.load, plus one search document under PATTERN_ID. As
 * the assertions show, adding a list stores one document per item with id "<url>_<n>", and
 * selecting with true attaches each item's content from search. read() renders a list as
 * "id=item>content" entries.
 */
package edu.si.ocio.edan.dao;

import static org.junit.Assert.assertEquals;

import edu.si.ocio.edan.core.objects.RowObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListIndexDaoTest {

	static ListIndexDao lists;
	/**
	 * Shaped like a generated content id, so an item given as such an id should resolve to its
	 * search document.
	 */
	static final String PATTERN_ID = "ld1-1234567890123-1234567890123-1";

	@BeforeClass
	public static void start() throws Exception {
		SolrTestServer.start();
		lists = new ListIndexDao();
		lists.setSolrCloudServer(SolrTestServer.client("lists"));
		SearchIndexDaoTest.load(SolrTestServer.client("search"), SolrTestServer.client("lists"));
		SolrTestServer.client("search").add(SearchIndexDaoTest.doc(PATTERN_ID, "ogmt", "{\"t\":3}"));
	}

	@AfterClass
	public static void stop() throws Exception {
		SolrTestServer.stop();
	}

	static RowObject list(String url, String items) {
		RowObject r = new RowObject();
		r.setUrl(url);
		r.setAppId("SIRIS");
		r.setType("objectlists");
		r.setContent("{\"items\":[" + items + "]}");
		return r;
	}

	static String read(String url) {
		StringBuilder sb = new StringBuilder();
		// Reads the first ten items with content attached; an item with no match shows content
		// null.
		for (SolrDocument d : lists.selectListObjects(list(url, ""), 0, 10, "", true).getResults()) {
			sb.append(d.get("id")).append('=').append(d.get("item")).append('>').append(d.get("content")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void listsWithContent() {
		// A bare id such as "nmnh_1" is stored as "edanmdm:nmnh_1", an "id:" item is kept as
		// given, and nmnh_9 has no content.
		lists.addListData(list("list2", "\"nmnh_1\",\"id:edanmdm-nmnh_2\",\"nmnh_9\""));
		assertEquals("list2_1=edanmdm:nmnh_1>{\"title\":\"Bird 1\"} list2_2=id:edanmdm-nmnh_2>{\"title\":\"Bird 2\"}"
				+ " list2_3=edanmdm:nmnh_9>null", read("list2"));
		// Asking for one row still reports numFound 3, and the item's content url is exposed as
		// contentUrl.
		SolrDocumentList first = lists.selectListObjects(list("list2", ""), 0, 1, "", true).getResults();
		assertEquals("edanmdm:nmnh_1", first.get(0).get("contentUrl"));
		assertEquals(3, first.getNumFound());

		// Adding list2 again replaces its items, leaving a single item list2_1.
		lists.addListData(list("list2", "\"nmnh_2\""));
		assertEquals("list2_1=edanmdm:nmnh_2>{\"title\":\"Bird 2\"}", read("list2"));
		RowObject other = list("list2", "");
		other.setAppId("OTHER");
		// A query under another appId sees none of the list.
		assertEquals(0, lists.selectListObjects(other, 0, 10, "", false).getResults().size());

		List<RowObject> batch = new ArrayList<RowObject>(Arrays.asList(list("list3", "\"nmnh_1\"")));
		// After this batch for list3, list2 reads empty, as asserted.
		lists.addListDataBatch(batch);
		assertEquals("", read("list2"));
		SolrInputDocument item = new SolrInputDocument();
		for (String[] kv : new String[][] { { "id", "list3_2" }, { "url", "list3" }, { "item", PATTERN_ID },
				{ "type", "objectlists" }, { "app_id", "SIRIS" }, { "status", "0" } }) {
			item.addField(kv[0], kv[1]);
		}
		// The item is a prepared document whose item value is PATTERN_ID; it resolves to the extra
		// search document's content.
		lists.addListItem(item);
		assertEquals("list3_1=nmnh_1>null list3_2=" + PATTERN_ID + ">{\"t\":3}", read("list3"));

		// Deleting by id removes just that item and leaves list3_1.
		lists.deleteByQuery("id:list3_2");
		assertEquals("list3_1=nmnh_1>null", read("list3"));

		// items keep their list order past the ninth
		lists.addListData(list("list4", "\"a:1\",\"a:2\",\"a:3\",\"a:4\",\"a:5\",\"a:6\",\"a:7\",\"a:8\",\"a:9\",\"a:10\",\"a:11\""));
		// Eleven items must come back as a:1 through a:11, with a:10 and a:11 after a:9.
		StringBuilder items = new StringBuilder();
		for (SolrDocument d : lists.selectListObjects(list("list4", ""), 0, 20, "", false).getResults()) {
			items.append(d.get("item")).append(' ');
		}
		assertEquals("a:1 a:2 a:3 a:4 a:5 a:6 a:7 a:8 a:9 a:10 a:11", items.toString().trim());
	}
}
