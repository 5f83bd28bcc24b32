package edu.si.ocio.edan.dao;

import static edu.si.ocio.edan.dao.MySqlTestDb.row;
import static org.junit.Assert.*;

import edu.si.ocio.edan.content.objects.FileObject;
import edu.si.ocio.edan.core.objects.PropertyCount;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.core.objects.RowProps;
import edu.si.ocio.edan.dao.Content_MySql_Impl.RESCODES;
import edu.si.ocio.edan.message.ProduceMessage;
import edu.si.ocio.edan.util.string.StringUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Content_MySql_ImplTest {
	static Content_MySql_Impl dao;

	@BeforeClass
	public static void setUp() {
		MySqlTestDb.clean();
		dao = MySqlTestDb.dao(new Content_MySql_Impl(), "test");
		// The messenger produces the Kafka messages that messages() reads back, and tearDown
		// destroys it.
		dao.setMessenger(new ProduceMessage());
	}

	@AfterClass
	public static void tearDown() {
		MySqlTestDb.clean();
		dao.getMessenger().destroy();
	}

	/**
	 * The hash is computed last because makeContentHash reads the row's other fields; setting a
	 * field after it would leave the stored hash stale.
	 */
	static RowObject batchRow(String type, String id, String linkedId, int status, String title, String time, String content) {
		RowObject r = row(type, id, content);
		r.setId(id);
		r.setLinkedId(linkedId);
		r.setStatus(status);
		r.setTitle(title);
		r.setTimestamp(time);
		r.setLastTimeUpdated(time);
		r.setHash(StringUtils.makeContentHash(r));
		return r;
	}

	/**
	 * An error response fails the assertion here, so a failed query does not pass as an empty id
	 * list.
	 */
	static List<String> ids(RowObjectList l) {
		assertEquals("", l.getErrorResponse());
		return l.getRows().stream().map(RowObject::getId).collect(Collectors.toList());
	}

	/** Values on mysql_index_processor naming one of the ids, read from the start within 20 s. */
	static List<String> messages(int want, String... ids) {
		Properties p = new Properties();
		p.put("bootstrap.servers", "127.0.0.1:9092");
		// A new group id each call, together with the "earliest" offset reset, makes every call
		// read the topic from its start instead of resuming from a committed offset.
		p.put("group.id", "test-" + System.nanoTime());
		p.put("auto.offset.reset", "earliest");
		p.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		p.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		List<String> found = new ArrayList<>();
		try (KafkaConsumer<String, String> c = new KafkaConsumer<>(p)) {
			c.subscribe(Collections.singletonList(Content_MySql_Impl.TOPIC));
			long end = System.currentTimeMillis() + 20000;
			// Polls in 500 ms steps until `want` matches are found or 20 s pass; a record naming
			// several ids adds each of them, and repeated records for one id add it repeatedly.
			while (found.size() < want && System.currentTimeMillis() < end)
				for (ConsumerRecord<String, String> r : c.poll(Duration.ofMillis(500)))
					for (String id : ids)
						if (r.value().contains("\"id\":\"" + id + "\""))
							found.add(id);
		}
		return found;
	}

	@Test
	public void addGetEditReleaseAndMessages() {
		// With an empty url the DAO assigns an id starting with "test-" and reuses that id as the
		// url.
		RowObject a = dao.addContentRow(row("testobj", "", "{\"color\":\"red\"}"));
		assertFalse(a.isError());
		assertTrue(a.getId().startsWith("test-"));
		assertEquals(a.getId(), a.getUrl());
		assertEquals("TESTU", a.getUnitCode());
		assertEquals(StringUtils.makeContentHash(a), a.getHash());
		assertEquals(32, a.getDocSignature().length());
		assertEquals("{\"color\":\"red\"}", a.getContent());
		// A second add with an url already in use is refused with error code 400.
		assertEquals(400, dao.addContentRow(row("testobj", a.getUrl(), "{}")).getErrorCode());

		String t = "2020-01-01 00:00:00";
		// Two parents, each with one child linked through linkedId, set up the release and
		// linked-status checks further down.
		dao.addBatch(Arrays.asList(batchRow("testobj", "test-p1", "", 0, "", t, "{}"), batchRow("testobj", "test-c1", "test-p1", 0, "", t, "{}"),
				batchRow("testobj", "test-p2", "", 0, "", t, "{}"), batchRow("testobj", "test-c2", "test-p2", 0, "", t, "{}")));

		RowObject q = row("", "", "");
		q.setId(a.getId());
		assertEquals(a.getContent(), dao.getContentRow(q).getContent());
		q = row("", a.getUrl(), "");
		assertEquals(a.getId(), dao.getContentRow(q).getId());
		// An unknown url and a query giving only a type both return 404.
		assertEquals(404, dao.getContentRow(row("", "test-none", "")).getErrorCode());
		assertEquals(404, dao.getContentRow(row("testobj", "", "")).getErrorCode());

		a.setContent("{\"color\":\"blue\",\"size\":\"L\"}");
		a.setStatus(1);
		RowObject e = dao.editContentRow(a);
		assertEquals(a.getContent(), e.getContent());
		assertEquals(1, e.getStatus());
		// Editing re-indexes the content into CONTENT_PROPERTIES as one "p.<key>" row per JSON key
		// for this id.
		assertEquals(Arrays.asList("p.color=blue", "p.size=L"), MySqlTestDb.jdbc("edan_prod")
				.queryForList("select concat(k,'=',v) from CONTENT_PROPERTIES where linked_id=? order by k", String.class, a.getId()));
		// The RowProps value is a parenthesised, quoted list of values, "('blue')".
		assertEquals(Arrays.asList(a.getId()), ids(dao.getContentRows(row("testobj", "", ""), Arrays.asList(new RowProps("color", "('blue')")))));

		String url = a.getUrl(), hash = a.getHash();
		// Editing with status -1 releases the row: as asserted below, its url and hash are stored
		// with the id and an underscore in front.
		a.setStatus(-1);
		assertFalse(dao.editContentRow(a).isError());
		RowObject released = dao.getContentRowById(a.getId());
		assertEquals(-1, released.getStatus());
		assertEquals(a.getId() + "_" + url, released.getUrl());
		assertEquals(a.getId() + "_" + hash, released.getHash());

		RowObject p1 = row("testobj", "", ""), p2 = row("testobj", "", "");
		p1.setId("test-p1");
		p2.setId("test-p2");
		// The return value is the number of rows changed: false releases only test-p1, leaving
		// test-c1 at 0, while true also releases the child test-c2, giving 2.
		assertEquals(1, dao.releaseContentRow(p1, false));
		assertEquals(2, dao.releaseContentRow(p2, true));
		assertEquals(0, dao.getContentRowById("test-c1").getStatus());
		assertEquals(-1, dao.getContentRowById("test-c2").getStatus());
		RowObject u = row("", "", "");
		u.setLinkedId("test-p1");
		u.setStatus(3);
		// Sets the status on rows whose linkedId matches; only test-c1 links to test-p1, so one
		// row changes.
		assertEquals(1, dao.updateLinkedRowStatus(u));
		assertEquals(3, dao.getContentRowById("test-c1").getStatus());

		// Waits for four matches; exactly two must name row a, and each parent must appear at
		// least once.
		List<String> m = messages(4, a.getId(), "test-p1", "test-p2");
		assertEquals(2, Collections.frequency(m, a.getId()));
		assertTrue(m.contains("test-p1") && m.contains("test-p2"));
	}

	@Test
	public void listsPagingSortDeltasAndProperties() {
		// Three items under linked id test-L, a day apart, with statuses 0, 1, 1, titles b, a, c,
		// colors testred, testred, blue and sizes L, M, L.
		dao.addBatch(Arrays.asList(batchRow("testlist", "test-l1", "test-L", 0, "b", "2020-01-01 00:00:00", "{\"color\":\"testred\",\"size\":\"L\"}"),
				batchRow("testlist", "test-l2", "test-L", 1, "a", "2020-01-02 00:00:00", "{\"color\":\"testred\",\"size\":\"M\"}"),
				batchRow("testlist", "test-l3", "test-L", 1, "c", "2020-01-03 00:00:00", "{\"color\":\"blue\",\"size\":\"L\"}")));
		// Builds the property rows for each item; the property filters, counts and value lookups
		// below need them.
		for (RowObject r : dao.getAllRows(row("testlist", "", "")).getRows())
			dao.indexProps(r.getId(), r.getContent(), r.getType());
		RowObject q = row("testlist", "", "");

		assertEquals(Arrays.asList("test-l1", "test-l2", "test-l3"), ids(dao.getContentRows(q)));
		// Two rows from offset 2 of three gives only test-l3, while rowCount still reports all 3
		// matches.
		RowObjectList page = dao.getContentRows(q, 2, 2);
		assertEquals(Arrays.asList("test-l3"), ids(page));
		assertEquals(3, page.getRowCount());
		// Titles c, b, a in descending order map to l3, l1, l2.
		assertEquals(Arrays.asList("test-l3", "test-l1", "test-l2"), ids(dao.getContentRowsSort(q, 10, 0, "title", "desc")));
		assertEquals(Arrays.asList("test-l1", "test-l3"), ids(dao.getContentRows(q, Arrays.asList(new RowProps("size", "('L')")))));
		// Status 1 plus the "field,from,to" window up to 2020-01-02 12:00 keeps only l2: l1 has
		// status 0 and l3 falls after the window.
		assertEquals(Arrays.asList("test-l2"), ids(dao.getContentRowsDelta(q, new ArrayList<RowProps>(), 10, 0, "title", "asc", 1,
				"lastTimeUpdated,2020-01-01 00:00:00,2020-01-02 12:00:00")));
		q.setLastTimeUpdated("2020-01-01 12:00:00");
		// Rows updated after 2020-01-01 12:00 are l2 and l3, and adding color testred narrows this
		// to l2.
		assertEquals(Arrays.asList("test-l2", "test-l3"), ids(dao.getContentRowsTimeDelta(q)));
		assertEquals(Arrays.asList("test-l2"), ids(dao.getContentRowsTimeDelta(q, new RowProps("color", "testred"))));

		// Counts the p.color values of test-L items that have size L: l1 gives testred with status
		// 0 and l3 gives blue with status 1, one each. Keys and values are passed as quoted SQL
		// literals.
		List<PropertyCount> counts = dao.getPropertyCounts("'p.color'", new ArrayList<>(Arrays.asList(new RowProps("test-L", "'p.size'", "'L'"))));
		assertEquals("blue:1:1 testred:0:1", counts.stream().map(c -> c.getId() + ":" + c.getStatus() + ":" + c.getCount()).sorted().collect(Collectors.joining(" ")));
		RowProps byValue = new RowProps("testred");
		byValue.setK("'p.size'");
		// Lists the p.size properties of rows having the value testred, namely l1 with L and l2
		// with M.
		assertEquals("p.size=L:1 p.size=M:1", dao.getProperties(byValue).stream().map(c -> c.getK() + "=" + c.getV() + ":" + c.getCount()).sorted().collect(Collectors.joining(" ")));

		RowObject t = new RowObject();
		t.setId("test-l1");
		t.setTitle("renamed");
		dao.editTitle(t);
		assertEquals("renamed", dao.getContentRowById("test-l1").getTitle());
		// runSql runs the given SQL as is and maps the result into rows, with rowCount set to
		// their number.
		RowObjectList all = dao.runSql("select * from CONTENT_OBJECTS where type='testlist' order by id");
		assertEquals(Arrays.asList("test-l1", "test-l2", "test-l3"), ids(all));
		assertEquals(3, all.getRowCount());

		RowObject temp = batchRow("testlist", "test-tmp", "", 0, "", "", "{}");
		// The version field of a temp row is stored as match_id in CONTENT_OBJECTS_TEMP.
		temp.setVersion("test-l1");
		dao.addBatchTemp(Arrays.asList(temp));
		assertEquals("test-l1", MySqlTestDb.jdbc("edan_prod").queryForObject("select match_id from CONTENT_OBJECTS_TEMP where id='test-tmp'", String.class));

		FileObject f = new FileObject();
		f.setFileType("PDF");
		f.setFileLocation("/files/");
		// The content is built from the FileObject: fileId is the new id plus the lower-cased
		// type, ".pdf" here, and it is appended to the location; properties are indexed so the
		// fileType filter finds the row.
		RowObject file = dao.addFileContentRow(row("testfile", "", ""), f, false);
		assertEquals("{\"fileType\":\"PDF\",\"fileLocation\":\"/files/" + file.getId() + ".pdf\",\"fileId\":\"" + file.getId() + ".pdf\"}", file.getContent());
		assertEquals(1, ids(dao.getContentRows(row("testfile", "", ""), Arrays.asList(new RowProps("fileType", "('PDF')")))).size());
	}

	/**
	 * The id and url both derive from the short name, and the hash and signature are computed
	 * after loaderId is set.
	 */
	static RowObject repoRow(String url, String content, String loaderId) {
		RowObject r = row("testrepo", "testrepo:" + url, content);
		r.setId("test-" + url);
		r.setLoaderId(loaderId);
		r.setHash(StringUtils.makeContentHash(r));
		r.setDocSignature(StringUtils.makeDocSignature2(r));
		return r;
	}

	@Test
	public void loaderPathsIntoContentRepo() {
		RowObject a = repoRow("a", "{\"n\":1}", "ldr-1");
		// New content returns ADD, the same content again returns DUPLICATE, and changed content
		// returns UPDATE.
		assertEquals(RESCODES.ADD, dao.upsertLoader(a));
		assertEquals(RESCODES.DUPLICATE, dao.upsertLoader(repoRow("a", "{\"n\":1}", "ldr-1")));
		assertEquals(RESCODES.UPDATE, dao.upsertLoader(repoRow("a", "{\"n\":2}", "ldr-1")));
		// A bulk upsert of unchanged content still reports DUPLICATE, yet the stored row takes
		// loader ldr-2, as checked below.
		assertEquals(RESCODES.DUPLICATE, dao.upsertLoaderBulk(repoRow("a", "{\"n\":2}", "ldr-2")));
		RowObject q = row("testrepo", "", "");
		q.setId("test-a");
		RowObject stored = dao.getAllRows2(q).getRows().get(0);
		assertEquals("{\"n\":2}", stored.getContent());
		assertEquals("ldr-2", stored.getLoaderId());

		assertEquals(RESCODES.ADD, dao.insertLoader(repoRow("b", "{}", "ldr-1")));
		// Inserting an existing id returns ERROR; upsertLoaderDelete sets status -1 on a row that
		// exists (DELETE) and does nothing for a missing one (SKIP).
		assertEquals(RESCODES.ERROR, dao.insertLoader(repoRow("b", "{}", "ldr-1")));
		assertEquals(RESCODES.DELETE, dao.upsertLoaderDelete(repoRow("b", "{}", "ldr-1")));
		assertEquals(RESCODES.SKIP, dao.upsertLoaderDelete(repoRow("none", "{}", "ldr-1")));
		q.setId("test-b");
		assertEquals(-1, dao.getAllRows2(q).getRows().get(0).getStatus());

		assertEquals(2, dao.runBulk(Arrays.asList(repoRow("c", "{}", "ldr-2"), repoRow("d", "{}", "ldr-1"))));
		RowObject load = row("testrepo", "", "");
		load.setLoaderId("ldr-2");
		// Rows a and c carry loader ldr-2, so the count is 2. After updateDeletesBulkLoad, row d,
		// loaded by ldr-1, reads status -1.
		assertEquals(2, dao.getAllRows2Count(load, "ldr"));
		assertEquals(2, dao.updateDeletesBulkLoad(load, "ldr"));
		q.setId("test-d");
		assertEquals(-1, dao.getAllRows2(q).getRows().get(0).getStatus());
		// Deletes only set status -1, so all four repo rows are still present.
		assertEquals(4, dao.getAllRows2(row("testrepo", "", "")).getRowCount());
	}
}
