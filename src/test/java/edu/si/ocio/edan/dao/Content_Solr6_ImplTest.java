/*
 * Integration tests for Content_Solr6_Impl against SolrTestServer's content_objects_admin
 * collection, started once for the class. Every row has appId OCIO3D, and the type (doc, item,
 * objectgroup) keeps each test's rows apart. The tests cover add, edit and lookup by url or id,
 * app-id scoping, release, paging, property filters, sorting, status deltas, the public-only
 * paths, a refused batch, and object-group filters.
 */
package edu.si.ocio.edan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.core.objects.RowProps;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Content_Solr6_ImplTest {

	private static Content_Solr6_Impl dao;

	@BeforeClass
	public static void start() throws Exception {
		SolrTestServer.start();
		dao = new Content_Solr6_Impl();
		dao.setSolrCloudServer(SolrTestServer.client("content_objects_admin"));
	}

	@AfterClass
	public static void stop() throws Exception {
		SolrTestServer.stop();
	}

	static RowObject row(String id, String type, String content, boolean pub, int status) {
		RowObject r = new RowObject();
		r.setId(id);
		r.setUrl(type + ":" + id);
		r.setType(type);
		r.setAppId("OCIO3D");
		r.setContent(content);
		r.setTitle("t " + id);
		// The seconds digit is the id's last character, so the id must end in a digit: b-5 gives
		// 03:04:05.0, and timestamp order follows that digit.
		r.setTimestamp("2020-01-02 03:04:0" + id.charAt(id.length() - 1) + ".0");
		r.setLastTimeUpdated("2020-01-03 03:04:05.0");
		r.setPublicSearch(pub);
		r.setStatus(status);
		return r;
	}

	static RowObject query(String type, String url) {
		RowObject q = new RowObject();
		q.setType(type);
		q.setUrl(url);
		q.setAppId("OCIO3D");
		return q;
	}

	static List<String> ids(RowObjectList l) {
		List<String> ids = new ArrayList<String>();
		for (RowObject r : l.getRows()) {
			ids.add(r.getId());
		}
		return ids;
	}

	@Test
	public void addEditReleaseAndGetRow() {
		RowObject back = dao.addContentRow(row("a-1", "doc", "{\"name\":\"x\"}", true, 0));
		assertFalse(back.isError());
		assertEquals("{\"name\":\"x\"}", back.getContent());
		assertEquals("doc:a-1", back.getUrl());
		assertTrue(back.isPublicSearch());

		RowObject edit = row("a-1", "doc", "{\"name\":\"y\"}", true, 0);
		assertEquals("{\"name\":\"y\"}", dao.editContentRow(edit).getContent());

		RowObject byUrl = dao.getContentRow(query("doc", "doc:a-1"));
		assertEquals("a-1", byUrl.getId());
		RowObject byId = query("", "");
		byId.setId("a-1");
		assertEquals("doc:a-1", dao.getContentRow(byId).getUrl());
		// The same id under another appId is not returned.
		byId.setAppId("OTHER");
		assertTrue(dao.getContentRow(byId).isError());

		// Release reports one changed row and sets status -1; an unknown id gives 404.
		assertEquals(1, dao.releaseContentRow(row("a-1", "doc", "{}", true, 0), false));
		RowObject released = new RowObject();
		released.setId("a-1");
		assertEquals(-1, dao.getContentRowById(released).getStatus());
		released.setId("none");
		assertEquals(404, dao.getContentRowById(released).getErrorCode());
	}

	@Test
	public void listPageSortAndPublicRows() {
		RowObjectList rows = new RowObjectList();
		List<RowObject> list = new ArrayList<RowObject>();
		for (int i = 1; i <= 5; i++) {
			// Items b-1 to b-5: even numbers are red and odd numbers blue, b-5 is not public, and
			// b-4 alone has status 1.
			list.add(row("b-" + i, "item", "{\"color\":\"" + (i % 2 == 0 ? "red" : "blue") + "\"}", i != 5, i == 4 ? 1 : 0));
		}
		rows.setRows(list);
		dao.addContentRows(rows);

		// Two rows from offset 1 gives b-2 and b-3, while rowCount reports all 5 matches.
		RowObjectList page = dao.getContentRows(query("item", ""), 2, 1);
		assertEquals("[b-2, b-3]", ids(page).toString());
		assertEquals(5, page.getRowCount());
		assertEquals(5, dao.getLinkedRowContent(query("item", "")).getRows().size());

		// The property field is named "p.<type>.<key>".
		RowObjectList red = dao.getContentRows(query("item", ""), new RowProps("p.item.color", "red"));
		assertEquals("[b-2, b-4]", ids(red).toString());
		List<RowProps> blue = new ArrayList<RowProps>();
		blue.add(new RowProps("p.item.color", "blue"));
		// The blue items have seconds 1, 3 and 5, so descending timestamp order gives b-5, b-3,
		// b-1.
		assertEquals("[b-5, b-3, b-1]", ids(dao.getContentRows(query("item", ""), blue, 10, 0, "timestamp", "desc")).toString());
		assertEquals("[b-5, b-4]", ids(dao.getContentRowsSort(query("item", ""), 2, 0, "id", "desc")).toString());
		// Status 1 with an empty time range keeps only b-4.
		assertEquals("[b-4]", ids(dao.getContentRowsDelta(query("item", ""), new ArrayList<RowProps>(), 10, 0, "id", "asc", 1, "")).toString());

		// The public paths leave out b-4 (status 1) and b-5 (not public).
		assertEquals("[b-1, b-2, b-3]", ids(dao.getPublicContentRows(query("item", ""), 10, 0)).toString());
		assertEquals("[b-3, b-2]", ids(dao.getPublicContentRowsSort(query("item", ""), 2, 0, "id", "desc")).toString());
		assertEquals("b-3", dao.getPublicContentRow(query("item", "item:b-3")).getId());
		// not public (b-5) or not status 0 (b-4): not served on the public path
		assertEquals(404, dao.getPublicContentRow(query("item", "item:b-5")).getErrorCode());
		assertEquals(404, dao.getPublicContentRow(query("item", "item:b-4")).getErrorCode());

		// a batch Solr refuses is not taken for stored
		RowObject bad = row("b-6", "item", "{}", true, 0);
		// An unparseable timestamp makes Solr refuse the batch, and addContentRows must throw
		// IllegalStateException rather than return.
		bad.setTimestamp("yesterday");
		rows.setRows(java.util.Arrays.asList(bad));
		try {
			dao.addContentRows(rows);
			fail("refused batch passed as stored");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void objectGroupFilters() {
		// Each triple is groupType, featured and published for g-0 to g-4.
		String[] groups = { "1,1,1", "2,1,1", "3,1,1", "3,0,1", "1,1,0" };
		for (int i = 0; i < groups.length; i++) {
			String[] g = groups[i].split(",");
			dao.addContentRow(row("g-" + i, "objectgroup", "{\"groupType\":" + g[0] + ",\"featured\":" + g[1] + ",\"published\":" + g[2] + "}", true, 0));
		}
		// Types "1,3" with featured 1 and published 1 match g-0 and g-2. A featured value of -1
		// leaves featured unfiltered, so type 3 gives g-2 and g-3. Empty types with published 0
		// give only g-4.
		assertEquals("[g-0, g-2]", ids(dao.getContentRows(query("objectgroup", ""), dao.objectGroupsParamsUtility("1,3", 1, 1))).toString());
		assertEquals("[g-2, g-3]", ids(dao.getContentRows(query("objectgroup", ""), dao.objectGroupsParamsUtility("3", -1, 1))).toString());
		assertEquals("[g-4]", ids(dao.getContentRows(query("objectgroup", ""), dao.objectGroupsParamsUtility("", -1, 0))).toString());
		assertEquals("[g-0, g-2]", ids(dao.getContentRowsDelta(query("objectgroup", ""), dao.objectGroupsParamsUtility("1,3", 1, 1), 10, 0, "id", "asc", 0, "")).toString());
	}
}
