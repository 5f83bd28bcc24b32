/*
 * Integration tests against the local MySQL database edan_prod. They exercise several DAO
 * implementations, each wired by MySqlTestDb.dao with a data source, an id factory with prefix
 * "test" and the single application profile TESTAPP. Each test writes through a DAO, then checks
 * both the returned RowObjects and the tables themselves through the shared JdbcTemplate. clean
 * runs before and after the class, so rows left by an aborted run do not change the counts
 * asserted.
 */
package edu.si.ocio.edan.dao;

import static edu.si.ocio.edan.dao.MySqlTestDb.row;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;

import edu.si.ocio.edan.content.objects.TranscriptionAssetProject;
import edu.si.ocio.edan.content.objects.TranscriptionProject;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.message.ProduceMessage;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class MySqlDaoKindsTest {
	/**
	 * Used for direct table checks; it reads edan_prod, the same database MySqlTestDb.dao points
	 * every DAO at.
	 */
	static JdbcTemplate jdbc = MySqlTestDb.jdbc("edan_prod");

	/**
	 * Runs once before and once after the whole class, so counts such as "2 rows for TESTAPP"
	 * start from an empty set.
	 */
	@BeforeClass
	@AfterClass
	public static void clean() {
		MySqlTestDb.clean();
	}

	/**
	 * A query row carrying only a linked id, which is how the version lookups below select the
	 * versions stored for one content id.
	 */
	static RowObject linked(String id) {
		RowObject q = new RowObject();
		q.setLinkedId(id);
		return q;
	}

	@Test
	public void configAndEventRowsStayInTheirTables() {
		Content_MySql_Impl config = MySqlTestDb.dao(new Config_MySql_Impl(), "test");
		Content_MySql_Impl events = MySqlTestDb.dao(new Event_MySql_Impl(), "test");
		// The same steps run against both DAOs, and the table name is picked by DAO identity. The
		// direct count therefore proves that config rows land in CONTENT_CONFIG and event rows in
		// CONTENT_EVENTS.
		for (Content_MySql_Impl d : new Content_MySql_Impl[] { config, events }) {
			String table = d == config ? "CONTENT_CONFIG" : "CONTENT_EVENTS";
			// With an empty url the returned row's url is set to its generated id, as the next
			// assertion checks.
			RowObject a = d.addContentRow(row("testkind", "", "{\"k\":1}"));
			assertEquals(a.getId(), a.getUrl());
			// Adding again with a url already taken comes back as a row with error code 400, not
			// as a second record.
			assertEquals(400, d.addContentRow(row("testkind", a.getUrl(), "{}")).getErrorCode());
			assertFalse(d.addContentRow(row("testkind", "test-second-" + table, "{}")).isError());
			// Two rows exist: the first and the one with a distinct url; the rejected duplicate
			// added nothing.
			assertEquals(2, (int) jdbc.queryForObject("select count(*) from " + table + " where app_id='TESTAPP'", Integer.class));
			// A query by type and app with an empty url: listing returns both rows, while the
			// single-row lookup with that empty url answers 404.
			RowObject q = row("testkind", "", "");
			assertEquals(2, d.getContentRows(q).getRows().size());
			// With page arguments (1, 1) one row comes back, but getRowCount still reports the
			// total of 2.
			RowObjectList page = d.getContentRows(q, 1, 1);
			assertEquals(1, page.getRows().size());
			assertEquals(2, page.getRowCount());
			assertEquals(404, d.getContentRow(q).getErrorCode());
			q.setUrl(a.getUrl());
			assertEquals("{\"k\":1}", d.getContentRow(q).getContent());
			if (d == config) {
				a.setContent("{\"k\":2}");
				assertEquals("{\"k\":2}", d.editContentRow(a).getContent());
				// Setting status -1 and editing is not an error; afterwards the stored url reads
				// id + "_" + url, checked only for the config DAO.
				a.setStatus(-1);
				assertFalse(d.editContentRow(a).isError());
				assertEquals(a.getId() + "_" + a.getUrl(), jdbc.queryForObject("select url from CONTENT_CONFIG where id=?", String.class, a.getId()));
			}
		}
	}

	@Test
	public void draftsKeepOnePatchPerId() {
		Drafts_Mysql_Impl d = MySqlTestDb.dao(new Drafts_Mysql_Impl(), "test");
		RowObject current = row("testd", "u", "{\"a\":1}");
		current.setId("test-draft");
		RowObject next = row("testd", "u", "{\"a\":2}");
		// The call hands back the same next object it was given.
		assertSame(next, d.insertDraftVersion(current, next));
		// The second write has content equal to current but adds a title. Only one row remains for
		// the id, holding a patch with just the /title replace, so the earlier patch for the id
		// was replaced.
		next.setContent("{\"a\":1}");
		next.setTitle("T");
		d.insertDraftVersion(current, next);
		assertEquals(Arrays.asList("[{\"op\":\"replace\",\"path\":\"/title\",\"value\":\"T\"}]"),
				jdbc.queryForList("select content from CONTENT_DRAFTS where id='test-draft'", String.class));
	}

	@Test
	public void versionRowsForDiffAndFull() {
		Content_MySql_VersionedDiff_Impl diff = MySqlTestDb.dao(new Content_MySql_VersionedDiff_Impl(), "test");
		RowObject a = diff.addContentRow(row("testver", "", "{\"a\":1}"));
		// Kept from the add so the edit can be shown to assign a different version.
		String first = a.getVersion();
		a.setTitle("T");
		RowObject e = diff.editContentRow(a);
		assertNotEquals(first, e.getVersion());
		// Each version row becomes id + content, sorted, so the membership checks do not depend on
		// the order rows come back in.
		List<String> versions = diff.getContentVersionsRows(linked(a.getId())).getRows().stream().map(r -> r.getId() + r.getContent()).sorted().collect(Collectors.toList());
		assertEquals(2, versions.size());
		assertEquals(2, diff.getContentVersionsRows(linked(a.getId())).getRowCount());
		// The diff DAO stores the edit under the new version as a JSON Patch holding only the
		// title change.
		assertTrue(versions.contains(e.getVersion() + "[{\"op\":\"replace\",\"path\":\"/title\",\"value\":\"T\"}]"));
		// The row under the first version is also a patch array, and it touches /content.
		assertTrue(versions.stream().anyMatch(v -> v.startsWith(first + "[") && v.contains("\"path\":\"/content\"")));

		Content_MySql_VersionedFull_Impl full = MySqlTestDb.dao(new Content_MySql_VersionedFull_Impl(), "test");
		full.setMessenger(new ProduceMessage());
		RowObject b = full.addContentRow(row("testver", "", "{\"b\":1}"));
		full.getMessenger().destroy();
		// The full-version DAO stores a single version row for one add. It is keyed by the row's
		// version and holds the row as JSON with content nested as an object.
		List<RowObject> rows = full.getContentVersionsRows(linked(b.getId())).getRows();
		assertEquals(1, rows.size());
		assertEquals(1, full.getContentVersionsRows(linked(b.getId())).getRowCount());
		assertEquals(b.getVersion(), rows.get(0).getId());
		assertTrue(rows.get(0).getContent().contains("\"content\":{\"b\":1}"));
	}

	@Test
	public void bulkLoadCountsRowsDuplicatesUpdatesAndInserts() {
		Content_MySql_Bulk_Impl bulk = MySqlTestDb.dao(new Content_MySql_Bulk_Impl(), "test");
		// Two new rows under loader id testB-1 count as two inserts, with no duplicates or
		// updates.
		JsonObject r = bulk.bulkLoad(Arrays.asList(Content_MySql_ImplTest.repoRow("ba", "{}", "testB-1"), Content_MySql_ImplTest.repoRow("bb", "{}", "testB-1")),
				true, false, "edan_prod", "testB-1");
		assertEquals("{\"rows\":2,\"duplicates\":0,\"updates\":0,\"inserts\":2}", counts(r));
		// Under testB-2, ba is repeated unchanged, bb gets new content and bc is new. Afterwards
		// every stored row carries testB-2, the unchanged ba included.
		r = bulk.bulkLoad(Arrays.asList(Content_MySql_ImplTest.repoRow("ba", "{}", "testB-1"), Content_MySql_ImplTest.repoRow("bb", "{\"n\":2}", "testB-2"),
				Content_MySql_ImplTest.repoRow("bc", "{}", "testB-2")), true, false, "edan_prod", "testB-2");
		assertEquals("{\"rows\":3,\"duplicates\":1,\"updates\":2,\"inserts\":3}", counts(r));
		List<String> loaded = Arrays.asList("test-ba {} testB-2", "test-bb {\"n\":2} testB-2", "test-bc {} testB-2");
		// concat_ws joins id, content and loader_id with spaces. Ordering by id lets the whole
		// TESTAPP state compare as one list.
		String repo = "select concat_ws(' ', id, content, loader_id) from CONTENT_REPO where app_id='TESTAPP' order by id";
		assertEquals(loaded, jdbc.queryForList(repo, String.class));

		// a step failing after the loader_id update leaves CONTENT_REPO as it was
		r = bulk.bulkLoad(Arrays.asList(Content_MySql_ImplTest.repoRow("ba", "{}", "testB-3")), true, false, "no_such_db", "testB-3");
		assertTrue(r.toString(), r.has("error"));
		assertEquals(loaded, jdbc.queryForList(repo, String.class));
	}

	/**
	 * Asserts success and then removes "timing" from r itself, so the remaining counts compare as
	 * an exact JSON string.
	 */
	static String counts(JsonObject r) {
		assertFalse(r.toString(), r.has("error"));
		r.remove("timing");
		return r.toString();
	}

	@Test
	public void transcriptionQueries() {
		// Project ids 9401 and 9402 fall in the 9400–9499 range that MySqlTestDb.clean deletes.
		jdbc.update("insert into T_Projects (project_id, project_name, project_owner, project_metadata, project_display, project_date) values "
				+ "(9401, 'P1', 'o1', '{\"m\":1}', 1, '2020-06-01'), (9402, 'P2', 'o2', '{}', 0, '2019-01-01')");
		jdbc.update("insert into T_Assets (asset_name, project_id, asset_status, asset_image, asset_metadata, asset_date) values "
				+ "('test-as1', 9401, 2, 'i1', NULL, '2020-06-01'), ('test-as2', 9401, 0, 'i2', '{\"x\":1}', '2020-06-02'), ('test-as3', 9402, 0, 'i3', NULL, '2019-01-01')");
		jdbc.update("insert into T_Transcripts (asset_name, project_id, transcript_data) values ('test-as1', 9401, '{\"t\":1}')");
		TransDatabaseDao_Mysql t = MySqlTestDb.dao(new TransDatabaseDao_Mysql(), "test");
		// For the date 2020-01-01 only P1 comes back among the test projects.
		assertEquals("9401 P1", projects(t.getProjects("2020-01-01")));
		assertEquals("9402 P2", projects(t.getProjectsById("9402")));
		// Metadata delta entries carry the project id but no name, which prints as null.
		assertEquals("9401 null", projects(t.getProjectsMetadataDelta("2020-01-01")));
		// test-as1 has NULL asset metadata and shows the project's {"m":1}, plus its transcript
		// {"t":1}. test-as2 has no transcript, giving {}, and keeps its own metadata. test-as3
		// belongs to 9402.
		assertEquals("test-as1 9401 2 {\"t\":1} {\"m\":1}, test-as2 9401 0 {} {\"x\":1}", assets(t.getAllAssets(9401)));
		assertEquals("test-as1 9401 2 {\"t\":1} {\"m\":1}, test-as2 9401 0 {} {\"x\":1}", assets(t.getAllAssetsDelta("2020-01-01")));
	}

	/**
	 * Only ids above 9400 are kept, so projects already present in the shared tables do not enter
	 * the comparison.
	 */
	static String projects(List<TranscriptionProject> l) {
		return l.stream().filter(p -> p.getProjectId() > 9400).map(p -> p.getProjectId() + " " + p.getProjectName()).collect(Collectors.joining(", "));
	}

	/**
	 * Keeps only "test-" assets and sorts the lines, so the result does not depend on query order.
	 */
	static String assets(List<TranscriptionAssetProject> l) {
		return l.stream().filter(a -> a.getAssetName().startsWith("test-")).map(a -> a.getAssetName() + " " + a.getProjectId() + " " + a.getAssetStatus() + " "
				+ a.getTranscriptData() + " " + a.getMetadata()).sorted().collect(Collectors.joining(", "));
	}
}
